package unnamed;

public final class DsProvider {

	// only one instance
	private static DeviceInfo instance = new DeviceInfoImpl();

	/**
	 * @return Returns the instance.
	 */
	public static final DeviceInfo getInstance() {
		return instance;
	}
}
