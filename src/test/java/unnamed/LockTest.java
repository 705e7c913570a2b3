/*
 * Checks that Lock lets its holder take it twice and that another thread waits until every hold is
 * released.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LockTest {

	private volatile boolean taken;

	@Test(timeout = 5000)
	public void holderMayTakeItAgainAndOthersWaitForTheLastUnlock() throws Exception {
		final Lock lock = new Lock("test");
		lock.lock();
		lock.acquire();
		Thread other = new Thread() {
			public void run() {
				lock.lock();
				taken = true;
				lock.unlock();
			}
		};
		other.start();
		lock.release();
		// One of the two holds remains, so the other thread is still blocked through the 200 ms
		// join.
		other.join(200L);
		assertFalse(taken);
		lock.unlock();
		other.join();
		assertTrue(taken);
	}
}
