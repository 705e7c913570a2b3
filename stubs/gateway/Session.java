/*
 * One gateway session of the gateway stand-in (stands in for the operator's gateway server;
 * see GatewayServer and the hook described in ServiceSide).
 */
package gateway;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Session {

	/** HTTP session id handed out in X-MixSessionID. */
	public final int id;
	/** Gateway user id (u= of 10/2000, the provisioned identity). */
	public volatile String userId;
	/** Client session stamp cs= of the last 10/2000 (or bundled 10/2002). */
	public volatile long cs;
	/** Session key handed out in 10/2001 (null before). */
	public volatile byte[] sessionKey;
	/** Free slots for service sides (keyed as they like). */
	public final Map<String, Object> attributes = new HashMap<String, Object>();
	/** [service id, user, password] of each service connect read from a 10/2002. */
	public final List<String[]> connects = new ArrayList<String[]>();

	private final List<byte[]> pending = new ArrayList<byte[]>();
	private volatile boolean open = true;
	private int seq = 1;
	private boolean flushed;

	Session(int id) {
		this.id = id;
	}

	/**
	 * Queues one type-89 packet (service, command, key=value body) for the client's comet poll;
	 * a body over 1024 bytes goes as fragments.
	 */
	public void send(int service, int command, String body) {
		synchronized (pending) {
			for (byte[] p : Codec.fragments(seq, service, command, body)) {
				pending.add(p);
				seq++;
			}
			pending.notifyAll();
		}
	}

	/** Waits up to ms for packets and takes them all (empty when none came). */
	List<byte[]> take(long ms) throws InterruptedException {
		synchronized (pending) {
			long end = System.currentTimeMillis() + ms;
			while (pending.isEmpty() && open && !flushed) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					break;
				}
				pending.wait(left);
			}
			flushed = false;
			List<byte[]> out = new ArrayList<byte[]>(pending);
			pending.clear();
			return out;
		}
	}

	/** Releases a pending poll (GET /mix/flush). */
	void wake() {
		synchronized (pending) {
			flushed = true;
			pending.notifyAll();
		}
	}

	/** Queues a bare packet (e.g. the ACK of a keep-alive). */
	void sendControl(int type, int ackSeq) {
		synchronized (pending) {
			pending.add(Codec.control(ackSeq, type));
			pending.notifyAll();
		}
	}

	void close() {
		open = false;
		wake();
	}
}
