package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * Rules the gateway transport rests on: fragments are put together in any order, a packet sent
 * between a reset and the next connect is queued, and cookies of the gateway's replies go back
 * only where they belong.
 */
public class TransportRulesTest {

	@Test
	public void fragmentsReassembleInAnyOrderAndIgnoreRepeats() {
		ExtServiceMessage msg = new ExtServiceMessage(121, 4011);
		StringBuffer text = new StringBuffer();
		while (text.length() < 2500) {
			text.append("tx=").append(text.length()).append('\u0001');
		}
		msg.payloadText = text.toString();
		msg.payload = msg.serialize();
		ExtServiceMessage[] parts = Fragmenter.split(msg);
		assertEquals(3, parts.length);
		Fragmenter whole = new Fragmenter(parts[2]);
		assertFalse(whole.receiveFragment(parts[2]));
		assertFalse(whole.receiveFragment(parts[0]));
		assertFalse(whole.receiveFragment(parts[0]));
		assertTrue(whole.receiveFragment(parts[1]));
		assertArrayEquals(msg.payload, whole.buffer);
	}

	@Test
	public void aPacketSentAfterAResetIsQueued() {
		HttpTransport transport = new HttpTransport();
		transport.reset();
		transport.enqueue(new GatewayMessage((byte) 9));
		assertEquals(1, transport.sendQueue.size());
	}

	@Test
	public void compatibilityCookiesMatchDomainPathAndSecurity() throws Exception {
		CookiePolicy policy = PolicyFactory.getPolicy("compatibility");
		HttpCookie[] c = policy.parse("gw.example.com", 80, "/mix/cmd", false,
				"sid=abc; Path=/mix; Expires=Wed, 30-Jul-2031 13:14:50 GMT, lb=2; Domain=.example.com; secure");
		assertEquals(2, c.length);
		assertTrue(policy.match("gw.example.com", 80, "/mix/cmt", false, c[0]));
		assertFalse(policy.match("gw.example.com", 80, "/updatecheck", false, c[0]));
		assertFalse(policy.match("other.example.com", 80, "/mix/cmt", false, c[0]));
		assertFalse(policy.match("cmt.example.com", 80, "/mix/cmt", false, c[1]));
		assertTrue(policy.match("cmt.example.com", 80, "/mix/cmt", true, c[1]));
		Vector both = new Vector();
		both.addElement(c[0]);
		both.addElement(c[1]);
		assertEquals("sid=abc; lb=2", policy.formatCookies(both));
		assertFalse(c[0].isExpired());
		assertTrue(policy.parse("gw.example.com", 80, "/", false, "old=1; expires=Wed, 30-Jul-2003 13:14:50 GMT")[0]
				.isExpired());
	}
}
