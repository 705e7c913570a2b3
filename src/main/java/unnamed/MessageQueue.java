package unnamed;

import java.util.Vector;

/**
 * A first-in first-out queue of at most capacity elements, shared between threads: enqueue waits
 * while it is full, dequeue waits until it holds an element.
 */
public final class MessageQueue
{

	private final Vector items;
	private final int capacity;

	public MessageQueue(int capacity)
	{
		this.capacity = capacity;
		this.items = new Vector(capacity);
	}

	public final synchronized void enqueue(Object o) throws InterruptedException
	{
		while (items.size() >= capacity) {
			wait();
		}
		items.addElement(o);
		notifyAll();
	}

	public final synchronized Object dequeue() throws InterruptedException
	{
		while (items.size() == 0) {
			wait();
		}
		Object o = items.elementAt(0);
		items.removeElementAt(0);
		notifyAll();
		return o;
	}
}
