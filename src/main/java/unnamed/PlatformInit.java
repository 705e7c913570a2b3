package unnamed;

/**
 * The skin of this build (installed by the MIDlet): picture sizes by id. Ids 64 and 65 are the
 * default large (42x42) and small (26x26) contact icons; the rest are 16x16 icons.
 */
public final class PlatformInit extends Bootstrap {
	public PlatformInit() {
	}

	public final int[] getSize(int id) {
		switch (id) {
		case 64:
			return new int[] {42, 42};
		case 65:
			return new int[] {26, 26};
		default:
			return super.getSize(id);
		}
	}
}
