package unnamed;

/**
 * Facts of the display, set by Navigator.
 */
public final class DisplayInfo {
	/** A display narrower than 176 pixels. */
	public static boolean smallScreen = false;

	private DisplayInfo() {
	}
}
