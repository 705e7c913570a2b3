package unnamed;

/**
 * One contact of the IM service: address (lower-case e-mail id), display name, alias (the label
 * shown in its groups), group keys, list flags and presence. The int field iconId is the record id of
 * the contact's picture in the icon store (0 = none).
 */
public final class Contact
{
	private String address;
	public String name;
	public String alias;
	private String[] groups;
	public ContactStatus status = new ContactStatus(-1);
	public boolean inContactList;
	public boolean blocked;
	/**
	 * Set once the contact has authorised the user to see its presence.
	 */
	public boolean subscribed;
	public boolean available;
	public int iconId;

	public Contact(String address)
	{
		this.address = address == null ? null : address.toLowerCase();
	}

	public final String getId()
	{
		return this.address;
	}

	public final String getAddress()
	{
		return this.address;
	}

	/**
	 * The name, or the address when the contact has no name.
	 */
	public final String getDisplayName()
	{
		if (this.name != null && this.name.length() > 0) {
			return this.name;
		}
		return this.address;
	}

	public final String[] getGroups()
	{
		return this.groups;
	}

	public final void setGroups(String[] groups)
	{
		this.groups = groups;
	}

	public final void setListed(boolean listed)
	{
		this.inContactList = listed;
	}

	public final void setIconId(int iconId)
	{
		this.iconId = iconId;
	}

	/**
	 * True when the 1:1 thread with this contact holds unread messages.
	 */
	public final boolean hasUnread()
	{
		MsnService service = MsnService.getInstance();
		if (service == null) {
			return false;
		}
		ThreadInfo thread = service.getRecordStore().findByKey(ThreadInfo.keyOf(this.address));
		return thread != null && service.getThreadDb().countMatching((short)1, false, thread.id, 0) > 0;
	}
}
