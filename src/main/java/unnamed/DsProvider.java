package unnamed;

public final class DsProvider {

	// only one instance
	private static DeviceInfo2 instance = new DeviceInfoImpl();

	/**
	 * @return Returns the instance.
	 */
	public static final DeviceInfo2 getInstance() {
		return instance;
	}
}
