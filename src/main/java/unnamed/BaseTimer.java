package unnamed;

import java.util.Vector;

/**
 * The app timer: runs Runnables on its own thread after a delay, once or again and again. A
 * Runnable has at most one run pending; scheduling it again replaces that run. Nothing runs
 * before start.
 */
public final class BaseTimer implements Runnable
{

	// Every timer that has been started, for terminate.
	private static final Vector timers = new Vector();
	// How long a started timer's thread waits with nothing to run before it ends; 0 = for ever.
	// The next schedule starts a new thread.
	private static long idleTimeout = 0L;

	private final Vector tasks = new Vector();
	private final Vector times = new Vector();
	private final Vector periods = new Vector();
	private Thread thread;
	private boolean started;
	private boolean terminated;

	public BaseTimer()
	{
	}

	public static final void setIdleTimeout(long ms)
	{
		idleTimeout = ms;
	}

	// Cancels every pending run of every timer and ends their threads.
	public static final void terminate()
	{
		synchronized (timers) {
			for (int i = 0; i < timers.size(); i++) {
				BaseTimer t = (BaseTimer) timers.elementAt(i);
				synchronized (t) {
					t.terminated = true;
					t.tasks.removeAllElements();
					t.times.removeAllElements();
					t.periods.removeAllElements();
					t.notifyAll();
				}
			}
			timers.removeAllElements();
		}
	}

	public final synchronized void start()
	{
		if (started) {
			return;
		}
		started = true;
		synchronized (timers) {
			timers.addElement(this);
		}
		wake();
	}

	// Runs task once after delay ms.
	public final void schedule(Runnable task, long delay)
	{
		schedule(task, delay, 0L);
	}

	// Runs task after delay ms, then every period ms (period 0: once) until it is cancelled.
	public final synchronized void schedule(Runnable task, long delay, long period)
	{
		if (terminated) {
			return;
		}
		remove(task);
		tasks.addElement(task);
		times.addElement(new Long(System.currentTimeMillis() + delay));
		periods.addElement(new Long(period));
		wake();
	}

	// Drops the pending run of task; a run already under way finishes.
	public final synchronized void cancel(Runnable task)
	{
		remove(task);
		notifyAll();
	}

	public final void run()
	{
		while (true) {
			Runnable task = null;
			synchronized (this) {
				if (terminated || thread != Thread.currentThread()) {
					return;
				}
				int next = -1;
				long due = 0L;
				for (int i = 0; i < tasks.size(); i++) {
					long t = ((Long) times.elementAt(i)).longValue();
					if (next < 0 || t < due) {
						next = i;
						due = t;
					}
				}
				long now = System.currentTimeMillis();
				try {
					if (next < 0) {
						wait(idleTimeout);
						if (idleTimeout > 0L && tasks.size() == 0
								&& System.currentTimeMillis() - now >= idleTimeout) {
							thread = null;
							return;
						}
						continue;
					}
					if (due > now) {
						wait(due - now);
						continue;
					}
				} catch (InterruptedException e) {
					continue;
				}
				task = (Runnable) tasks.elementAt(next);
				long period = ((Long) periods.elementAt(next)).longValue();
				if (period > 0L) {
					times.setElementAt(new Long(now + period), next);
				} else {
					tasks.removeElementAt(next);
					times.removeElementAt(next);
					periods.removeElementAt(next);
				}
			}
			try {
				task.run();
			} catch (Throwable e) {
				Log.debug("BaseTimer task failed: " + e);
			}
		}
	}

	private void remove(Runnable task)
	{
		int i = tasks.indexOf(task);
		if (i >= 0) {
			tasks.removeElementAt(i);
			times.removeElementAt(i);
			periods.removeElementAt(i);
		}
	}

	// Starts the thread of a started timer if it has none, else wakes it to look at the tasks again.
	private void wake()
	{
		if (!started || terminated) {
			return;
		}
		if (thread == null) {
			thread = new Thread(this, "BaseTimer");
			thread.start();
		} else {
			notifyAll();
		}
	}
}
