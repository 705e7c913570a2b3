package unnamed;

/**
 * What the application asks of the device.
 */
public interface DeviceInfo2 {
	String getDeviceId();

	int getColorDepth();

	String getSoftwareVersion();

	String getFirmwareId();

	String getOperatorCode();

	String getImsi();

	String getManufacturer();

	String getEsn();

	String getMdn();

	String getSerialNumber();

	String getNetworkName();

	String getPlatform();

	String getModel();

	int getBatteryLevel(boolean flag);

	String getLocale();

	int getSignalLevel(int index);

	boolean isCharging();

	boolean usesImei();

	boolean isSoundDisabled();

	boolean isRoaming();

	boolean isBusy();

	int getMemoryFree();

	int getScreenWidth(int index);

	int getScreenHeight(int index);

	boolean isVibrationBlocked();

	boolean isTouchEnabled();

	int getFontSize(int index);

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
