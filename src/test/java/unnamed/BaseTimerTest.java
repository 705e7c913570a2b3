/*
 * Checks BaseTimer with real sleeps and a synchronized run counter: a one-shot task, a repeating
 * task stopped by cancel, and the same Runnable scheduled twice. Each test starts the timer before
 * it schedules anything.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BaseTimerTest {

	private final BaseTimer timer = new BaseTimer();

	/**
	 * run is called on the timer's thread while the test thread reads the count, so both methods
	 * lock the counter.
	 */
	private static final class Counter implements Runnable {
		int runs;

		public synchronized void run() {
			runs++;
		}

		synchronized int runs() {
			return runs;
		}
	}

	@Test
	public void oneShotRunsOnceAfterItsDelay() throws Exception {
		Counter c = new Counter();
		timer.start();
		timer.schedule(c, 150L);
		Thread.sleep(50L);
		assertEquals(0, c.runs());
		// 50 + 300 = 350 ms have passed, which is 200 ms past the 150 ms delay, and there must
		// still be exactly one run.
		Thread.sleep(300L);
		assertEquals(1, c.runs());
	}

	@Test
	public void repeatingTaskRunsUntilCancelled() throws Exception {
		Counter c = new Counter();
		timer.start();
		timer.schedule(c, 20L, 20L);
		Thread.sleep(300L);
		timer.cancel(c);
		int runs = c.runs();
		// A 20 ms period over about 300 ms leaves room for up to about 15 runs, but only 3 are
		// required, so a slow scheduler still passes.
		assertEquals(true, runs >= 3);
		Thread.sleep(100L);
		// The count taken right after cancel must not grow during another 100 ms, which is five
		// more periods.
		assertEquals(runs, c.runs());
	}

	@Test
	public void schedulingAgainReplacesThePendingRun() throws Exception {
		Counter c = new Counter();
		timer.start();
		timer.schedule(c, 100L);
		timer.schedule(c, 150L);
		Thread.sleep(400L);
		// One run in 400 ms shows that the second schedule replaced the pending 100 ms run rather
		// than adding another.
		assertEquals(1, c.runs());
	}
}
