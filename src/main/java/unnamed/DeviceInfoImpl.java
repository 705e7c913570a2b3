package unnamed;

/**
 * The device as a MIDP runtime describes it: locale and model come from the system properties
 * microedition.locale and microedition.platform. A phone without a SIM or operator data answers
 * the empty string for its numbers, null for the rest, and blocks nothing.
 */
public class DeviceInfoImpl extends DefaultNetworkInfo {
	/**
	 * microedition.locale, such as "en-US"; "en-US" when the runtime gives none.
	 */
	public String getLocale() {
		String locale = System.getProperty("microedition.locale");
		return locale == null || locale.length() < 2 ? "en-US" : locale;
	}

	public String getLanguage() {
		return getLocale();
	}

	/**
	 * microedition.platform; "j2me", the MIDP default, when the runtime gives none.
	 */
	public String getModel() {
		String platform = System.getProperty("microedition.platform");
		return platform == null ? "j2me" : platform;
	}

	public String getDeviceModel() {
		return getModel();
	}

	public String getSuffix() {
		return getModel();
	}

	public String getMdn() {
		return "";
	}

	public String getImsi() {
		return "";
	}

	public String getMsisdn() {
		return null;
	}

	public String getAltMsisdn() {
		return null;
	}

	public String getMcc() {
		return null;
	}

	public String getMnc() {
		return null;
	}

	public String getOem() {
		return null;
	}

	public String getHardwareVersion() {
		return null;
	}

	public String getFirmwareVersion() {
		return null;
	}

	public int getDeviceIdType() {
		return 0;
	}

	public String getDeviceIdValue() {
		return null;
	}

	public boolean isSimCheckSkipped() {
		return false;
	}

	public boolean isServiceBlocked() {
		return false;
	}

	public boolean isTimeSynced() {
		return true;
	}

	public boolean isSignInBlocked() {
		return false;
	}
}
