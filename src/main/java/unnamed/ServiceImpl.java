package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The engine of the MSN service 121. It signs in through the service connect request (user,
 * password and the presence to sign in with), reads every packet of the service and calls the
 * ConnectionListener methods of the MSN service screen. Bodies are \u0002-separated records of
 * \u0001-separated key=value fields; lists inside a value are separated by AppContext.separator.
 *
 * Records: a contact is c=id, n=name, g=group keys, l=listed, b=blocked, s=subscribed and its
 * presence st=code, tx=text, bz=busy, dt=device type, iv=invisible; a group is gk=key, gn=name.
 */
public final class ServiceImpl extends MessagingApp
{
	private boolean connected = false;
	private boolean disabled = false;

	protected final int getServiceId()
	{
		return 121;
	}

	private static ChatAppBase listener()
	{
		return MsnService.getInstance();
	}

	public final boolean isBusy()
	{
		return this.pendingStatus != null || this.connected;
	}

	public final boolean isUiActive()
	{
		return this.isBusy();
	}

	public final void disable()
	{
		this.disabled = true;
	}

	public final boolean isClosed()
	{
		return this.disabled;
	}

	public final boolean isActive()
	{
		return !this.disabled;
	}

	/**
	 * While a sign-in is asked for: the account (from the sign-in screen, else the stored one) and
	 * the presence to sign in with.
	 */
	public final boolean appendConnectParams(StringBuffer body)
	{
		ContactStatus status = this.pendingStatus;
		ChatAppBase screen = listener();
		if (status == null || screen == null) {
			return false;
		}
		Credentials credentials = Registry.getAppStorage(screen.subAppId).getCredentials();
		String user = credentials.getUsername();
		String password = credentials.getPassword();
		if (StringUtil.isEmpty(user)) {
			user = screen.getUsername();
		}
		if (StringUtil.isEmpty(password)) {
			password = screen.getPassword();
		}
		StringBuffer fields = field(new StringBuffer(), "svc", String.valueOf(this.getServiceId()));
		field(fields, "u", screen.normalizeUsername(user));
		field(fields, "p", password);
		field(fields, "st", String.valueOf(status.code));
		field(fields, "tx", status.text);
		field(fields, "iv", String.valueOf(status.invisible));
		for (Enumeration keys = this.headers.keys(); keys.hasMoreElements();) {
			String key = (String)keys.nextElement();
			field(fields, key, (String)this.headers.get(key));
		}
		body.append('\u0002').append(fields);
		this.state.busy = true;
		return true;
	}

	public final void onMessage(int commandId, byte[] payload, int offset, int bodyLength)
	{
		Vector records = parse(payload, offset, bodyLength);
		Hashtable first = records.size() > 0 ? (Hashtable)records.elementAt(0) : new Hashtable();
		ChatAppBase screen = listener();
		if (screen == null) {
			return;
		}
		switch (commandId) {
			case 1001:
				this.onConnected(screen, first);
				break;
			case 1002:
				this.onError(screen, first);
				break;
			case 1021:
			case 4034:
				this.connected = false;
				this.state.busy = false;
				this.pendingStatus = null;
				screen.onDisconnected(intOf(first, "r", 0));
				break;
			case 4002:
			case 4020:
				for (int i = 0; i < records.size(); i++) {
					this.updateContact(screen, (Hashtable)records.elementAt(i));
				}
				break;
			case 4022:
				this.onContactList(screen, records, first);
				break;
			case 4040:
				screen.addItem(statusOf(first));
				break;
			case 4012:
				this.onEcho(screen, first);
				break;
			case 4014:
				this.onText(screen, first);
				break;
			case 4046:
				screen.addContactState(this.contactOf(screen, (String)first.get("c")), boolOf(first, "ty"));
				break;
			case 4004:
				screen.addUserFull(null, (String)first.get("n"), (String)first.get("c"), true);
				break;
			case 4039:
				this.updateContact(screen, first);
				break;
			case 4041:
				screen.addUser((String)first.get("c"), null, null);
				break;
			case 4024:
				this.onBlockList(screen, first);
				break;
			default:
				Log.log("ServiceImpl: unknown command " + commandId, 21);
				break;
		}
	}

	private void onConnected(ChatAppBase screen, Hashtable fields)
	{
		this.connected = true;
		this.state.busy = false;
		screen.addItem(statusOf(fields));
		screen.onStart();
	}

	/**
	 * An error answering the sign-in refuses it; later errors name the request they answer (op).
	 */
	private void onError(ChatAppBase screen, Hashtable fields)
	{
		int code = intOf(fields, "k", 0);
		String text = (String)fields.get("t");
		String id = (String)fields.get("c");
		if (!this.connected) {
			this.state.busy = false;
			this.pendingStatus = null;
			screen.onItemUpdated(code, text);
			return;
		}
		switch (intOf(fields, "op", 0)) {
			case 4015:
				screen.showUserEntry(id, (String)fields.get("g"), code, text);
				break;
			case 4033:
			case 4035:
				screen.addUserLine(id, code, text);
				break;
			case 4011:
				this.onEcho(screen, fields);
				break;
			default:
				screen.showError(code, text);
				break;
		}
	}

	private void onContactList(ChatAppBase screen, Vector records, Hashtable first)
	{
		ContactStore store = screen.getContactStore();
		store.updating = true;
		Vector blocked = new Vector();
		try {
			for (int i = 0; i < records.size(); i++) {
				Hashtable fields = (Hashtable)records.elementAt(i);
				if (fields.get("gk") != null) {
					ContactGroup group = new ContactGroup((String)fields.get("gk"), (String)fields.get("gn"), (byte)0, false);
					screen.memberList.add(group);
				}
				else if (fields.get("c") != null) {
					Contact contact = this.updateContact(screen, fields);
					if (contact.blocked) {
						blocked.addElement(contact.getId());
					}
				}
			}
		}
		finally {
			store.updating = false;
		}
		// a list asked for anew (rs=true) starts the views anew
		if (boolOf(first, "rs")) {
			screen.clearView();
		}
		else {
			screen.refreshView();
		}
		screen.setItems(blocked);
	}

	/**
	 * Stores the contact of a record with its presence and tells the screen.
	 */
	private Contact updateContact(ChatAppBase screen, Hashtable fields)
	{
		ContactStore store = screen.getContactStore();
		Contact contact = this.contactOf(screen, (String)fields.get("c"));
		if (fields.get("n") != null) {
			contact.name = (String)fields.get("n");
			contact.alias = contact.getDisplayName();
		}
		if (fields.get("g") != null) {
			String groups = (String)fields.get("g");
			contact.setGroups(groups.length() == 0 ? new String[0] : ByteUtil.split(groups, AppContext.separator));
		}
		contact.inContactList = boolOf(fields, "l", contact.inContactList);
		contact.blocked = boolOf(fields, "b", contact.blocked);
		contact.subscribed = boolOf(fields, "s", contact.subscribed);
		if (fields.get("st") != null) {
			contact.status = statusOf(fields);
			store.setStatus(contact.getId(), contact.status);
		}
		store.save(contact);
		screen.addContact(contact);
		return contact;
	}

	/**
	 * The known contact, or a new one that is not in the list.
	 */
	private Contact contactOf(ChatAppBase screen, String id)
	{
		Contact contact = screen.getContactStore().getContact(id);
		if (contact == null) {
			contact = new Contact(id);
			contact.alias = id;
		}
		return contact;
	}

	/**
	 * The 1:1 thread with the contact, made when there is none.
	 */
	private static ThreadInfo threadOf(ChatAppBase screen, Contact contact)
	{
		ThreadList threads = screen.getRecordStore();
		String key = ThreadInfo.keyOf(contact.getAddress());
		ThreadInfo thread = threads.findByKey(key);
		if (thread == null) {
			thread = threads.createThread();
			thread.setKey(key);
			thread.addContact(contact);
			threads.save(thread);
		}
		return thread;
	}

	private void onText(ChatAppBase screen, Hashtable fields)
	{
		Contact contact = this.contactOf(screen, (String)fields.get("c"));
		ThreadInfo thread = threadOf(screen, contact);
		MessageDetails message = new MessageDetails();
		message.setFrom(contact.getId());
		message.text = (String)fields.get("tx");
		message.timestamp = longOf(fields, "ts", System.currentTimeMillis());
		message.threadId = thread.id;
		screen.addMessageFrom(thread, contact, message);
	}

	/**
	 * The answer to a sent message (mid, thread key tk): delivered (ok=true) or failed with code
	 * and text.
	 */
	private void onEcho(ChatAppBase screen, Hashtable fields)
	{
		long id = longOf(fields, "mid", 0);
		MessageDetails message = screen.getThreadDb().getMessage(id, 1);
		if (message == null) {
			message = screen.getThreadDb().getMessage(id, 0);
		}
		ThreadInfo thread = screen.getRecordStore().findByKey(String.valueOf(fields.get("tk")));
		if (message == null || thread == null) {
			return;
		}
		if (boolOf(fields, "ok")) {
			message.selectedIndex = MessageDetails.STATUS_SENT;
			screen.addMessageWithStatus(thread, message);
		}
		else {
			screen.addMessageDetailed(thread, message, intOf(fields, "k", 0), (String)fields.get("t"));
		}
	}

	/**
	 * The block list after a block or unblock (bl = the blocked ids).
	 */
	private void onBlockList(ChatAppBase screen, Hashtable fields)
	{
		Vector ids = new Vector();
		String list = (String)fields.get("bl");
		String[] blocked = StringUtil.isEmpty(list) ? new String[0] : ByteUtil.split(list, AppContext.separator);
		for (Enumeration contacts = screen.getContactStore().elements(); contacts.hasMoreElements();) {
			Contact contact = (Contact)contacts.nextElement();
			boolean isBlocked = false;
			for (int i = 0; i < blocked.length; i++) {
				isBlocked |= blocked[i].equalsIgnoreCase(contact.getId());
			}
			contact.blocked = isBlocked;
			screen.getContactStore().save(contact);
		}
		for (int i = 0; i < blocked.length; i++) {
			ids.addElement(blocked[i]);
		}
		screen.setItems(ids);
	}

	// ---- body fields

	private static Vector parse(byte[] payload, int offset, int bodyLength)
	{
		Vector records = new Vector();
		String text;
		try {
			// the two bytes before the body hold its length, as writeUTF wrote them
			text = new DataInputStream(new ByteArrayInputStream(payload, offset - 2, bodyLength + 2)).readUTF();
		}
		catch (Exception e) {
			Log.error(e);
			return records;
		}
		String[] parts = ByteUtil.split(text, '\u0002');
		for (int i = 0; parts != null && i < parts.length; i++) {
			Hashtable fields = new Hashtable();
			String[] pairs = ByteUtil.split(parts[i], '\u0001');
			for (int j = 0; pairs != null && j < pairs.length; j++) {
				int eq = pairs[j].indexOf('=');
				if (eq > 0) {
					fields.put(pairs[j].substring(0, eq), pairs[j].substring(eq + 1));
				}
			}
			if (!fields.isEmpty()) {
				records.addElement(fields);
			}
		}
		return records;
	}

	private static ContactStatus statusOf(Hashtable fields)
	{
		String text = (String)fields.get("tx");
		ContactStatus status = new ContactStatus(intOf(fields, "st", -1), text == null ? "" : text, boolOf(fields, "bz"), intOf(fields, "dt", 0));
		status.setInvisible(boolOf(fields, "iv"));
		return status;
	}

	private static int intOf(Hashtable fields, String key, int defaultValue)
	{
		return (int)longOf(fields, key, defaultValue);
	}

	private static long longOf(Hashtable fields, String key, long defaultValue)
	{
		String value = (String)fields.get(key);
		try {
			return value == null ? defaultValue : Long.parseLong(value);
		}
		catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	private static boolean boolOf(Hashtable fields, String key)
	{
		return boolOf(fields, key, false);
	}

	private static boolean boolOf(Hashtable fields, String key, boolean defaultValue)
	{
		String value = (String)fields.get(key);
		return value == null ? defaultValue : "true".equalsIgnoreCase(value);
	}
}
