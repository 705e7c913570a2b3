package unnamed;

/**
 * Singleton holder for the StringLabels instance.
 *
 */
public final class LabelsHolder {
	
	/**
	 * Created once at class load; getInstance always returns it.
	 */
	private static final StringLabels instance = new StringLabels();
	
	private LabelsHolder() {
	}
	
	public static final StringLabels get() {
		return instance;
	}
}
