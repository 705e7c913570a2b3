/*
 * Drives the conversation screen by feeding key codes to LayerManager.routeKeyPress on the UI
 * thread. It checks the results on this phone's screen and history and, through bob's command and
 * query lines, on the other phone. signIn starts this phone and bob's JVM, signs alice in and
 * waits until bob is in her contact store. Before each test, bob's buffered output is dropped and
 * the screen registered as 10005 is reopened on bob. All tests share that one sign-in, so d
 * depends on the message that b sent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The jobs of the conversation screen (DetailScreen) and the alerter, driven by keys through
 * LayerManager: this phone signs in as alice, a second phone (ImPeer) as bob. The tests run in
 * name order on the one sign-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConversationTest {
	static final String ALICE = "alice@example.com";
	static final String BOB = "bob@example.com";
	private static final int FIRE = -5;
	private static final int LEFT_SOFT = -6;
	private static final int BACK = -11;
	static ImPeer.Remote bob;
	static LayerManager lm;

	@BeforeClass
	public static void signIn() throws Exception {
		Phone.start();
		lm = LayerManager.getInstance();
		bob = ImPeer.start(Phone.gateway.getPort(), BOB, "bobpw");
		ImPeer.login(ALICE, "alicepw");
		// The contact list arrives asynchronously after login, and the later tests need bob's
		// contact in the store.
		Phone.await("bob listed", () -> ImPeer.service().getContactStore().getContact(BOB) != null);
	}

	@AfterClass
	public static void stop() {
		if (bob != null) {
			bob.stop();
		}
	}

	@Before
	public void conversationWithBobOpen() {
		// Drops lines bob printed earlier, so await can only match what this test causes.
		bob.clear();
		Phone.ui(() -> DetailScreen.open(10005, BOB));
	}

	@Test
	public void b_typedMessageIsSentAndArrivesUnread() throws Exception {
		type("hi bob");
		key(FIRE);
		// Per ImPeer.onNotification, an EVT 17 line carries incoming= and the text of the last
		// inbox message of the thread.
		bob.await("EVT 17", "incoming=true text=hi bob");
		bob.query("unread " + ALICE, "UNREAD true");
		// A successful send leaves the message entry empty.
		assertEquals("", screen().entry.getText());
	}

	@Test
	public void c_emptyMessageIsNotSent() throws Exception {
		// This runs after b, so the history already holds b's message; the count is taken first
		// and must not change.
		int before = ImPeer.history(BOB).size();
		key(FIRE);
		key(FIRE);
		// Two FIRE presses on an empty entry leave nothing in listIds(1), the list ImServiceTest
		// waits to empty as the outbox.
		assertEquals(0, ImPeer.service().getThreadDb().listIds(1).size());
		assertEquals(before, ImPeer.history(BOB).size());
	}

	@Test
	public void d_reopenedConversationShowsTheHistoryAndIncomingMessagesReadWhileOpen() throws Exception {
		// b's message is saved asynchronously, so the test waits for it before it closes and
		// reopens the screen.
		Phone.await("sent", () -> ImPeer.history(BOB).contains("hi bob"));
		key(BACK);
		assertFalse(Phone.shown(screen()));
		Phone.ui(() -> DetailScreen.open(10005, BOB));
		assertTrue(lines().contains(ALICE + ": hi bob"));
		bob.command("send " + ALICE + " hi alice");
		Phone.await("incoming shown", () -> lines().contains("Bob: hi alice"));
		// An incoming message read while the conversation is open leaves bob's contact with no
		// unread mark.
		assertFalse(ImPeer.contact(BOB).hasUnread());
	}

	@Test
	public void a_typingShowsInTheOpenConversationOfTheOtherSide() throws Exception {
		type("h");
		// One typed character is enough for bob to get a type 7 notification that names alice with
		// is-typing true.
		bob.await("EVT 7", ALICE, "true");
		key(BACK);
		bob.command("typing " + ALICE + " hel");
		Phone.await("typing shown", () -> !screen().typing.hidden);
		// The typing row shows bob's display name followed by "...", not the text bob typed
		// ("hel").
		assertEquals("Bob ...", screen().typing.text);
	}

	@Test
	public void e_quickTextLandsInTheMessageEntry() {
		Phone.ui(() -> screen().entry.setText(""));
		key(LEFT_SOFT);
		// The left soft key puts a TableListScreen on top of the current layer. FIRE then writes
		// string 1141 into the empty entry and closes the list, so the conversation's root view is
		// on top again.
		assertTrue(lm.currentLayer.getTopChild().wrapper instanceof TableListScreen);
		key(FIRE);
		assertEquals(StringResources.getString(1141), screen().entry.getText());
		assertSame(screen().getRootView(), lm.currentLayer.getTopChild());
	}

	@Test
	public void f_subscriptionRequestIsPromptedAndYesAuthorises() throws Exception {
		ImPeer.Remote carol = ImPeer.start(Phone.gateway.getPort(), "carol@example.com", "carolpw");
		try {
			carol.command("add " + ALICE);
			// Carol's add request raises a dialog on this phone showing her name and id. FIRE
			// answers it, and carol's contact for alice then reads subscribed=true.
			Phone.await("prompt", () -> "Carol (carol@example.com)".equals(Phone.dialogText()));
			key(FIRE);
			carol.query("contact " + ALICE, "CONTACT", "subscribed=true");
		} finally {
			carol.stop();
		}
	}

	static DetailScreen screen() {
		return Registry.getScreen(10005);
	}

	static List<String> lines() {
		List<String> texts = new ArrayList<String>();
		for (Object line : screen().messages.children) {
			texts.add(((TextLabel) line).text);
		}
		return texts;
	}

	/** Starts typing in the entry (fire) and types the text key by key. */
	static void type(String text) {
		key(FIRE);
		for (char c : text.toCharArray()) {
			key(c);
		}
	}

	static void key(final int keyCode) {
		// type sends each character as its own key code through this same path.
		Phone.ui(() -> lm.routeKeyPress(keyCode, 0));
	}
}
