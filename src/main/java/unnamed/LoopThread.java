package unnamed;

public abstract class LoopThread {
    /**
     * This method will be repeatedly executed as long as the thread is running and isn't stopping.
     * 
     * @throws InterruptedException
     * @throws Exception   
     */
    public abstract void process() throws InterruptedException, Exception;
    
    /**
     * This method is called once, right before the thread is stopped.
     * 
     * @throws InterruptedException
     * @throws Exception
     */
    public void beforeStop() throws InterruptedException, Exception {
    	// does nothing by default
	}	
    
    /**
     * This method is called once, after the thread is stopped.
     */
    public void afterStop() throws InterruptedException, Exception {
    	// does nothing by default
	}

	/**
	 * If the process loop is stopping.
	 */
	public volatile boolean stopping = false;
	
	/**
	 * Not updated atomically. Used only to number threads in log output.
	 */
	public volatile static int threadCount = 0;
	
	private int threadIndex;

	private Thread thread;

	private final String name;
	
	private Latch waitLock = new Latch(1);
	
	public LoopThread(String name) {
		this.name = name;
	}
	
	/**
	 * Calling this again while a thread exists only logs. The instance can be restarted after stop
	 * has cleared thread.
	 */
	public final void start() {
		if (thread != null) {
			Log.debug(name + " is already running");
			return;
		}

        threadIndex = threadCount++;
		
		Log.debug("Starting " + threadIndex + name);

		thread = new Thread(new Runnable() {
			public void run() {
				while (!stopping) {
					try {
						process();
					} catch (InterruptedException e) {
						// An interrupt ends the loop. Any other exception is logged and the loop
						// keeps running.
						break;
					} catch (Exception e) {
						Log.error(name + " threw an exception in process", e);
						e.printStackTrace();
					}
				}
				// Released only after the loop exits. stopThread waits on it.
				waitLock.countDown();
			}
		}, name);

		thread.start();
	}
    	
	/**
	 * Stop the process loop asynchronously.
	 */
    public final void stopAsync(){
    	final Thread t = new Thread() {
    		public void run() {
    			try {
    				LoopThread.this.stop();
    			} catch (InterruptedException e) {
    			}
    		}
    	};
    	t.start();
    }

	/**
	 * Stop the process loop.
	 * 
	 * @throws InterruptedException
	 */
	public final void stop() throws InterruptedException {
		stopThread(false);
	}

	/**
	 * Stop the process loop.
	 * 
	 * @param interrupt
	 *        indicates whether this thread should be interrupted. If it's not
	 *        interrupted, it may not stop until service responds
	 * @throws InterruptedException
	 */
	public final void stopThread(final boolean interrupt)
			throws InterruptedException {
		// Waiting on the latch from the loop thread itself would block forever, so the stop is
		// handed to a helper thread.
		if (thread == Thread.currentThread()) {
			new Thread(new Runnable() {
				public void run() {
					try {
						stopThread(interrupt);
					} catch (InterruptedException e) {
					}
				}
			}).start();
			return;
		}

		// A stop already in progress is not repeated.
		if (stopping) {
			return;
		}

		try {
			Log.debug("Stopping " + name);

			stopping = true;

			try {
				beforeStop();
			} catch (Exception e) {
				// ignored
			}
			if (thread != null) {
				if (interrupt) {
					// Without an interrupt, the wait lasts until the current process call returns.
					thread.interrupt();
				}

				// wait for the process loop to complete
				waitLock.await();
			}

			Log.debug("Stopped " + threadIndex + name);

			try {
				afterStop();
			} catch (Exception e) {
				// ignored
			}
		} finally {

			// Reset, together with a fresh latch, so that start can run the loop again.
			thread = null;

			stopping = false;

			waitLock = new Latch(1);
		}
	}
	
	/**
	 * Indicates whether this loop thread has a running thread.
	 * @return <code>true</code>, if this loop thread is running; <code>false</code>, otherwise.
	 */
	public final boolean isRunning(){
		return (this.thread != null);
	}
}
