package unnamed;

/**
 * Lets threads wait until countDown has been called as often as the count given.
 */
public final class Latch
{

	private int count;

	public Latch(int count)
	{
		this.count = count;
	}

	public final synchronized void countDown()
	{
		if (count > 0 && --count == 0) {
			notifyAll();
		}
	}

	public final synchronized void await() throws InterruptedException
	{
		while (count > 0) {
			wait();
		}
	}
}
