package unnamed;

import javax.microedition.rms.RecordStoreException;

/**
 * Handle of one RecordStore registered with RecordStoreController. Every record call holds the
 * handle's own lock while it runs.
 */
public final class DatabaseManager {
	public final String name;
	private final Lock lock;

	public DatabaseManager(String name) {
		this.name = name;
		this.lock = new Lock(name);
	}

	public final void acquire() {
		lock.lock();
	}

	public final void release() {
		lock.unlock();
	}

	public static final DatabaseManager open(String name, boolean create) throws RecordStoreException {
		return RecordStoreController.open(name, create);
	}

	public static final void deleteStore(String name) throws RecordStoreException {
		RecordStoreController.deleteStore(name);
	}

	public static final void delete(String name) throws RecordStoreException {
		deleteStore(name);
	}

	/**
	 * Closes every store for exiting; afterwards no store opens again.
	 */
	public static final void closeDatabases() {
		RecordStoreController.closeAll();
	}

	public final void close() throws RecordStoreException {
		RecordStoreController.closeStore(this);
	}

	/**
	 * Closes the store; an error is logged.
	 */
	public final void closeQuietly() {
		try {
			close();
		}
		catch (Exception e) {
			Log.error(e);
		}
	}

	public final int addRecord(byte[] data, int off, int len) throws RecordStoreException {
		return RecordStoreController.addRecord(this, data, off, len);
	}

	public final byte[] readRecord(int id) throws RecordStoreException {
		return RecordStoreController.getRecord(this, id);
	}

	public final void updateRecord(int id, byte[] data, int off, int len) throws RecordStoreException {
		RecordStoreController.setRecord(this, id, data, off, len);
	}

	public final void deleteRecord(int id) throws RecordStoreException {
		RecordStoreController.deleteRecord(this, id);
	}
}
