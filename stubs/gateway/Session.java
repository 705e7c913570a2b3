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
	/** Per service: the user name given in the last service connect. */
	public final Map<Integer, String> users = new HashMap<Integer, String>();
	/** Free slots for service sides (keyed as they like). */
	public final Map<String, Object> attributes = new HashMap<String, Object>();

	final GatewayServer server;
	private final List<byte[]> pending = new ArrayList<byte[]>();
	private volatile boolean open = true;
	private int seq = 1;

	Session(GatewayServer server, int id) {
		this.server = server;
		this.id = id;
	}

	public boolean isOpen() {
		return open;
	}

	/** Queues one type-89 packet (service, command, key=value body) for the client's comet poll. */
	public void send(int service, int command, String body) {
		synchronized (pending) {
			pending.add(Codec.packet(seq++, service, command, body, null));
			pending.notifyAll();
		}
	}

	/** Queues a packet whose body is given as raw text bytes, cut into fragments when long. */
	void sendFragmented(int service, int command, String body) {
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
			while (pending.isEmpty() && open) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					break;
				}
				pending.wait(left);
			}
			List<byte[]> out = new ArrayList<byte[]>(pending);
			pending.clear();
			return out;
		}
	}

	/** Releases a pending poll (GET /mix/flush). */
	void wake() {
		synchronized (pending) {
			pending.notifyAll();
		}
	}

	void close() {
		open = false;
		wake();
	}
}
