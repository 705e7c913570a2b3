/*
 * MessageQueue blocks both ways: a dequeue on an empty queue waits until another thread enqueues,
 * and items come out in the order they went in. An enqueue into a full queue waits until a dequeue
 * frees a place. Each test has a 5 s timeout, so a waiter that is never woken fails the test
 * instead of hanging it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MessageQueueTest {

	@Test(timeout = 5000)
	public void dequeueWaitsForAnElementAndKeepsTheOrder() throws Exception {
		final MessageQueue q = new MessageQueue(40);
		new Thread() {
			public void run() {
				try {
					Thread.sleep(200L);
					q.enqueue("a");
					q.enqueue("b");
				} catch (InterruptedException e) {
				}
			}
		}.start();
		long t0 = System.currentTimeMillis();
		assertEquals("a", q.dequeue());
		// The producer sleeps 200 ms before its first enqueue, so a dequeue that really waited
		// takes at least that long; 150 ms leaves room for timer coarseness.
		assertTrue(System.currentTimeMillis() - t0 >= 150L);
		assertEquals("b", q.dequeue());
	}

	@Test(timeout = 5000)
	public void enqueueWaitsWhileFull() throws Exception {
		final MessageQueue q = new MessageQueue(1);
		q.enqueue("a");
		Thread producer = new Thread() {
			public void run() {
				try {
					q.enqueue("b");
				} catch (InterruptedException e) {
				}
			}
		};
		producer.start();
		// Capacity 1 is already taken by "a", so the producer must still be blocked in enqueue
		// when the 200 ms join gives up.
		producer.join(200L);
		assertTrue(producer.isAlive());
		assertEquals("a", q.dequeue());
		producer.join();
		assertEquals("b", q.dequeue());
	}
}
