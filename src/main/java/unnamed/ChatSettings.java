package unnamed;

/**
 * Settings of a chat sub-app, kept in its PropertyBag: the account (user name, stored password,
 * save-password and push choices), the sign-in flags and the display options. Slot 3 (enabled) is
 * the auto sign-in flag.
 */
public class ChatSettings extends PreferenceItem
{
	public ChatSettings(String key, short category)
	{
		super(key, category);
	}

	private boolean flag(int slot)
	{
		return this.store.getBoolean(slot);
	}

	private void setFlag(int slot, boolean value)
	{
		this.store.putBoolean(slot, value);
	}

	/**
	 * Offline contacts are hidden from the groups.
	 */
	public final boolean isHidingOffline()
	{
		return this.flag(10);
	}

	public final boolean isMuted()
	{
		return this.flag(11);
	}

	public final void setMuted(boolean muted)
	{
		this.setFlag(11, muted);
	}

	/**
	 * Sign in invisible.
	 */
	public final boolean isSignInInvisible()
	{
		return this.flag(12);
	}

	public final void setSignInInvisible(boolean invisible)
	{
		this.setFlag(12, invisible);
	}

	public final void setBusy(boolean busy)
	{
		this.setFlag(13, busy);
	}

	/**
	 * Record id of the user's own picture in the icon store.
	 */
	public final int getCurrentIconId()
	{
		return this.store.getInt(14);
	}

	public final void setCurrentIconId(int recordId)
	{
		this.store.putInt(14, recordId);
	}

	public final void refresh()
	{
		this.save();
	}

	public final void save()
	{
		this.store.commit();
	}

	public final void clear()
	{
		this.store.clear();
	}

	/**
	 * True until the first-run notice has been shown for the account.
	 */
	public final boolean isFirstRun()
	{
		return !this.store.contains(15) || this.flag(15);
	}

	public final void setFirstRun(boolean firstRun)
	{
		this.setFlag(15, firstRun);
	}

	public final boolean isPasswordSaved()
	{
		return this.flag(16);
	}

	public final void setPasswordSaved(boolean saved)
	{
		this.setFlag(16, saved);
	}

	public final void setConnected(boolean connected)
	{
		this.setFlag(17, connected);
	}

	public final void setSignedIn(boolean signedIn)
	{
		this.setFlag(18, signedIn);
	}

	public final String getStoredPassword()
	{
		return this.store.getString(19);
	}

	public final void setStoredPassword(String password)
	{
		this.store.putString(19, password);
	}

	public final String getUsername()
	{
		return this.store.getString(20);
	}

	public final void setUsername(String name)
	{
		this.store.putString(20, name);
	}

	public final boolean isPushEnabled()
	{
		return this.flag(21);
	}

	public final void setPushEnabled(boolean enabled)
	{
		this.setFlag(21, enabled);
	}

	public final boolean hasStoredPassword()
	{
		return this.flag(22);
	}

	public final void setHasStoredPassword(boolean stored)
	{
		this.setFlag(22, stored);
	}
}
