/*
 * Low-priority thread that pulls external service messages from the transport and dispatches them,
 * one per pass. Each pass first evicts stale fragment buffers, at most every 30 s. Fragments are
 * collected until complete and then handled like any other message. Encrypted messages go on only
 * if decryption succeeds. Dispatch holds the layer manager lock unless an app property turns it
 * off, then routes by service id. When paused or idle the thread waits up to 30 s.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 *  Dispatches messages received from the service to their handlers.
 */
public final class MessageDispatcher extends Thread {
	/**
	 * Fragmenters still collecting pieces; static, and every access synchronizes on the vector
	 * itself.
	 */
	private static final Vector queue = new Vector(5);
	private static long lastRun = 0L;
	private boolean stopped = false;
	public static Class dispatcherClass;

    public MessageDispatcher() {
    	super(loadDispatcherClass().getName());
    }
    
    /**
     * Resolves this class once through Class.forName and caches it; its name becomes the thread
     * name.
     */
    private static Class loadDispatcherClass() {
    	Class cls = dispatcherClass;
    	if (cls == null) {
    		try {
    			cls = Class.forName("unnamed.MessageDispatcher");
    		} catch (ClassNotFoundException e) {
    			throw new NoClassDefFoundError(e.getMessage());
    		}
    		dispatcherClass = cls;
    	}
    	return cls;
    }

	public final void run() {
		Thread.currentThread().setPriority(2);
		Log.log("Starting dispatcher thread", 21);

		while (!stopped && AppContext.running) {
			if (AppContext.paused) {
				synchronized (this) {
					try {
						wait(30000L);
					} catch (Exception exception) {
						;
					}
				}
				continue;
			}
			cleanupFragments(false);
			
			dispatchNext();
			Thread.yield();
		}
		Log.log("Ending dispatcher thread", 21);
	}
	
	private void dispatchNext() {
		ExtServiceMessage msg = null;
		try {
			// A null means nothing is queued, so the thread waits up to 30 s; a notify on this
			// object ends the wait early.
			if ((msg = (ExtServiceMessage)MessageTransport.nextMessage()) != null) {
				handleMessage(msg);
				return;
			}

			try {
				synchronized (this) {
					wait(30000L);
				}
			} catch (InterruptedException e) {
				Log.exception(e);
			}
		} catch (OutOfMemoryError oom) {
			//Some message could not be processed because of insufficient memory.
			//Attempt to clean fragments.
			cleanupFragments(true);
			
			//update the message to note the error.
			if (msg != null) {
				// Forced cleanup skips the 30 s throttle; then, if the failing message is known,
				// its service's conversation list shows string 1040 for 2000.
				Service svc = TransportFactory.createProperties(msg.serviceId);
				if (svc!= null && svc.conversation != null && 
					svc.conversation.list != null) {
					svc.conversation.list.showStatus(2000, StringResources.getString(1040));
				}
			}
		} catch (VirtualMachineError e) {
			ByteUtil.showNotice(e.getMessage());
		} catch (Exception e) {
			Log.error("MsgDispatcher: Exception while processing "
					+ "External Service Message.", e);
		}
	}
	private static void handleMessage(ExtServiceMessage msg) {
		try {
			if (Fragmenter.isFragmented(msg)) {
				//Msg Fragment, assemble them.
				assembleFragment(msg);
				return;
			}
			
			boolean e2e = true;
			if (msg.isEncrypted()) {
				e2e = msg.decrypt();
			}
	
	        if (e2e) {
				Log.log("Dispatch: " + msg.toString(), 21);
				KeepAliveLogic.handleAck(msg);
				dispatchWithLock(msg);
	        }
		} catch (OutOfMemoryError oom) {
			Log.log(oom.getMessage() + "\nhandleExtSvcMessage", 21);
		} catch (VirtualMachineError e) {
			ByteUtil.showNotice(e.getMessage());
		} catch (Exception e) {
			Log.exception(e);
		}
	}

	private static void dispatchWithLock(ExtServiceMessage msg) {
		boolean e = false;
		// The lock is skipped only when the app property equals Constants.enabledFlag; the same
		// flag guards unlock in finally, so lock and unlock stay paired.
		e = Constants.enabledFlag.equals(((MIDlet)AppContext.midlet).getAppProperty("umx-unprotect-dispatch-application-lock"));
		if (!e) {
			LayerManager.getLock().lock();
		}
		try {
			routeMessage(msg);
		} catch (OutOfMemoryError oom) {
			//Notify the user that the message couldn't be processed.
			if (msg != null) {
				Service svc = TransportFactory.createProperties(msg.serviceId);
				if (svc!= null && svc.conversation != null && 
					svc.conversation.list != null) {
					svc.conversation.list.showStatus(2000, StringResources.getString(1042));
				}
			}
		} finally {
			if (!e) {
				LayerManager.getLock().unlock();
			}
		}
	}

	private static int routeMessage(ExtServiceMessage msg) {
		// The payload holds a 2-byte attributes char right after the header, and service data
		// starts 2 bytes later, e.g. headerLength 21 gives offset 23.
		char attributes = ByteUtil.readChar(msg.payload, msg.headerLength);
		int positionOffset = msg.headerLength + 2;
		Service destService = null;
		switch (msg.serviceId) {
			case 0:
				if (msg.commandId == 1002) {
					SessionHandler.handleExtMessage(msg);
				} else {
					Log.log("Rcvd non-error with service Id of 0: " + msg, 21);
				}
				break;
	
			case 10:
				SessionHandler.handleExtMessage(msg);
				break;
	
			case 2:
			case 120:
			case 121:
			case 125:
			case 126:
			case 500:
			case 501:
			case 502:
			case 505:
			case 520:
				destService = TransportFactory.createProperties(msg.serviceId);
				break;
			default:
				Log.log("Unknown service Id: " + msg.serviceId, 21);
				break;
		}
	
		if (destService != null) {
			destService.onMessage(msg.commandId, msg.payload, positionOffset, attributes);
		}
		return attributes;
	}
	
	private static void assembleFragment(ExtServiceMessage msg) {
		int key = Fragmenter.getKey(msg);
		boolean finished = false;
		synchronized (queue) {
			// Scans from the newest fragmenter backwards for the same key; if none matches, index
			// ends at -1 and a new collection starts.
			int index = queue.size() - 1;
			while (index > -1) {
				Fragmenter f = (Fragmenter) queue.elementAt(index);
				if (key != f.key()) {
					--index;
					continue;
				}

				// Add fragment.
				if ((finished = f.receiveFragment(msg)) == true) {
					// complete
					msg.payload = f.buffer;
					// The length excludes the 9-byte gateway header; the assembled message is then
					// passed back to handleMessage outside the queue lock.
					msg.length = msg.payload.length - GatewayMessage.getHeaderSize();
					msg.headerLength -= 12;
					queue.removeElementAt(index);
					Log.log("Finished fragmented message: " + f.key(), 21);
				}
				break;
			}
			if (index == -1) {
				// start collecting fragments
				Fragmenter f = new Fragmenter(msg);
				Log.log("Started new fragmented message: " + f.key(), 21);
				f.receiveFragment(msg);
				queue.addElement(f);
			}
		}
		if (finished) {
			// process it
			handleMessage(msg);
		}
	}

	private void cleanupFragments(boolean stat) {
		long timer = System.currentTimeMillis();
		// Runs at most every 30 s unless forced. Fragmenters untouched for over 90 s are removed,
		// walking backwards so each removal leaves unvisited indexes unchanged.
		if (stat || lastRun + 30000L <= timer) {
			lastRun = timer;

			try {
				synchronized (queue) {
					int e = queue.size();
					long lastEvict = timer - 90000L;
					for (int i = e - 1; i >= 0; --i) {
						Fragmenter f = (Fragmenter) queue.elementAt(i);
						if (f.lastTouched < lastEvict) {
							queue.removeElementAt(i);
						}
					}
				}
			} catch (Throwable ignore) {
				;
			}
		}
	}
}
