package unnamed;

/**
 * Many readers or one writer. The writer may also read and write again while it holds the lock;
 * a reader waits while another thread writes.
 */
public final class ReadWriteLock
{

	private final String name;
	private int readers;
	private Thread writer;
	private int writes;

	public ReadWriteLock(String name)
	{
		this.name = name;
	}

	public final synchronized void acquireRead()
	{
		while (writer != null && writer != Thread.currentThread()) {
			pause();
		}
		readers++;
	}

	public final synchronized void releaseRead()
	{
		if (readers > 0 && --readers == 0) {
			notifyAll();
		}
	}

	public final synchronized void acquireWrite()
	{
		Thread me = Thread.currentThread();
		while ((writer != null && writer != me) || (writer == null && readers > 0)) {
			pause();
		}
		writer = me;
		writes++;
	}

	public final synchronized void releaseWrite()
	{
		if (writer == Thread.currentThread() && --writes == 0) {
			writer = null;
			notifyAll();
		}
	}

	private void pause()
	{
		try {
			wait();
		} catch (InterruptedException e) {
			Log.error(name, e);
		}
	}
}
