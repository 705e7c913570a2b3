/*
 * Gives a base DeviceInfo whose queries report nothing known, so a subclass overrides only what
 * its device can supply: strings are null, levels and sizes are 0, and flags are false. Colour
 * depth, free memory, touch support and font size are final and cannot be overridden.
 */
package unnamed;

public abstract class DefaultNetworkInfo implements DeviceInfo
{
  /**
   * Shared static defaults that hold null until other code assigns them.
   */
  public static String defaultUserAgent = null;
  public static String defaultRealm = null;

  public String getDeviceId()
  {
    return null;
  }

  public final int getColorDepth()
  {
    // Depth starts at 2 and becomes 3 only while LayerManager reports visibility state 0.
    int depth = 2;
    if (LayerManager.getVisibilityState() == 0)
    {
      depth++;
    }
    return depth;
  }

  public String getSoftwareVersion()
  {
    return null;
  }

  public String getFirmwareId()
  {
    return null;
  }

  public String getOperatorCode()
  {
    return null;
  }

  public String getImsi()
  {
    return null;
  }

  public String getManufacturer()
  {
    return null;
  }

  public String getEsn()
  {
    return null;
  }

  public String getMdn()
  {
    return null;
  }

  public String getSerialNumber()
  {
    return null;
  }

  public String getNetworkName()
  {
    return null;
  }

  public String getPlatform()
  {
    return null;
  }

  public String getModel()
  {
    return null;
  }

  public int getBatteryLevel(boolean flag)
  {
    return 0;
  }

  public String getLocale()
  {
    return null;
  }

  public int getSignalLevel(int index)
  {
    return 0;
  }

  public boolean isCharging()
  {
    return false;
  }

  public boolean usesImei()
  {
    return false;
  }

  public boolean isSoundDisabled()
  {
    return false;
  }

  public boolean isRoaming()
  {
    return false;
  }

  public boolean isBusy()
  {
    return false;
  }

  /**
   * Free memory and font size return -1, unlike the 0 returned by the level and screen queries.
   */
  public final int getMemoryFree()
  {
    return -1;
  }

  public int getScreenWidth(int index)
  {
    return 0;
  }

  public int getScreenHeight(int index)
  {
    return 0;
  }

  public boolean isVibrationBlocked()
  {
    return false;
  }

  public final boolean isTouchEnabled()
  {
    return false;
  }

  public final int getFontSize(int index)
  {
    return -1;
  }

}
