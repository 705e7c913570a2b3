/*
 * Passes each RecordEnumeration call to the wrapped enumeration while holding the DatabaseManager
 * handle it was given. Every call except isKeptUpdated takes the handle with acquire before the
 * call and gives it back with release in a finally block, so the handle is released even when the
 * call throws, such as an InvalidRecordIDException when no records are left.
 */
package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStoreException;

/**
 * A RecordEnumeration whose calls hold the store's handle, like the record calls of
 * RecordStoreController.
 */
public final class RecordEnumerationWrapper implements RecordEnumeration {
	private final RecordEnumeration enumeration;
	/**
	 * Shared with the store's other users; this wrapper only acquires and releases it and never
	 * closes it.
	 */
	private final DatabaseManager handle;

	public RecordEnumerationWrapper(RecordEnumeration enumeration, DatabaseManager handle) {
		this.enumeration = enumeration;
		this.handle = handle;
	}

	public int numRecords() {
		handle.acquire();
		try {
			return enumeration.numRecords();
		} finally {
			handle.release();
		}
	}

	public byte[] nextRecord() throws RecordStoreException {
		handle.acquire();
		try {
			return enumeration.nextRecord();
		} finally {
			handle.release();
		}
	}

	public int nextRecordId() throws InvalidRecordIDException {
		handle.acquire();
		try {
			return enumeration.nextRecordId();
		} finally {
			handle.release();
		}
	}

	public byte[] previousRecord() throws RecordStoreException {
		handle.acquire();
		try {
			return enumeration.previousRecord();
		} finally {
			handle.release();
		}
	}

	public int previousRecordId() throws InvalidRecordIDException {
		handle.acquire();
		try {
			return enumeration.previousRecordId();
		} finally {
			handle.release();
		}
	}

	public boolean hasNextElement() {
		handle.acquire();
		try {
			return enumeration.hasNextElement();
		} finally {
			handle.release();
		}
	}

	public boolean hasPreviousElement() {
		handle.acquire();
		try {
			return enumeration.hasPreviousElement();
		} finally {
			handle.release();
		}
	}

	public void reset() {
		handle.acquire();
		try {
			enumeration.reset();
		} finally {
			handle.release();
		}
	}

	public void rebuild() {
		handle.acquire();
		try {
			enumeration.rebuild();
		} finally {
			handle.release();
		}
	}

	public void keepUpdated(boolean keepUpdated) {
		handle.acquire();
		try {
			enumeration.keepUpdated(keepUpdated);
		} finally {
			handle.release();
		}
	}

	/**
	 * Returns the flag without taking the handle.
	 */
	public boolean isKeptUpdated() {
		return enumeration.isKeptUpdated();
	}

	/**
	 * destroy also runs under the handle; the enumeration must not be used after it.
	 */
	public void destroy() {
		handle.acquire();
		try {
			enumeration.destroy();
		} finally {
			handle.release();
		}
	}
}
