package unnamed;

/**
 * A re-entrant mutex: the thread that holds it may take it again and must give it back as often.
 * lock/unlock and acquire/release are the same operations.
 */
public final class Lock
{

	private final String name;
	private Thread owner;
	private int count;

	public Lock(String name)
	{
		this.name = name;
	}

	public final synchronized void lock()
	{
		Thread me = Thread.currentThread();
		while (owner != null && owner != me) {
			try {
				wait();
			} catch (InterruptedException e) {
				Log.error(name, e);
			}
		}
		owner = me;
		count++;
	}

	// Only the holder gives the lock back; the last unlock frees it for the waiting threads.
	public final synchronized void unlock()
	{
		if (owner != Thread.currentThread()) {
			return;
		}
		if (--count == 0) {
			owner = null;
			notifyAll();
		}
	}

	public final void acquire()
	{
		lock();
	}

	public final void release()
	{
		unlock();
	}
}
