package unnamed;

import java.util.Hashtable;

/**
 * The requests of an IM service: each builds one 4000-series command of the service, its body in
 * key=value fields separated by \001, and hands it to the transport.
 */
public abstract class MessagingApp extends Service
{
	/**
	 * The presence to sign in with or last asked for; null while signed out.
	 */
	public ContactStatus pendingStatus = null;
	/**
	 * Extra fields for the service connect request.
	 */
	protected final Hashtable headers = new Hashtable();

	protected abstract int getServiceId();

	protected static final StringBuffer field(StringBuffer body, String key, String value)
	{
		if (body.length() > 0) {
			body.append('\u0001');
		}
		return body.append(key).append('=').append(value == null ? "" : value);
	}

	private void request(int commandId, StringBuffer body)
	{
		MessageTransport.sendPacket(this.getServiceId(), commandId, body.toString());
	}

	public final void addHeader(String name, String value)
	{
		this.headers.put(name, value);
	}

	/**
	 * Blocks the contact (4033).
	 */
	public final void block(String address)
	{
		this.request(4033, field(new StringBuffer(), "id", address));
	}

	/**
	 * Unblocks the contact (4035).
	 */
	public final void unblock(String address)
	{
		this.request(4035, field(new StringBuffer(), "id", address));
	}

	/**
	 * Asks to add a contact (4015), into the named group; newGroup when the group is to be made.
	 */
	public final void addContact(String address, String group, String unused, String domain, String password, boolean newGroup)
	{
		StringBuffer body = field(new StringBuffer(), "id", address);
		field(body, "g", group);
		field(body, "ng", String.valueOf(newGroup));
		this.request(4015, body);
	}

	/**
	 * Answers another user's request to add the user: allow (4036) or deny (4038).
	 */
	public final void answerRequest(String address, String unused, boolean allow)
	{
		this.request(allow ? 4036 : 4038, field(new StringBuffer(), "id", address));
	}

	/**
	 * The text being typed to a contact: typing while it is not empty (4045).
	 */
	public final void sendTyping(String to, String text)
	{
		StringBuffer body = field(new StringBuffer(), "to", to);
		field(body, "ty", String.valueOf(text != null && text.length() > 0));
		this.request(4045, body);
	}

	/**
	 * Asks for the contact list and presences again (4021); reset starts the lists anew.
	 */
	public final void refresh(String folderId, String filter, boolean reset, boolean unused, Object unusedToo)
	{
		this.state.setList(folderId, filter);
		this.request(4021, field(new StringBuffer(), "rs", String.valueOf(reset)));
	}

	public final ServiceState getState()
	{
		return this.state;
	}

	/**
	 * Moves a contact into a group (4015 for a contact already listed).
	 */
	public final void assignGroup(String address, String group)
	{
		StringBuffer body = field(new StringBuffer(), "id", address);
		field(body, "g", group);
		this.request(4015, body);
	}

	/**
	 * Sends a text message (4011); the server echoes its id in 4012.
	 */
	public final void send(String to, String messageId, String cc, String bcc, String subject, String attachment, String text, boolean urgent, String format, String charset, long threadKey)
	{
		StringBuffer body = field(new StringBuffer(), "to", to);
		field(body, "mid", messageId);
		field(body, "tk", Long.toString(threadKey));
		field(body, "tx", text);
		this.request(4011, body);
	}

	/**
	 * Sets the user's presence (4001).
	 */
	public final void applyStatus(int code, String text, String extra)
	{
		StringBuffer body = field(new StringBuffer(), "st", String.valueOf(code));
		field(body, "tx", text);
		field(body, "iv", String.valueOf(this.pendingStatus != null && this.pendingStatus.invisible));
		this.request(4001, body);
	}

	/**
	 * Sets the plain online presence (4001).
	 */
	public final void clearStatus()
	{
		this.request(4001, field(new StringBuffer(), "st", "0"));
	}
}
