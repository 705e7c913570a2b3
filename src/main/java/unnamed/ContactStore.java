/*
 * Keeps a service's contacts in memory and mirrors each one in its own record of a RecordStore.
 * The contacts Vector holds load order for first/next and elements, and the byId and recordIds
 * tables map each contact id to its object and to its record. load rebuilds all three from the
 * store. save and remove keep them in step with the store, and write to it only while it is open.
 * Presence lives only in the statuses table and is never persisted. sortGroup reorders a
 * ContactGroup using those statuses.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStoreException;

/**
 * The contacts of a service, kept in one RecordStore (one record per contact), and the latest
 * presence of each contact by id.
 */
public final class ContactStore
{
	private final String storeName;
	/**
	 * Null while the store is closed; save then only records the change in memory and sets dirty.
	 */
	private DatabaseManager handle = null;
	private final Vector contacts = new Vector();
	private final Hashtable byId = new Hashtable();
	private final Hashtable recordIds = new Hashtable();
	/**
	 * Latest presence per lower-case id; emptied only by clear, and per id by remove.
	 */
	private final Hashtable statuses = new Hashtable();
	private boolean loaded = false;
	/**
	 * Set when save runs with the store closed; only clear resets it.
	 */
	private boolean dirty = false;
	/**
	 * One cursor shared by every caller of first and next; first restarts it.
	 */
	private int iterator = 0;
	/**
	 * Set while a whole list is being received, so that views re-sort once at its end.
	 */
	public boolean updating = false;

	public ContactStore(String storeName, ChatAppBase app)
	{
		this.storeName = storeName;
	}

	public final synchronized void open() throws IOException, RecordStoreException
	{
		if (this.handle == null) {
			this.handle = RecordStoreController.open(this.storeName, true);
		}
	}

	/**
	 * Opens the store and reads every contact into memory.
	 */
	public final synchronized void load() throws IOException, RecordStoreException
	{
		this.open();
		// Emptied first so a second load does not leave contacts that were since deleted from the
		// store; statuses are kept.
		this.contacts.removeAllElements();
		this.byId.clear();
		this.recordIds.clear();
		RecordEnumeration records = RecordStoreController.enumerateRecords(this.handle, null, null, false);
		try {
			while (records.hasNextElement()) {
				int recordId = records.nextRecordId();
				Contact contact = fromBytes(RecordStoreController.getRecord(this.handle, recordId));
				this.put(contact);
				// Remembering the record id lets a later save overwrite this record instead of
				// adding a second one.
				this.recordIds.put(contact.getId(), new Integer(recordId));
			}
		}
		finally {
			// Runs even when a record fails to parse, so the enumeration is always released.
			records.destroy();
		}
		this.loaded = true;
	}

	public final void load(boolean force, boolean statusToo) throws IOException, RecordStoreException
	{
		// Both flags are ignored; every call reloads the whole store.
		this.load();
	}

	public final boolean isReady(boolean force, boolean statusToo)
	{
		return this.loaded;
	}

	public final synchronized void close()
	{
		if (this.handle != null) {
			this.handle.closeQuietly();
			this.handle = null;
		}
		this.loaded = false;
	}

	/**
	 * Deletes the store and forgets every contact and status.
	 */
	public final synchronized void clear()
	{
		this.close();
		try {
			// A failed delete is only logged; the in-memory data is still dropped below.
			RecordStoreController.deleteStore(this.storeName);
		}
		catch (Exception e) {
			Log.debug("ContactStore.clear: " + e);
		}
		this.contacts.removeAllElements();
		this.byId.clear();
		this.recordIds.clear();
		this.statuses.clear();
		this.dirty = false;
	}

	private void put(Contact contact)
	{
		// A new id is appended; a known id is replaced at the old object's position, so the order
		// stays stable.
		if (!this.byId.containsKey(contact.getId())) {
			this.contacts.addElement(contact);
		}
		else {
			this.contacts.setElementAt(contact, this.contacts.indexOf(this.byId.get(contact.getId())));
		}
		this.byId.put(contact.getId(), contact);
	}

	/**
	 * Keeps the contact in memory and writes it to the store when the store is open.
	 */
	public final synchronized void save(Contact contact)
	{
		this.put(contact);
		if (this.handle == null) {
			this.dirty = true;
			return;
		}
		try {
			byte[] data = toBytes(contact);
			Integer recordId = (Integer)this.recordIds.get(contact.getId());
			// A contact's first write adds a record and keeps its id; later writes rewrite that
			// record.
			if (recordId == null) {
				this.recordIds.put(contact.getId(), new Integer(RecordStoreController.addRecord(this.handle, data, 0, data.length)));
			}
			else {
				RecordStoreController.setRecord(this.handle, recordId.intValue(), data, 0, data.length);
			}
		}
		catch (Exception e) {
			Log.error(e);
		}
	}

	public final synchronized void remove(Contact contact)
	{
		// byId.remove returns the stored object, which is what the Vector holds; for an unknown id
		// nothing is removed.
		this.contacts.removeElement(this.byId.remove(contact.getId()));
		this.statuses.remove(contact.getId());
		Integer recordId = (Integer)this.recordIds.remove(contact.getId());
		if (recordId != null && this.handle != null) {
			try {
				RecordStoreController.deleteRecord(this.handle, recordId.intValue());
			}
			catch (Exception e) {
				Log.error(e);
			}
		}
	}

	public final Contact getContact(String id)
	{
		if (id == null) {
			return null;
		}
		// Lower-cased to match the ids Contact stores, so lookups ignore case.
		return (Contact)this.byId.get(id.toLowerCase());
	}

	public final boolean contains(String id)
	{
		return this.getContact(id) != null;
	}

	public final int size()
	{
		return this.contacts.size();
	}

	public final boolean isDirty()
	{
		return this.dirty;
	}

	public final Enumeration elements()
	{
		return this.contacts.elements();
	}

	public final synchronized Contact first()
	{
		this.iterator = 0;
		return this.next();
	}

	public final synchronized Contact next()
	{
		if (this.iterator < this.contacts.size()) {
			return (Contact)this.contacts.elementAt(this.iterator++);
		}
		return null;
	}

	public final void setStatus(String id, ContactStatus status)
	{
		if (id != null && status != null) {
			this.statuses.put(id.toLowerCase(), status);
		}
	}

	public final ContactStatus getStatus(String id)
	{
		if (id == null) {
			return null;
		}
		return (ContactStatus)this.statuses.get(id.toLowerCase());
	}

	/**
	 * Orders the group by presence (online first) and then by label, ignoring case. With hideOffline
	 * only the members that are online are shown.
	 */
	public final void sortGroup(ContactGroup group, boolean hideOffline, String selectId, boolean select)
	{
		Vector names = copy(group.getContactNames());
		Vector labels = copy(group.getContactLabels());
		int count = names.size();
		String[] keys = new String[count];
		for (int i = 0; i < count; i++) {
			String label = (String)labels.elementAt(i);
			// The key is the presence digit followed by the lower-case label: an online "Bob"
			// gives "0bob" and an offline "Amy" gives "1amy", so every online member comes before
			// every offline one.
			keys[i] = (this.isOnline((String)names.elementAt(i)) ? "0" : "1") + (label == null ? "" : label.toLowerCase());
		}
		// insertion sort of the parallel lists by key
		for (int i = 1; i < count; i++) {
			// Each swap moves the key, name and label together, so the three lists stay aligned;
			// equal keys keep their original order.
			for (int j = i; j > 0 && keys[j - 1].compareTo(keys[j]) > 0; j--) {
				String key = keys[j];
				keys[j] = keys[j - 1];
				keys[j - 1] = key;
				Object name = names.elementAt(j);
				names.setElementAt(names.elementAt(j - 1), j);
				names.setElementAt(name, j - 1);
				Object label = labels.elementAt(j);
				labels.setElementAt(labels.elementAt(j - 1), j);
				labels.setElementAt(label, j - 1);
			}
		}
		// Without hideOffline, null is passed to setFilteredContacts.
		Vector shown = hideOffline ? new Vector() : null;
		group.clearContacts();
		for (int i = 0; i < count; i++) {
			String name = (String)names.elementAt(i);
			group.addContact(name, (String)labels.elementAt(i));
			if (shown != null && keys[i].charAt(0) == '0') {
				// Shown members are recorded by the hash code of their name, not by the name
				// itself.
				shown.addElement(new Integer(name.hashCode()));
			}
		}
		group.setFilteredContacts(shown);
	}

	private boolean isOnline(String id)
	{
		ContactStatus status = this.getStatus(id);
		// No status, offline (-1) and unknown (-2) count as offline; every other code counts as
		// online.
		return status != null && status.code != -1 && status.code != -2;
	}

	private static Vector copy(Vector source)
	{
		Vector result = new Vector(source.size());
		for (int i = 0; i < source.size(); i++) {
			result.addElement(source.elementAt(i));
		}
		return result;
	}

	private static byte[] toBytes(Contact contact) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Format version 1; fromBytes rejects a record with any other version.
		out.writeInt(1);
		out.writeUTF(contact.getId());
		ByteUtil.writeNullableString(out, contact.name);
		ByteUtil.writeNullableString(out, contact.alias);
		String[] groups = contact.getGroups();
		// A null group array is written as a count of 0 and is read back as an empty array.
		out.writeInt(groups == null ? 0 : groups.length);
		for (int i = 0; groups != null && i < groups.length; i++) {
			out.writeUTF(groups[i]);
		}
		out.writeBoolean(contact.inContactList);
		out.writeBoolean(contact.blocked);
		out.writeBoolean(contact.subscribed);
		out.writeInt(contact.iconId);
		out.close();
		return bytes.toByteArray();
	}

	private static Contact fromBytes(byte[] data) throws IOException
	{
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		if (in.readInt() != 1) {
			throw new IOException("contact record version");
		}
		Contact contact = new Contact(in.readUTF());
		contact.name = in.readUTF();
		contact.alias = in.readUTF();
		String[] groups = new String[in.readInt()];
		for (int i = 0; i < groups.length; i++) {
			groups[i] = in.readUTF();
		}
		contact.setGroups(groups);
		contact.inContactList = in.readBoolean();
		contact.blocked = in.readBoolean();
		contact.subscribed = in.readBoolean();
		contact.iconId = in.readInt();
		return contact;
	}
}
