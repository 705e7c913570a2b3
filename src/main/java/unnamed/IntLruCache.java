package unnamed;

import java.util.Vector;

/** <p> An integer-key, object-value LRU cache.
 */
public final class IntLruCache {
	/**
	 * index and values are parallel lists; position 0 holds the most recently used key.
	 */
	public int capacity = 0;
	private IntVector index = null;
	private Vector values = null;
	
	public IntLruCache (int capacity) {
		this.capacity = capacity;
		capacity += 1;
		// Sized one past capacity because put inserts the new entry before dropping the oldest.
		index = new IntVector(capacity, capacity, false);
		values = new Vector(capacity);
	}

	/** <p>Returns the cached object for the given key, or null.
	 * The key is moved to the head of the LRU list.
	 */
	public final Object get(int key) {
		Object o = null;
		int pos, l = index.size;
		for (pos = 0; pos < l; pos++) {
			if (index.elementAt(pos) == key) {
				o = values.elementAt(pos);
				if (pos != 0) {
					index.removeElementAt(pos);
					values.removeElementAt(pos);					
					index.insertElementAt(key, 0);
					values.insertElementAt(o, 0);
				}
			}
		}
		return o;
	}

	/** <p>Cache an object at the given key.
	 * The key is moved to the head of the LRU list.
	 */
	public final void put(int key, Object value) {
		int pos, l;
		// A key already at the head only needs its value replaced.
		if ((l = index.size) > 0 && key == index.elementAt(0)) {
			values.setElementAt(value, 0);
			return;
		}
		// Drop an older entry for the same key
		for (pos = 1; pos < l; pos++) {
			if( index.elementAt(pos) == key) {
				index.removeElementAt(pos);
				values.removeElementAt(pos);
				break;
			}
		}
		// Bring the youngest to front
		index.insertElementAt(key, 0);
		values.insertElementAt(value, 0);
		// Pick off the oldest if need be
		if ((l = index.size) > capacity) {
			index.removeElementAt(--l);
			values.removeElementAt(l);
		}
	}

	/** <p>Removes all the values from cache.
	 */
	public final void clear() {
		index.removeAllElements();
		values.removeAllElements();
	}

    /** <p>Grows the size of this by the given number of elements.
     */
	public final void grow(int byElements) {
		// Appends byElements placeholder entries, key 0 with a null value, that count in size();
		// zero or negative throws.
		if (byElements > 0) {
			for (int i = 0; i < byElements; i++) {
				index.addElement(0);
			}
			values.setSize(values.size() + byElements);
			capacity += byElements;
		} else {
			throw new IllegalArgumentException("growSize must be > 0");
		}
	}
	
	/**
	 * Removes an object from the cache.
	 */
	public final void remove(int key) {
		int l;
		for (int pos = 0; pos < (l = index.size); pos++) {
			if (index.elementAt(pos) == key) {
				index.removeElementAt(pos);
				values.removeElementAt(pos);
				return;
			}
		}
	}
	
	/**
	 * Retrieves the number of entries in the cache.
	 */
	public final int size() {
		return index.size;
	}
	
	/**
	 * Retrieves if the given object is present in the cache.
	 */
	public final boolean contains(Object value) {
		// Matches by equals() in a linear scan.
		return values.contains(value);
	}
	
	/**
	 * Retrieves if the given key is present in the cache.
	 */
	public final boolean containsKey(int key) {
		return index.contains(key);
	}
}
