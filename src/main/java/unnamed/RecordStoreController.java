/*
 * Keeps one shared entry per opened RecordStore name and hands callers a DatabaseManager handle
 * for it; every record operation goes through that handle. At most ten stores stay physically
 * open, tracked in most-recently-used order, and older ones are closed and quietly reopened on
 * next use. Both lists and the exiting flag are guarded by the static lock. Data methods take the
 * handle's acquire/release first and the lock second inside getOpenStore, and closeAll follows the
 * same order so the two never wait on each other in reverse. After closeAll or deleteAll, every
 * open or access throws.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStoreController
{
	private RecordStoreController()
	{
	}
	
	public static final void closeAll()
	{
		// Runs in three phases: snapshot and flag exit under the lock, acquire each snapshotted
		// handle without the lock, then close and clear everything under the lock.
		StoreEntry entry = null;
		int count = 0;
		Vector recent = null;
		
		// Seize the lock to prevent new RecordStores from being created
		lock.lock();
		try {
			count = recentStores.size();
			// The copy lets the handles be acquired after the lock is dropped, since recentStores
			// may change meanwhile.
			recent = new Vector(count);
			for (int i = 0; i < count; i++) {
				recent.addElement(recentStores.elementAt(i));
			}
			exiting = true;
		}
		finally {
			lock.unlock();
		}
		
		// Wait for database read/writes to finish
		entry = null;
		// Only entries that held an open store at snapshot time are waited on; entries already
		// evicted have no RecordStore to close.
		for (int i = 0; i < count; i++) {
			entry = (StoreEntry) recent.elementAt(i);
			entry.handle.acquire();
		}
		
		// Seize the lock again
		lock.lock();
		try {
			// Close all RecordStores
			count = recentStores.size();
			for (int i = 0; i < count; i++) {
				entry = (StoreEntry) recentStores.elementAt(i);
				try {
					// A close failure is logged and the loop goes on, so one bad store does not
					// keep the rest open.
					entry.store.closeRecordStore();
				}
				catch (RecordStoreException e) {
					Log.error("Could not close RecordStore: " + entry.handle.name, e);
				}
			}
			recentStores.removeAllElements();
			storeEntries.removeAllElements();
			
			exiting = true; // Make sure no new RecordStores are opened
		}
		finally {
			lock.unlock();
			
			// Keep the threads waiting here until the lock is released. Then
		    // they wake and get an exception.
			for (int i = recent.size() - 1; i >= 0 ; i--) {
				entry = (StoreEntry) recent.elementAt(i);
				entry.handle.release();
			}
		}
	}

	public static final void deleteAll()
	{
		closeAll();

		// Lists every store in the suite, not only those opened through this class; null means
		// there are none.
		String[] names = RecordStore.listRecordStores();

		for (int i = 0; names != null && i < names.length; i++) {
			try {
				RecordStore.deleteRecordStore(names[i]);
			}
			catch (RecordStoreException e) {
				Log.error("Could not delete RecordStore: " + names[i], e);
			}
		}
	}

	/**
	 * Looks the handle up by identity, reopens its store without create if it was evicted from the
	 * recent list, and marks it most recently used. Throws RecordStoreNotOpenException when the
	 * handle's entry was already removed by closeStore or closeAll.
	 */
	private static RecordStore getOpenStore(DatabaseManager handle)
	throws RecordStoreNotFoundException, RecordStoreException, RecordStoreFullException, RecordStoreNotOpenException
	{
		RecordStore store = null;
		
		lock.lock();
		try {
			checkNotExiting(handle.name);
			StoreEntry entry = null;
			
			int count = storeEntries.size();
			for (int i = 0; i < count; i++) {
				if ((entry = (StoreEntry) storeEntries.elementAt(i)).handle == handle) {
					if (entry.store == null) {
						entry.store = RecordStore.openRecordStore(entry.handle.name, false);
						pushRecent(entry);
					}
					else
						touchRecent(entry);
					store = entry.store;
					break;
				}
			}
			
			if (store == null)
				throw new RecordStoreNotOpenException("RecordStore \"" + handle.name + "\" is not currently open.");
		}
		finally {
			lock.unlock();
		}
		
		return store;
	}
	
	/**
	 * Inserts at the front and keeps the list at ten entries: pushing an eleventh closes the last
	 * (least recently used) store and nulls its store field, while its entry stays in storeEntries
	 * so a later access reopens it.
	 */
	private static void pushRecent(StoreEntry entry)
	throws RecordStoreNotOpenException, RecordStoreException
	{
		recentStores.insertElementAt(entry, 0);
		
		int index  = recentStores.size();
		if (index > 10) {
			// Clear the oldest entry
			StoreEntry stale = (StoreEntry) recentStores.elementAt(index - 1);
			recentStores.removeElementAt(index - 1);
			RecordStore toclose = stale.store;
			// Cleared before closing so that, even if close throws, the entry is treated as closed
			// and reopened on next use.
			stale.store = null;
			toclose.closeRecordStore();
		}
	}
	
	/**
	 * Moves an already open entry to the front; since it was removed first, the list does not grow
	 * and nothing is evicted.
	 */
	private static void touchRecent(StoreEntry entry)
	throws RecordStoreNotOpenException, RecordStoreException
	{
		recentStores.removeElement(entry);
		pushRecent(entry);
	}
	
	private static void checkNotExiting(String storename)
	throws RecordStoreException
	{
		// Nothing in this class sets the flag back to false, so after closeAll every open and
		// access fails.
		if (exiting)
			throw new RecordStoreException("All RecordStores have been closed for exiting. (" + storename + ')');
	}
	
	public static final int addRecord(DatabaseManager handle, byte[] data, int offset, int length)
	throws RecordStoreNotOpenException, RecordStoreException, RecordStoreFullException
	{
		handle.acquire();
		try {
			RecordStore store = getOpenStore(handle);
			// Each data method below follows this same pattern: hold the handle for the whole call
			// and look up the open store under the lock.
			return store.addRecord(data, offset, length);
		}
		finally {
			handle.release();
		}
	}
	
	public static final void deleteRecord(DatabaseManager handle, int recordId)
	throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException
	{
		handle.acquire();
		try {
			RecordStore store = getOpenStore(handle);
			store.deleteRecord(recordId);
		}
		finally {
			handle.release();
		}
	}
	
	/**
	 * Decrements the open count; only when it reaches zero is the entry dropped and its store
	 * closed. For example, a name opened twice needs two closeStore calls. Throws when the handle
	 * has no entry.
	 */
	public static final void closeStore(DatabaseManager handle)
	throws RecordStoreNotOpenException, RecordStoreException
	{
		handle.acquire();
		
		lock.lock();
		try {
			StoreEntry entry = null;
			
			int index = 0;
			int count = storeEntries.size();
			for (index = 0; index < count; index++) {
				if ((entry = (StoreEntry) storeEntries.elementAt(index)).handle == handle) {
					entry.openCount--;
					if (entry.openCount <= 0) {
						storeEntries.removeElementAt(index);
						if (entry.store != null) {
							recentStores.removeElement(entry);
							entry.store.closeRecordStore();
						}
					}
					break;
				}
			}
			
			// The loop breaks before incrementing on a match, so index equals count only when no
			// entry was found.
			if (index == count)
				throw new RecordStoreNotOpenException("RecordStore \"" + handle.name + "\" is not currently open.");
		}
		finally {
			lock.unlock();
			handle.release();
		}
	}

	// --------------------------------------------------------------------
	// RecordStore methods

	public static final int getRecordCount(DatabaseManager handle)
	throws RecordStoreNotOpenException, RecordStoreException
	{
		handle.acquire();
		try {
			RecordStore store = getOpenStore(handle);
			return store.getNumRecords();
		}
		finally {
			handle.release();
		}
	}
	
	public static final int getSizeAvailable(DatabaseManager handle)
	throws RecordStoreNotOpenException, RecordStoreException
	{
		handle.acquire();
		try {
			RecordStore store = getOpenStore(handle);
			return store.getSizeAvailable();
		}
		finally {
			handle.release();
		}
	}
	
	public static final int getRecordSize(DatabaseManager handle, int recordId)
	throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException
	{
		handle.acquire();
		try {
			RecordStore store = getOpenStore(handle);
			return store.getRecordSize(recordId);
		}
		finally {
			handle.release();
		}
	}
	
	/**
	 * Copies as many bytes as fit after offset and returns that count; for a 10-byte buffer,
	 * offset 4 and an 8-byte record, it copies and returns 6.
	 */
	public static final int readRecord(DatabaseManager handle, int recordId, byte[] buffer, int offset)
	throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException
	{
		byte[] data = getRecord(handle, recordId);
		int len = Math.min(buffer.length - offset, data.length);
		System.arraycopy(data, 0, buffer, offset, len);
		return len;
	}
	
	public static final byte[] getRecord(DatabaseManager handle, int recordId)
	throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException
	{
		handle.acquire();
		try {
			RecordStore store = getOpenStore(handle);
			return store.getRecord(recordId);
		}
		finally {
			handle.release();
		}
	}
	
	public static final void setRecord(DatabaseManager handle, int recordId, byte[] data, int offset, int length)
	throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException, RecordStoreFullException
	{
		handle.acquire();
		try {
			RecordStore store = getOpenStore(handle);
			store.setRecord(recordId, data, offset, length);
		}
		finally {
			handle.release();
		}
	}
	
	public static final RecordEnumeration enumerateRecords(DatabaseManager handle, RecordFilter filter, RecordComparator comparator, 
			boolean keepUpdated) 
	throws RecordStoreNotOpenException, RecordStoreException
	{
		handle.acquire();
		try {
			RecordStore store = getOpenStore(handle);
			RecordEnumeration enumeration = store.enumerateRecords(filter, comparator, keepUpdated);
			// The handle is released when this returns, but the wrapper keeps it for the
			// enumeration's later use.
			return new RecordEnumerationWrapper(enumeration, handle);
		}
		finally {
			handle.release();
		}
	}

	// --------------------------------------------------------------------
	
	public static final DatabaseManager open(String name, boolean createIfNecessary)
	throws RecordStoreException, RecordStoreFullException, RecordStoreNotFoundException
	{
		// Uses authMode 0, MIDP's private mode, and a writable store.
		return open(name, createIfNecessary, 0, true);
	}
	
	/**
	 * Reuses the entry with the same name if any, reopening its store with these arguments if it
	 * was evicted; otherwise creates an entry and a new handle. Each call increments the open
	 * count, so callers must pair it with closeStore.
	 */
	public static final DatabaseManager open(String name, boolean createIfNecessary, int authMode, boolean writable)
	throws RecordStoreException, RecordStoreFullException, RecordStoreNotFoundException
	{
		StoreEntry entry = null;
		
		lock.lock();
		try {
			checkNotExiting(name);
			
			int count = storeEntries.size();
			
			int i = 0;
			for (i = 0; i < count; i++) {
				if ((entry = (StoreEntry) storeEntries.elementAt(i)).handle.name.equals(name)) {
					if (entry.store == null) {
						entry.store = RecordStore.openRecordStore(name, createIfNecessary, authMode, writable);
						pushRecent(entry);
					}
					else
						touchRecent(entry);
					break;
				}
			}
			// Reached only when the loop ran to the end without a matching name.
			if (i == count) {
				entry = new StoreEntry();
				entry.store = RecordStore.openRecordStore(name, createIfNecessary, authMode, writable);
				entry.handle = new DatabaseManager(name);
				storeEntries.addElement(entry);
				pushRecent(entry);
			}
			// The count is raised only after the store opened; if opening throws, no new entry is
			// added.
			entry.openCount++;
		}
		finally {
			lock.unlock();
		}
		
		return entry.handle;
	}
	
	public static final void deleteStore(String name)
	throws RecordStoreException, RecordStoreNotFoundException
	{
		// Refuses while any entry for the name exists, that is, while its open count is above
		// zero.
		lock.lock();
		try {
			// Make sure no instances of this RecordStore are open
			StoreEntry entry = null;
			int count = storeEntries.size();
			for (int i = 0; i < count; i++) {
				if ((entry = (StoreEntry) storeEntries.elementAt(i)).handle.name.equals(name))
					throw new RecordStoreException("RecordStore \"" + name + "\" is open. Cannot delete.");
			}
			
			RecordStore.deleteRecordStore(name);
		}
		finally {
			lock.unlock();
		}
	}
	
	// --------------------------------------------------------------------
	private static Vector recentStores = new Vector(); // The last used RecordStores in order of last use
	/**
	 * One entry per name with a positive open count, including ones whose store was evicted.
	 */
	private static Vector storeEntries = new Vector(); // The created and open RecordStores
	/**
	 * Public so other code can share it; it guards both lists, the exiting flag and each entry's
	 * fields.
	 */
	public static Lock lock = new Lock("RecordStoreController.m_lock"); // A generic RecordStore lock.
	
	private static boolean exiting = false;
}
