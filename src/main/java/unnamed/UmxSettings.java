/*
 * Reads and writes application settings held in a PropertyBag under numeric keys. Many getters
 * return the stored value when the bag has its key and otherwise fall back to a MIDlet application
 * property. URL fallbacks also get the umx-env property appended. The access URL and port choose
 * UDP or other keys by AppContext.transportMode. Identity, host, upgrade and session-key values
 * come only from the bag, and every setter writes straight to it.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class UmxSettings
{
  public final PropertyBag store;

  public UmxSettings(PropertyBag javaPropertyStore)
  {
    this.store = javaPropertyStore;
    // Sets the prefer_umx_props flag on the bag passed in; what that flag changes lies in
    // PropertyBag.
    store.prefer_umx_props = true;
  }

  private String withEnvSuffix(String baseKey)
  {
    // The env value is appended directly after the base, so base "host" with env "-a" gives
    // "host-a". A missing base or env is appended as the text "null".
    return new StringBuffer(String.valueOf(baseKey)).append(((MIDlet) AppContext.midlet).getAppProperty("umx-env")).toString();
  }

  public final String getProvisionPort()
  {
    return !store.has(21) ? ((MIDlet) AppContext.midlet).getAppProperty("umx-provision-port") : store.getString(21);
  }

  public final String getProvisionUrl()
  {
    return !store.has(20) ? withEnvSuffix(((MIDlet) AppContext.midlet).getAppProperty("umx-provision")) : store.getString(20);
  }

  public final String getAccessPort()
  {
    // Mode 1 selects the UDP keys 32 and 31 and their UDP application properties; any other mode
    // uses keys 19 and 18.
    if (AppContext.transportMode == 1)
    {
      return !store.has(32) ? ((MIDlet) AppContext.midlet).getAppProperty("umx-access-port-udp") : store.getString(32);
    }
    else
    {
      return !store.has(19) ? ((MIDlet) AppContext.midlet).getAppProperty("umx-access-port") : store.getString(19);
    }
  }

  public final String getAccessUrl()
  {
    if (AppContext.transportMode == 1)
    {
      return !store.has(31) ? withEnvSuffix(((MIDlet) AppContext.midlet).getAppProperty("umx-access-udp")) : store.getString(31);
    }
    else
    {
      return !store.has(18) ? withEnvSuffix(((MIDlet) AppContext.midlet).getAppProperty("umx-access")) : store.getString(18);
    }
  }

  public final String getAccessCometUrl()
  {
    return !store.has(24) ? withEnvSuffix(((MIDlet) AppContext.midlet).getAppProperty("umx-access-comet")) : store.getString(24);
  }

  public final String getAccessCometPort()
  {
    return !store.has(25) ? ((MIDlet) AppContext.midlet).getAppProperty("umx-access-comet-port") : store.getString(25);
  }

  public final String getUpgradeDownloadUrl()
  {
    // The upgrade URL, version and description keys have no fallback and return whatever their
    // setters last stored.
    return store.getString(17);
  }

  public final void setUpgradeDownloadUrl(String url)
  {
    store.setString(17, url);
  }

  public final String getUpgradeVersion()
  {
    return store.getString(16);
  }

  public final void setUpgradeVersion(String version)
  {
    store.setString(16, version);
  }

  public final long getLastSyncTime()
  {
    // With no stored time, this reports one day plus one millisecond before now (86400000 ms is 24
    // hours), so the last sync always looks more than a day old.
    return !store.has(15) ? System.currentTimeMillis() - 86400000L - 1L : store.getLong(15);
  }

  public final void setLastSyncTime(long t)
  {
    store.setLong(15, t);
  }

  /**
   * Retry count and maximum retries are only written here; nothing in this class reads them.
   */
  public final void setRetryCount(int count)
  {
    store.setInt(29, count);
  }

  public final void setMaxRetries(int max)
  {
    store.setInt(30, max);
  }

  public final boolean isFirstRun()
  {
    return store.getBoolean(14);
  }

  public final void setFirstRun(boolean val)
  {
    store.setBoolean(14, val);
  }

  public final String getUpgradeUrl()
  {
    return !store.has(13) ? withEnvSuffix(((MIDlet) AppContext.midlet).getAppProperty("umx-upgrade-server")) : store.getString(13);
  }

  public final String getUpgradePort()
  {
    return !store.has(12) ? ((MIDlet) AppContext.midlet).getAppProperty("umx-upgrade-port") : store.getString(12);
  }

  public final String getUpgradeDescription()
  {
    return store.getString(26);
  }

  public final void setUpgradeDescription(String description)
  {
    store.setString(26, description);
  }

  public final String getCountry()
  {
    // The fallback takes the device locale from index 3 on, so "en_GB" gives "GB"; a locale of 3
    // characters or fewer gives "US".
    if (!store.has(11))
    {
      String locale = DsProvider.getInstance().getLocale();

      if (locale.length() > 3)
      {
        return locale.substring(3);
      }
      else
      {
        return "US";
      }
    }
    else
    {
      return store.getString(11);
    }
  }

  public final String getLanguage()
  {
    if (!store.has(10))
    {
      String locale = DsProvider.getInstance().getLocale();

      // The fallback takes the first two characters when the locale has at least 3, so "en_GB"
      // gives "en"; a shorter locale gives the literal "en-".
      if (locale.length() >= 3)
      {
        return locale.substring(0, 2);
      }
      else
      {
        return "en-";
      }
    }
    else
    {
      return store.getString(10);
    }
  }

  public final void setUtcOffset(int offset)
  {
    store.setInt(6, offset);
  }

  public final String getChannelId()
  {
    return !store.has(5) ? ((MIDlet) AppContext.midlet).getAppProperty("umx-channel-id") : store.getString(5);
  }

  public final void setChannelId(String strValue)
  {
    store.setString(5, strValue);
  }

  public final int getAccessRetryCount()
  {
    // With no stored count, AppContext.defaultAccessRetryCount is used.
    return !store.has(4) ? AppContext.defaultAccessRetryCount : store.getInt(4);
  }

  public final void setAccessRetryCount(int count)
  {
    store.setInt(4, count);
  }

  public final String getProvisionedMdn()
  {
    return store.getString(3);
  }

  public final void setProvisionedMdn(String mdn)
  {
    store.setString(3, mdn);
  }

  public final String getProvisionedImsi()
  {
    return store.getString(33);
  }

  public final void setProvisionedImsi(String imsi)
  {
    store.setString(33, imsi);
  }

  public final byte[] getSavedSessionKey()
  {
    return store.getBytes(34);
  }

  public final void setSavedSessionKey(byte[] sessionKey)
  {
    store.setBytes(34, sessionKey);
  }

  public final String getPrimaryHost()
  {
    return store.getString(35);
  }

  public final void setPrimaryHost(String host)
  {
    store.setString(35, host);
  }

  public final String getPrimaryPort()
  {
    return store.getString(36);
  }

  public final void setPrimaryPort(String port)
  {
    store.setString(36, port);
  }

  public final String getBackupHost()
  {
    return store.getString(37);
  }

  public final void setBackupHost(String host)
  {
    store.setString(37, host);
  }

  public final String getBackupPort()
  {
    return store.getString(38);
  }

  public final void setBackupPort(String port)
  {
    store.setString(38, port);
  }

  public final String getUserId()
  {
    return store.getString(1);
  }

  public final void setUserId(String userId)
  {
    store.setString(1, userId);
  }

  public final String getServerHost()
  {
    return store.getString(2);
  }

  public final void setServerHost(String host)
  {
    store.setString(2, host);
  }

  public final void setDebugMode(boolean val)
  {
    store.setBoolean(27, val);
  }

  /**
   * Stores null for the user id, server host, MDN and IMSI; the session key, primary and backup
   * hosts and all other settings stay as they are.
   */
  public final void clearIdentity()
  {
    setUserId(null);
    setServerHost(null);
    setProvisionedMdn(null);
    setProvisionedImsi(null);
  }

  /**
   * Returns the same stored boolean under key 14 as isFirstRun.
   */
  public final boolean isFirstRunDone()
  {
    return isFirstRun();
  }
}
