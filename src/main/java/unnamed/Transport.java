/*
 * Base for message transports that keep a send queue and a receive queue as Vectors. Each queue is
 * guarded by its own static Lock, shared by all instances, and subclasses supply resetConnection.
 */
package unnamed;

import java.util.Vector;

/**
 * A Transport provides a mechanism to send and receive messages.
 */
public abstract class Transport {
  public static final Lock sendQueueLock = new Lock("Transport.m_sendQueueLock");
  public static final Lock recvQueueLock = new Lock("Transport.m_recvQueueLock");
  public volatile long timeoutMillis = 300000L;
  public volatile long lastActivityTime = 0;
  public volatile long lastReceiveTime = 0;
  public Vector sendQueue;
  public Vector recvQueue;

  static {
    new Lock("Transport.m_retryQueueLock");
    new Lock("Transport.m_recentLock");
  }

  public Transport() {
    new Object();
    sendQueue = new Vector();
    recvQueue = new Vector();
  }

  public abstract void resetConnection();

  /**
   * Clears the receive queue, then the send queue, holding only one lock at a time.
   */
  public final void emptyQueues() {
    recvQueueLock.lock();
    recvQueue.removeAllElements();
    recvQueueLock.unlock();
    sendQueueLock.lock();
    sendQueue.removeAllElements();
    sendQueueLock.unlock();
  }

  /**
   * Empties the queues before resetConnection, then stops keep-alive polling; a failure in any
   * step is logged rather than thrown and skips the remaining steps.
   */
  public synchronized void reset() {
    try {
      Log.log("Transport calling emptyQueuesPacket.", 21);
      emptyQueues();
      Log.log("emptyQueuesPacket complete.", 21);
      resetConnection();
      Log.debug("Transport.reset calling KeepAliveLogic.stopPolling();");
      KeepAliveLogic.stopPolling();
    } catch (Exception e) {
      Log.error("Transport.reset", e);
    }
  }
}
