/*
 * Keeps typed values (string, int, long, boolean, byte array) under int keys in a Hashtable that
 * load fills from the named store the first time any accessor, clear or open runs. Every change
 * goes through put or clear to changed, which marks the bag dirty and, with autoCommit, calls
 * commit at once; commit writes the whole table back as one record. The record is a count followed
 * by key, type byte and value for each entry.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStoreException;

/**
 * Values kept under int slots and saved as one record of the RecordStore of the bag's name. The
 * record is read on first use. With autoCommit every change is written at once; otherwise
 * commit() writes it. A null string or byte array removes the slot.
 */
public class PropertyBag {
	/**
	 * Type bytes of the record format; load reads any byte it does not know as a byte array.
	 */
	private static final byte STRING = 0, INT = 1, LONG = 2, BOOLEAN = 3, BYTES = 4;

	/**
	 * Set by open and close only; reads and writes work whether or not the bag is open.
	 */
	public boolean opened;
	public boolean autoCommit;
	public boolean prefer_umx_props;
	private final String name;
	/**
	 * null until load runs, and again after dispose.
	 */
	private Hashtable values;
	/**
	 * Cleared only after a successful write, so a failed commit leaves it set and the next commit
	 * tries again.
	 */
	private boolean dirty;

	/**
	 * flags (record size and category) do not change how the values are stored.
	 */
	public PropertyBag(String name, int flags, boolean autoCommit) {
		this.name = name;
		this.autoCommit = autoCommit;
	}

	public final void open() {
		load();
		opened = true;
	}

	/**
	 * Writes pending changes and marks the bag closed; its values stay readable.
	 */
	public final void close() {
		commit();
		opened = false;
	}

	/**
	 * Drops the values from memory; the next use reads them from the store again.
	 */
	public final void dispose() {
		values = null;
		// Changes not yet committed are lost.
		dirty = false;
	}

	/**
	 * Removes every slot and writes the empty bag.
	 */
	public final synchronized void clear() {
		// load first so values exists; the empty table is then written over the stored record, at
		// once with autoCommit or at the next commit.
		load();
		values.clear();
		changed();
	}

	public final boolean has(int key) {
		return get(key) != null;
	}

	public final boolean contains(int key) {
		return has(key);
	}

	public final String getString(int key) {
		Object o = get(key);
		return o == null ? null : o.toString();
	}

	public final int getInt(int key) {
		Object o = get(key);
		// A missing slot or one of another type gives 0: after setLong(5, 7), getInt(5) returns 0.
		return o instanceof Integer ? ((Integer) o).intValue() : 0;
	}

	public final long getLong(int key) {
		Object o = get(key);
		return o instanceof Long ? ((Long) o).longValue() : 0L;
	}

	public final boolean getBoolean(int key) {
		Object o = get(key);
		return o instanceof Boolean && ((Boolean) o).booleanValue();
	}

	public final boolean getBool(int key) {
		return getBoolean(key);
	}

	public final byte[] getBytes(int key) {
		Object o = get(key);
		return o instanceof byte[] ? (byte[]) o : null;
	}

	public final void setString(int key, String value) {
		put(key, value);
	}

	public final void putString(int key, String value) {
		setString(key, value);
	}

	public final void setInt(int key, int value) {
		put(key, new Integer(value));
	}

	public final void putInt(int key, int value) {
		setInt(key, value);
	}

	public final void setLong(int key, long value) {
		put(key, new Long(value));
	}

	public final void setBoolean(int key, boolean value) {
		put(key, new Boolean(value));
	}

	public final void putBoolean(int key, boolean value) {
		setBoolean(key, value);
	}

	public final void putBool(int key, boolean value) {
		setBoolean(key, value);
	}

	public final void setBytes(int key, byte[] value) {
		put(key, value);
	}

	private synchronized Object get(int key) {
		load();
		return values.get(new Integer(key));
	}

	private synchronized void put(int key, Object value) {
		load();
		// Only setString and setBytes can pass null, so only they can remove a slot.
		if (value == null) {
			values.remove(new Integer(key));
		} else {
			values.put(new Integer(key), value);
		}
		changed();
	}

	private void changed() {
		dirty = true;
		if (autoCommit) {
			commit();
		}
	}

	private synchronized void load() {
		if (values != null) {
			return;
		}
		// The table is made before reading, so if reading fails partway the values read so far
		// stay and the store is not read again until dispose().
		values = new Hashtable();
		try {
			DatabaseManager db = DatabaseManager.open(name, true);
			try {
				// An empty store gives an empty bag.
				if (RecordStoreController.getRecordCount(db) > 0) {
					DataInputStream in = new DataInputStream(new ByteArrayInputStream(db.readRecord(1)));
					for (int n = in.readInt(); n > 0; n--) {
						Integer key = new Integer(in.readInt());
						switch (in.readByte()) {
						case STRING:
							values.put(key, in.readUTF());
							break;
						case INT:
							values.put(key, new Integer(in.readInt()));
							break;
						case LONG:
							values.put(key, new Long(in.readLong()));
							break;
						case BOOLEAN:
							values.put(key, new Boolean(in.readBoolean()));
							break;
						default:
							byte[] b = new byte[in.readInt()];
							in.readFully(b);
							values.put(key, b);
						}
					}
				}
			} finally {
				db.close();
			}
		} catch (Exception e) {
			Log.error("PropertyBag " + name, e);
		}
	}

	/**
	 * Writes the values as the store's one record when they changed since the last write.
	 */
	public final synchronized void commit() {
		// Nothing to write when unchanged or never loaded.
		if (!dirty || values == null) {
			return;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// Entry order follows the Hashtable's enumeration; load does not depend on order.
			out.writeInt(values.size());
			for (Enumeration e = values.keys(); e.hasMoreElements();) {
				Integer key = (Integer) e.nextElement();
				Object o = values.get(key);
				out.writeInt(key.intValue());
				if (o instanceof String) {
					out.writeByte(STRING);
					out.writeUTF((String) o);
				} else if (o instanceof Integer) {
					out.writeByte(INT);
					out.writeInt(((Integer) o).intValue());
				} else if (o instanceof Long) {
					out.writeByte(LONG);
					out.writeLong(((Long) o).longValue());
				} else if (o instanceof Boolean) {
					out.writeByte(BOOLEAN);
					out.writeBoolean(((Boolean) o).booleanValue());
				} else {
					out.writeByte(BYTES);
					out.writeInt(((byte[]) o).length);
					out.write((byte[]) o);
				}
			}
			byte[] data = bytes.toByteArray();
			DatabaseManager db = DatabaseManager.open(name, true);
			try {
				// When the store has any record, record 1 is overwritten; otherwise the data is
				// added as a new record.
				if (RecordStoreController.getRecordCount(db) > 0) {
					db.updateRecord(1, data, 0, data.length);
				} else {
					db.addRecord(data, 0, data.length);
				}
			} finally {
				db.close();
			}
			dirty = false;
		} catch (RecordStoreException e) {
			Log.error("PropertyBag " + name, e);
		} catch (IOException e) {
			Log.error("PropertyBag " + name, e);
		}
	}
}
