package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStoreException;

/**
 * A table of records in one RecordStore, each a fixed-size header followed by a body. The headers
 * are kept in memory in record order and searched with a cursor; set() changes a header in memory
 * and commit() writes the changed ones back. The store's first record holds the table version.
 */
public final class RecordTable {
	public byte version;
	/** Highest date index in use; 0 when unknown. */
	public char counter;
	public int capacity;
	private final int headerSize;
	private final DatabaseManager db;
	private final Vector rows;
	private int cursor = -1;

	private static final class Row {
		int id;
		byte[] header;
		boolean dirty;
	}

	/**
	 * Opens or creates the store name. A new store gets version; an existing one keeps the version
	 * it was created with (0 when it has no version record). growBy sizes the in-memory table; kind
	 * is not used here.
	 */
	public RecordTable(String name, int headerSize, int growBy, byte kind, int capacity, byte version)
		throws RecordStoreException {
		this.headerSize = headerSize;
		this.capacity = capacity;
		this.rows = new Vector(capacity, growBy);
		this.db = DatabaseManager.open(name, true);
		boolean loaded = false;
		try {
			load(headerSize, version);
			loaded = true;
		} finally {
			// A store that cannot be read is given back, so that it can be deleted.
			if (!loaded) {
				db.close();
			}
		}
	}

	private void load(int headerSize, byte version) throws RecordStoreException {
		RecordEnumeration e = RecordStoreController.enumerateRecords(db, null, null, false);
		int[] ids = new int[e.numRecords()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = e.nextRecordId();
		}
		e.destroy();
		// Record ids grow with each add, so sorted ids give the order of appending.
		for (int i = 1; i < ids.length; i++) {
			for (int j = i; j > 0 && ids[j - 1] > ids[j]; j--) {
				int t = ids[j];
				ids[j] = ids[j - 1];
				ids[j - 1] = t;
			}
		}
		if (ids.length == 0) {
			db.addRecord(new byte[] {version}, 0, 1);
			this.version = version;
			return;
		}
		byte[] first = db.readRecord(ids[0]);
		this.version = first.length == 1 ? first[0] : 0;
		for (int i = first.length == 1 ? 1 : 0; i < ids.length; i++) {
			Row row = new Row();
			row.id = ids[i];
			row.header = new byte[headerSize];
			System.arraycopy(db.readRecord(ids[i]), 0, row.header, 0, headerSize);
			rows.addElement(row);
		}
	}

	public final int size() {
		return rows.size();
	}

	public final void rewind() {
		cursor = -1;
	}

	/**
	 * Moves the cursor to the next record whose length header bytes at offset, read big-endian,
	 * equal value. Length 0 matches every record. At the end the cursor stays past the last record.
	 */
	public final boolean next(byte offset, byte length, long value) {
		int n = rows.size();
		while (++cursor < n) {
			if (length == 0 || read(offset, length) == (length < 8 ? value & ((1L << (length * 8)) - 1) : value)) {
				return true;
			}
		}
		cursor = n;
		return false;
	}

	/**
	 * The first record from the start of the table that matches as in next().
	 */
	public final boolean seek(byte offset, byte length, long value) {
		rewind();
		return next(offset, length, value);
	}

	private long read(int offset, int length) {
		byte[] h = row().header;
		long v = 0;
		for (int i = 0; i < length; i++) {
			v = (v << 8) | (h[offset + i] & 0xFF);
		}
		return v;
	}

	/**
	 * Marks the row dirty only when a byte changes, so a commit rewrites only headers that differ
	 * from the store.
	 */
	private void write(int offset, int length, long value) {
		Row row = row();
		for (int i = length - 1; i >= 0; i--) {
			row.dirty |= row.header[offset + i] != (byte) value;
			row.header[offset + i] = (byte) value;
			value >>= 8;
		}
	}

	private Row row() {
		return (Row) rows.elementAt(cursor);
	}

	public final long getLong(byte offset) {
		return read(offset, 8);
	}

	public final char getChar(byte offset) {
		return (char) read(offset, 2);
	}

	public final byte getByte(byte offset) {
		return (byte) read(offset, 1);
	}

	public final void set(byte offset, long value) {
		write(offset, 8, value);
	}

	public final void set(byte offset, int value) {
		write(offset, 4, value);
	}

	public final void set(byte offset, char value) {
		write(offset, 2, value);
	}

	public final void set(byte offset, byte value) {
		write(offset, 1, value);
	}

	/**
	 * The body of the record at the cursor, or null when it cannot be read.
	 */
	public final byte[] read() {
		try {
			byte[] data = db.readRecord(row().id);
			byte[] body = new byte[data.length - headerSize];
			System.arraycopy(data, headerSize, body, 0, body.length);
			return body;
		} catch (RecordStoreException e) {
			Log.error(e);
			return null;
		}
	}

	/**
	 * Adds a record with an empty header and puts the cursor on it.
	 */
	public final void append(byte[] body, int off, int len) throws RecordStoreException {
		Row row = new Row();
		row.header = new byte[headerSize];
		row.id = db.addRecord(join(row.header, body, off, len), 0, headerSize + len);
		rows.addElement(row);
		cursor = rows.size() - 1;
	}

	/**
	 * Replaces the body of the record at the cursor and writes its header with it.
	 */
	public final void update(byte[] body, int off, int len) throws RecordStoreException {
		Row row = row();
		db.updateRecord(row.id, join(row.header, body, off, len), 0, headerSize + len);
		row.dirty = false;
	}

	private byte[] join(byte[] header, byte[] body, int off, int len) {
		byte[] data = new byte[headerSize + len];
		System.arraycopy(header, 0, data, 0, headerSize);
		System.arraycopy(body, off, data, headerSize, len);
		return data;
	}

	/**
	 * Deletes the record at the cursor; the cursor moves back one, so next() goes on with the
	 * record after it.
	 */
	public final void compact() {
		try {
			db.deleteRecord(row().id);
		} catch (RecordStoreException e) {
			Log.error(e);
		}
		rows.removeElementAt(cursor--);
	}

	/**
	 * Writes the changed headers to the store.
	 */
	public final void commit() {
		int n = rows.size();
		for (int i = 0; i < n; i++) {
			Row row = (Row) rows.elementAt(i);
			if (row.dirty) {
				try {
					byte[] data = db.readRecord(row.id);
					System.arraycopy(row.header, 0, data, 0, headerSize);
					db.updateRecord(row.id, data, 0, data.length);
					row.dirty = false;
				} catch (RecordStoreException e) {
					Log.error(e);
				}
			}
		}
	}

	/**
	 * Closes the store, committing first when commit is true. The store is then free to delete.
	 */
	public final void close(boolean commit) {
		if (commit) {
			commit();
		}
		try {
			db.close();
		} catch (RecordStoreException e) {
			Log.error(e);
		}
		rows.removeAllElements();
	}
}
