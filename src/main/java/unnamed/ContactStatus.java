package unnamed;

/**
 * Presence of a contact or of the user: status code, status text, busy and invisible flags and the
 * device type (1 = mobile). Codes: -2 unknown, -1 offline, 0 online, 1..9 away kinds, 2 busy, 99
 * custom, 999 idle.
 */
public final class ContactStatus
{
	public int code;
	public String text;
	public boolean busy;
	public int deviceType;
	public boolean invisible;
	/**
	 * Set for the plain default status, which is sent without code and text.
	 */
	public boolean isDefault;
	public String extra;

	public ContactStatus(int code, String text, boolean busy, int deviceType)
	{
		this.code = code;
		this.text = text;
		this.busy = busy;
		this.deviceType = deviceType;
	}

	public ContactStatus(ContactStatus other)
	{
		this(other.code, other.text, other.busy, other.deviceType);
		this.invisible = other.invisible;
		this.isDefault = other.isDefault;
		this.extra = other.extra;
	}

	public ContactStatus(int code)
	{
		this(code, "", false, 0);
	}

	public final void setCode(int code)
	{
		this.code = code;
	}

	public final void setText(String text)
	{
		this.text = text;
	}

	public final void setBusy(boolean busy)
	{
		this.busy = busy;
	}

	public final void setDeviceType(int deviceType)
	{
		this.deviceType = deviceType;
	}

	public final void setInvisible(boolean invisible)
	{
		this.invisible = invisible;
	}

	/**
	 * Equal when code, text, busy, device type and invisible flag are equal.
	 */
	public final boolean equals(Object o)
	{
		if (!(o instanceof ContactStatus)) {
			return false;
		}
		ContactStatus other = (ContactStatus)o;
		return this.code == other.code && this.busy == other.busy && this.deviceType == other.deviceType
			&& this.invisible == other.invisible
			&& (this.text == null ? other.text == null : this.text.equals(other.text));
	}

	public final int hashCode()
	{
		return this.code;
	}
}
