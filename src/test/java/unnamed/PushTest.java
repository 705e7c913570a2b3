package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Push texts for the signed-in messenger, delivered to the SMS port (umx-sms-port) with
 * the Samsung push receiver present (SPP), handled by PushHandler / PushAlertHandler.
 */
public class PushTest implements NotificationListener {

	static String smsPort;
	static String session;
	static final Vector<MessageEntry> notes = new Vector<MessageEntry>();

	@BeforeClass
	public static void startAndSignIn() throws Exception {
		smsPort = Phone.freePort();
		System.setProperty("SPP", "true");
		Phone.start("umx-sms-port: " + smsPort);
		MsnMenuScreen screen = MsnMenuScreenHolder.get();
		Phone.await("sign-in screen shown", () -> Phone.shown(screen));
		Phone.signIn(screen, "alice@example.com", "alicepw");
		Phone.await("signed in", () -> MsnService.getInstance().isConnected());
		MsnService.getInstance().setPushEnabled(true);
		session = String.valueOf(SessionHandler.getSessionId());
		PushTest listener = new PushTest();
		NotificationManager.addListener(listener, 30, null);
		NotificationManager.addListener(listener, 37, null);
	}

	public void onNotification(MessageEntry note) {
		notes.addElement(note);
	}

	private static int push(String text) {
		return AppContext.midlet.sender.handlePush(text, -1, false);
	}

	@Test
	public void incomingMessagePushUpdatesTheUiState() throws Exception {
		Phone.sms(smsPort, "env=" + session + "\u0002svc=121\u0001cmd=4014\u0001fr=bob@example.com\u0001b=hello there");
		Phone.await("notification 37", () -> !notes.isEmpty());
		MessageEntry note = notes.elementAt(0);
		assertEquals(37, note.type);
		assertEquals(new Integer(10005), note.headers.get("NOTI_PROP_SUBAPP_ID"));
		UiState state = Registry.getScreenState(10005).state;
		assertTrue(state.pushWakeReceived);
		assertEquals("hello there", state.msgBody);
		assertEquals("bob@example.com", state.pushWakeUsername);
	}

	@Test
	public void subscriptionPushShowsTheAddMeRequest() throws Exception {
		assertEquals(0, push("env=" + session + "\u0002cmd=4004\u0001fr=carol@example.com\u0001snn=Carol"));
		Phone.await("add-me request", () -> "Carol (carol@example.com)".equals(Phone.dialogText()));
	}

	@Test
	public void billingPushStoresTheBillingState() {
		assertEquals(4, push("env=" + session + "\u0002cmd=1002\u0001k=1524"));
		assertEquals(AppContext.altRetry, TransportFactory.getCommonProperties().getAccessRetryCount());
	}

	@Test
	public void malformedPushGivesThree() {
		assertEquals(3, push("cmd=4014 without a separator"));
	}

	@Test
	public void pushForAnotherSessionGivesOne() {
		assertEquals(1, push("env=1" + session + "\u0002cmd=4014\u0001fr=bob@example.com\u0001b=x"));
	}

	@Test
	public void pushForADisabledServiceGivesTwo() {
		assertEquals(2, push("env=" + session + "\u0002svc=2\u0001cmd=4014\u0001fr=bob@example.com\u0001b=x"));
	}
}
