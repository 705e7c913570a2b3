package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps at most capacity key/value pairs; when a new key would exceed it, the pair used least
 * recently is dropped. get and put count as use.
 */
public final class EntryCache
{

	private final int capacity;
	private final Hashtable entries;
	// Keys, least recently used first.
	private final Vector order;

	public EntryCache(int capacity)
	{
		this.capacity = capacity;
		this.entries = new Hashtable(capacity);
		this.order = new Vector(capacity);
	}

	public final synchronized Object get(Object key)
	{
		Object value = entries.get(key);
		if (value != null) {
			touch(key);
		}
		return value;
	}

	public final synchronized void put(Object key, Object value)
	{
		if (entries.put(key, value) == null && order.size() >= capacity) {
			entries.remove(order.elementAt(0));
			order.removeElementAt(0);
		}
		touch(key);
	}

	public final synchronized void remove(Object key)
	{
		entries.remove(key);
		order.removeElement(key);
	}

	public final synchronized void clear()
	{
		entries.clear();
		order.removeAllElements();
	}

	private void touch(Object key)
	{
		order.removeElement(key);
		order.addElement(key);
	}
}
