package unnamed;

/**
 * What the application asks of the device.
 */
public interface DeviceInfo {
	String getImsi();

	String getManufacturer();

	String getMdn();

	String getModel();

	String getLocale();

	/** The device part of the SKU. */
	String getSuffix();

	/** The locale, such as "en-US"; never null. */
	String getLanguage();

	String getMsisdn();

	String getAltMsisdn();

	String getMcc();

	String getMnc();

	String getOem();

	String getDeviceModel();

	String getHardwareVersion();

	String getFirmwareVersion();

	int getDeviceIdType();

	String getDeviceIdValue();

	boolean isSimCheckSkipped();

	boolean isServiceBlocked();

	boolean isTimeSynced();

	boolean isSignInBlocked();
}
