package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStoreException;

/**
 * The contact groups of a service. A persistent list keeps one ContactGroup record per group in
 * its RecordStore; members are not stored.
 */
public class GroupList
{
	private final String storeName;
	private final String defaultGroupName;
	private DatabaseManager handle = null;
	private final Vector groups = new Vector();
	public boolean persistent;

	public GroupList(String storeName, boolean persistent, String defaultGroupName)
	{
		this.storeName = storeName;
		this.persistent = persistent;
		this.defaultGroupName = defaultGroupName;
	}

	public final String getDefaultGroupName()
	{
		return this.defaultGroupName;
	}

	public final ContactGroup createGroup(String name)
	{
		return new ContactGroup(name, name, (byte)0, false);
	}

	/**
	 * Adds a group unless an equal one is listed; a persistent list also writes it.
	 */
	public final synchronized void add(ContactGroup group)
	{
		if (this.groups.contains(group)) {
			return;
		}
		this.groups.addElement(group);
		if (this.persistent && this.handle != null) {
			try {
				byte[] data = group.toBytes();
				RecordStoreController.addRecord(this.handle, data, 0, data.length);
			}
			catch (Exception e) {
				Log.error(e);
			}
		}
	}

	public final Enumeration elements()
	{
		return this.groups.elements();
	}

	/**
	 * Opens the store of a persistent list and reads its groups.
	 */
	public final synchronized void open() throws IOException, RecordStoreException
	{
		if (!this.persistent || this.handle != null) {
			return;
		}
		this.handle = RecordStoreController.open(this.storeName, true);
		RecordEnumeration records = RecordStoreController.enumerateRecords(this.handle, null, null, false);
		try {
			while (records.hasNextElement()) {
				ContactGroup group = new ContactGroup(RecordStoreController.getRecord(this.handle, records.nextRecordId()));
				if (!this.groups.contains(group)) {
					this.groups.addElement(group);
				}
			}
		}
		finally {
			records.destroy();
		}
	}

	public final synchronized void close()
	{
		if (this.handle != null) {
			this.handle.closeQuietly();
			this.handle = null;
		}
	}

	/**
	 * Forgets every group and deletes the store.
	 */
	public final synchronized void clear()
	{
		this.close();
		this.groups.removeAllElements();
		try {
			RecordStoreController.deleteStore(this.storeName);
		}
		catch (Exception e) {
			Log.debug("GroupList.clear: " + e);
		}
	}
}
