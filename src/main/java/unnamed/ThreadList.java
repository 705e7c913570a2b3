/*
 * Mirrors one record store in an in-memory Vector of ThreadInfo: open reads each record once,
 * noting its record id and the highest thread id, then lookups use the Vector and changes write
 * through to the store. Create, save, find and remove go through ensureOpen, so the store opens on
 * first use.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStoreException;

/**
 * The conversations of a service, kept in one RecordStore (one record per ThreadInfo). Thread ids
 * are handed out in ascending order starting at 1.
 */
public class ThreadList
{
	private final String storeName;
	private DatabaseManager handle = null;
	private final Vector threads = new Vector();
	/**
	 * Cursor of nextThread into threads; resetIterator sets it back to the first thread.
	 */
	private int iterator = 0;
	/**
	 * Highest thread id read or issued; close keeps it, and clear sets it back to 0.
	 */
	private long lastId = 0;

	public ThreadList(String storeName, ChatAppBase app)
	{
		this.storeName = storeName;
	}

	/**
	 * Opens the store and reads every thread. A second call does nothing.
	 */
	public final synchronized void open() throws RecordStoreException, IOException
	{
		if (this.handle != null) {
			return;
		}
		this.handle = RecordStoreController.open(this.storeName, true);
		this.threads.removeAllElements();
		RecordEnumeration records = RecordStoreController.enumerateRecords(this.handle, null, null, false);
		try {
			while (records.hasNextElement()) {
				int recordId = records.nextRecordId();
				ThreadInfo thread = ThreadInfo.fromBytes(RecordStoreController.getRecord(this.handle, recordId));
				thread.recordId = recordId;
				this.threads.addElement(thread);
				// Records with thread ids 3 and 7 leave lastId at 7, so the next createThread
				// hands out 8.
				if (thread.id > this.lastId) {
					this.lastId = thread.id;
				}
			}
		}
		finally {
			// Frees the enumeration even when a record fails to read.
			records.destroy();
		}
	}

	/**
	 * Open errors are logged, not thrown, so callers go on with whatever threads are loaded.
	 */
	final void ensureOpen()
	{
		try {
			this.open();
		}
		catch (Exception e) {
			Log.error(e);
		}
	}

	public final synchronized void close()
	{
		if (this.handle != null) {
			this.handle.closeQuietly();
			this.handle = null;
		}
		// Emptying the Vector makes the next ensureOpen reload every thread from the store.
		this.threads.removeAllElements();
	}

	/**
	 * Deletes the store and forgets every thread.
	 */
	public final synchronized void clear()
	{
		this.close();
		try {
			RecordStoreController.deleteStore(this.storeName);
		}
		catch (Exception e) {
			Log.debug("ThreadList.clear: " + e);
		}
		this.lastId = 0;
	}

	public final synchronized ThreadInfo createThread()
	{
		this.ensureOpen();
		ThreadInfo thread = new ThreadInfo();
		// The id is taken now, but nothing is written and the thread is not listed until save.
		thread.id = ++this.lastId;
		return thread;
	}

	/**
	 * Writes the thread, adding it to the list when it is new.
	 */
	public final synchronized void save(ThreadInfo thread)
	{
		this.ensureOpen();
		try {
			byte[] data = thread.toBytes();
			// Record id 0 marks a thread never written: addRecord gives it one, and later saves
			// overwrite that record.
			if (thread.recordId == 0) {
				thread.recordId = RecordStoreController.addRecord(this.handle, data, 0, data.length);
			}
			else {
				RecordStoreController.setRecord(this.handle, thread.recordId, data, 0, data.length);
			}
			// ThreadInfo does not override equals, so this looks for this very object.
			if (!this.threads.contains(thread)) {
				this.threads.addElement(thread);
			}
		}
		catch (Exception e) {
			Log.error(e);
		}
	}

	public final synchronized ThreadInfo findThread(long threadId)
	{
		this.ensureOpen();
		for (int i = 0; i < this.threads.size(); i++) {
			ThreadInfo thread = (ThreadInfo)this.threads.elementAt(i);
			if (thread.id == threadId) {
				return thread;
			}
		}
		return null;
	}

	public final synchronized ThreadInfo findByKey(String key)
	{
		this.ensureOpen();
		for (int i = 0; i < this.threads.size(); i++) {
			ThreadInfo thread = (ThreadInfo)this.threads.elementAt(i);
			// key must not be null; a thread whose key is null never matches.
			if (key.equals(thread.key)) {
				return thread;
			}
		}
		return null;
	}

	public final synchronized void removeThread(long threadId)
	{
		ThreadInfo thread = this.findThread(threadId);
		if (thread != null) {
			this.threads.removeElement(thread);
			try {
				RecordStoreController.deleteRecord(this.handle, thread.recordId);
			}
			catch (Exception e) {
				Log.error(e);
			}
		}
	}

	public final synchronized int size()
	{
		return this.threads.size();
	}

	public final synchronized void resetIterator()
	{
		this.iterator = 0;
	}

	public final synchronized ThreadInfo nextThread()
	{
		if (this.iterator < this.threads.size()) {
			return (ThreadInfo)this.threads.elementAt(this.iterator++);
		}
		return null;
	}

	/**
	 * No unread counts are cached in this build, so ChatAppBase.countUnread counts from the
	 * message stores.
	 */
	public final int getCacheSize()
	{
		return 0;
	}

	public final int getCachedUnreadCount()
	{
		return 0;
	}

	public final void clearCache()
	{
	}
}
