/*
 * Runs the phone's gateway session against Phone.gateway. The gateway records what it receives as
 * events, which the tests wait for with awaitEvent, and session() finds its record of a session by
 * the phone's current session id. startPhone starts the phone once, sets short keep-alive timings
 * and keeps the common settings that the tests read and change. The tests depend on name order: a
 * provisions and opens the session, b signs the IM account in on it, c needs that IM connection,
 * and d ends the session from the gateway. Later tests sign in again through signIn or
 * startSecureSession.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import gateway.Session;

/**
 * The gateway session (service 10) of the MIDlet against the gateway stand-in, through
 * SessionHandler and the HTTP transport as the program joins them. The tests run in name order
 * on one phone.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GatewaySessionTest {
	static final String ALICE = "alice@example.com";

	static UmxSettings settings;

	@BeforeClass
	public static void startPhone() throws Exception {
		Phone.start();
		// The e_noAck test's comment ties the first argument to the poll period and the last to
		// the gateway's idle limit (dto). Here they are small, so a keep-alive appears well within
		// the 20 s waits.
		Phone.gateway.setKeepAlive(1, 30, 1, 1, 0);
		settings = TransportFactory.getCommonProperties();
	}

	/** The stand-in's side of the phone's current gateway session. */
	static Session session() {
		// Returns null until the gateway has a session under the phone's current id.
		return Phone.gateway.session(MessageTransport.getSessionId());
	}

	static void signIn() throws Exception {
		SessionHandler.startSecureSession(false);
		// isServiceUp alone is not enough; the gateway's record of the new session must exist too.
		Phone.await("gateway session up", () -> SessionHandler.isServiceUp() && session() != null);
	}

	@Test
	public void a_firstSignInProvisionsOpensTheSessionAndKeepsItAlive() throws Exception {
		// No user id is stored yet, so this sign-in must go through provisioning.
		assertTrue(StringUtil.isEmpty(settings.getUserId()));
		SessionHandler.startSecureSession(false);
		// The events are expected in this order: the update check with version 1.0.0 and upgrade
		// mode none, then provision, then 2001.
		assertEquals("updatecheck 1.0.0 none", Phone.gateway.awaitEvent("updatecheck", 20000));
		assertNotNull(Phone.gateway.awaitEvent("provision", 20000));
		assertNotNull(Phone.gateway.awaitEvent("2001", 20000));
		Phone.await("gateway session up", SessionHandler::isServiceUp);
		Session s = session();
		assertEquals(settings.getUserId(), s.userId);
		// The gateway, SessionHandler and the saved settings must all hold the same session key.
		assertArrayEquals(s.sessionKey, SessionHandler.getSessionKey());
		assertArrayEquals(s.sessionKey, settings.getSavedSessionKey());
		// The gateway marks itself up before it marks the allowed services.
		Phone.await("IM service allowed", () -> ServiceTimers.isState7(121, true));
		// The keep-alive must name this session's id.
		assertEquals("keepalive " + s.id, Phone.gateway.awaitEvent("keepalive", 20000));
	}

	@Test
	public void b_serviceConnectCarriesTheImAccountEncrypted() throws Exception {
		ImPeer.login(ALICE, "alicepw");
		assertNotNull(Phone.gateway.awaitEvent("2002", 20000));
		List<String[]> connects = session().connects;
		// The last connect the gateway recorded holds service 121 with alice's account and
		// password, as the gateway reads them.
		assertArrayEquals(new String[] { "121", ALICE, "alicepw" }, connects.get(connects.size() - 1));
	}

	@Test
	public void c_longBodyCrossesAsFragmentsBothWays() throws Exception {
		Phone.await("IM signed in", () -> ImPeer.service().isConnected());
		StringBuilder b = new StringBuilder();
		// Builds at least 3000 characters, tagging each piece with the length so far, so that a
		// lost or misordered fragment changes the text.
		while (b.length() < 3000) {
			b.append("a long line of text ").append(b.length()).append(' ');
		}
		String text = b.toString();
		Phone.ui(() -> ImPeer.send(ALICE, text));
		// The gateway must report a reassembled 121/4011 body from the phone. The phone's history
		// must then hold the relayed text whole.
		assertTrue(Phone.gateway.awaitEvent("reassembled 121/4011", 20000) != null);
		Phone.await("the relayed text arrives whole", () -> ImPeer.history(ALICE).contains(text));
	}

	@Test
	public void d_serverOrderedSignOutIsAnsweredWithTheSignOut() throws Exception {
		Session s = session();
		Phone.gateway.signOut(s);
		// billing unpaid: the session is held (dn=true) rather than ended
		assertEquals("2004 " + s.id + " dn=true", Phone.gateway.awaitEvent("2004", 20000));
		// After the 2004 answer, the phone's service goes down.
		Phone.await("gateway session closed", () -> !SessionHandler.isServiceUp());
	}

	@Test
	public void e_expiredSessionErrorSignsInAgain() throws Exception {
		signIn();
		// Keeps the old id so the wait can tell when a new session is up.
		int old = MessageTransport.getSessionId();
		Phone.gateway.expireSessions();
		// The phone's next request gets 1002 marked retry, which leads to a fresh 2000 sign-in
		// under a different session id.
		assertEquals("1002 " + old + " retry", Phone.gateway.awaitEvent("1002", 20000));
		assertNotNull(Phone.gateway.awaitEvent("2000", 20000));
		Phone.await("signed in again", () -> SessionHandler.isServiceUp() && MessageTransport.getSessionId() != old);
	}

	@Test
	public void e_noAckKeepAliveGoesOutBeforeTheGatewaysIdleLimit() throws Exception {
		// polls every 30 s; the gateway's idle limit (dto) is 4 s
		Phone.gateway.setKeepAlive(30, 300, 30, 5, 4);
		// By full name, this test runs after e_expiredSessionErrorSignsInAgain, so a session is up
		// to expire here.
		int old = MessageTransport.getSessionId();
		Phone.gateway.expireSessions();
		Phone.await("signed in again", () -> SessionHandler.isServiceUp() && MessageTransport.getSessionId() != old);
		// Expected within 20 s, which is less than one 30 s poll period, so the keep-alive is
		// timed against the 4 s idle limit, not the poll.
		assertNotNull(Phone.gateway.awaitEvent("keepalive-noack", 20000));
		// Restores the startup timings, so later tests see keep-alives quickly.
		Phone.gateway.setKeepAlive(1, 30, 1, 1, 0);
	}

	@Test
	public void f_signOutSendsTheDisconnect() throws Exception {
		Session s = session();
		SessionHandler.logout(true, false, false);
		// A sign-out by the user sends 2004 with dn=false, unlike the gateway-ordered case in d,
		// which sends dn=true.
		assertEquals("2004 " + s.id + " dn=false", Phone.gateway.awaitEvent("2004", 20000));
		Phone.await("gateway session closed", () -> !SessionHandler.isServiceUp());
	}

	@Test
	public void g_upgradeCheckOptionalLetsTheSignInGoMandatoryStopsIt() throws Exception {
		Phone.gateway.setUpgrade("optional");
		// Cleared before each sign-in that must send an update check.
		settings.setLastSyncTime(0);
		SessionHandler.startSecureSession(false);
		assertEquals("updatecheck 1.0.0 optional", Phone.gateway.awaitEvent("updatecheck", 20000));
		assertNotNull(Phone.gateway.awaitEvent("2000", 20000));
		// An optional upgrade stores the offered version and a download URL, and the sign-in
		// (2000) still goes ahead.
		assertEquals("1.0.1", settings.getUpgradeVersion());
		assertTrue(StringUtil.isNotEmpty(settings.getUpgradeDownloadUrl()));
		Phone.await("gateway session up", SessionHandler::isServiceUp);
		SessionHandler.logout(true, false, false);
		assertNotNull(Phone.gateway.awaitEvent("2004", 20000));

		Phone.gateway.setUpgrade("mandatory");
		settings.setLastSyncTime(0);
		SessionHandler.startSecureSession(false);
		assertEquals("updatecheck 1.0.0 mandatory", Phone.gateway.awaitEvent("updatecheck", 20000));
		// A mandatory upgrade stops the sign-in: no 2000 arrives in 3 s and the settings read as
		// first run. cancelLogin and upgrade none then reset things for the next test.
		assertNull("no sign-in", Phone.gateway.awaitEvent("2000", 3000));
		assertTrue(settings.isFirstRun());
		SessionHandler.cancelLogin(false);
		Phone.gateway.setUpgrade("none");
	}

	@Test
	public void h_fatalErrorEndsTheSignInWithoutRetry() throws Exception {
		// Suspending the user makes the gateway answer this user's sign-in with a 1002 ending in
		// fatal.
		Phone.gateway.suspend(settings.getUserId());
		SessionHandler.startSecureSession(false);
		assertTrue(Phone.gateway.awaitEvent("1002", 20000).endsWith(" fatal"));
		// The sign-in has given up when no login is in progress and service 10's timers are idle.
		Phone.await("sign-in given up", () -> !SessionHandler.isLoginInProgress() && ServiceTimers.isIdle(10));
		assertNull(SessionHandler.getSessionKey());
		assertNull("no new sign-in", Phone.gateway.awaitEvent("2000", 3000));
	}

	@Test
	public void i_everyServiceFlagGivesItsService() {
		// ORs all ten flags together. The expected ids are listed in the same order as the flags,
		// low bit first, so 1 gives 121 and 32768 gives 500.
		int all = 1 | 2 | 128 | 256 | 1024 | 2048 | 4096 | 8192 | 16384 | 32768;
		assertArrayEquals(new int[] { 121, 2, 125, 126, 120, 520, 501, 505, 502, 500 }, SessionHandler.flagToServiceIds(all));
	}
}
