/*
 * Tests IM service 121 end to end. The phone registers an ImSide for service 121 on the gateway,
 * queues every notification of the listed types, starts bob's JVM and signs alice in. Tests wait
 * on that queue with await, and on bob's output with bob.await and bob.query; both are cleared
 * before each test. All tests share the one sign-in and run in name order, so d signs alice in
 * again after kicking her, and z, last by name, drops her connection from the server side.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import gateway.ImSide;

/**
 * The jobs of the IM service 121: this phone signs in as alice, a second phone (ImPeer, a JVM of
 * its own) as bob, both to the gateway stand-in with its IM side. The tests run in name order on
 * the one sign-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ImServiceTest {
	static final String ALICE = "alice@example.com";
	static final String BOB = "bob@example.com";
	/**
	 * Filled on the notification delivery path and read by the test thread, so a blocking queue
	 * serves both.
	 */
	static final LinkedBlockingQueue<MessageEntry> events = new LinkedBlockingQueue<MessageEntry>();
	static ImSide im;
	static ImPeer.Remote bob;

	@BeforeClass
	public static void signIn() throws Exception {
		Phone.start();
		im = new ImSide(Paths.get("stubs/accounts.txt"));
		// The IM side is registered before either phone signs in, so both logins reach it.
		Phone.gateway.register(121, im);
		for (int type : new int[] { 7, 17, 18, 20, 23, 24, 25 }) {
			NotificationManager.addListener(events::add, type, null);
		}
		bob = ImPeer.start(Phone.gateway.getPort(), BOB, "bobpw");
		ImPeer.login(ALICE, "alicepw");
		// Waits for type 20, the same notification ImPeer.start waits for after bob's login.
		await(20, e -> true);
	}

	@AfterClass
	public static void stop() {
		if (bob != null) {
			bob.stop();
		}
	}

	/** The next notification of the type that matches; fails after 40 s. */
	static MessageEntry await(int type, Predicate<MessageEntry> match) throws InterruptedException {
		// One 40 s deadline covers the whole wait. Each poll uses the time left, but never less
		// than 1 ms, so the timeout passed to poll never drops to zero or below.
		long end = System.currentTimeMillis() + 40000;
		while (true) {
			MessageEntry e = events.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
			if (e == null) {
				throw new AssertionError("no notification " + type);
			}
			// Entries that don't match are consumed, so an earlier notification cannot satisfy a
			// later await.
			if (e.type == type && match.test(e)) {
				return e;
			}
		}
	}

	static Predicate<MessageEntry> contact(String id, int code) {
		// Casts the payload to Contact, so it is used only with type 18 notifications.
		return e -> id.equals(((Contact) e.payload).getId()) && ((Contact) e.payload).status.code == code;
	}

	static List<String> dialogs() {
		return ImPeer.dialogs();
	}

	@Before
	public void forgetEarlierEvents() {
		events.clear();
		bob.clear();
	}

	static MessageActions actions() {
		return ImPeer.storage().getSubApp();
	}

	@Test
	public void a_contactListArrivesWithGroupsAndPresence() throws Exception {
		// Presence can arrive after the list, so bob's code 0 is polled.
		Phone.await("bob online", () -> ImPeer.service().getContactStatus(BOB).code == 0);
		Contact b = ImPeer.service().getContactStore().getContact(BOB);
		assertTrue(b.inContactList);
		assertEquals(Arrays.asList("Friends"), Arrays.asList(b.getGroups()));
		// Takes the first element of memberList, which is expected to be the Friends group holding
		// bob.
		ContactGroup friends = (ContactGroup) ImPeer.service().memberList.elements().nextElement();
		assertEquals("Friends", friends.nickname);
		assertTrue(friends.getContactNames().contains(BOB));
	}

	@Test
	public void b_ownPresenceReachesTheContactAndTheContactsArrives() throws Exception {
		Phone.ui(() -> actions().setPresence(new ContactStatus(2, "meeting", false, 0)));
		// Type 24 can arrive before the status code reads 2, so await skips notifications until it
		// does.
		await(24, e -> ImPeer.service().getStatusCode() == 2);
		// Bob must see alice with status=2. Bob's "status 1 brb" then returns as type 18 for bob
		// with code 1 and text brb.
		bob.await("EVT 18", ALICE, "status=2");
		bob.command("status 1 brb");
		await(18, contact(BOB, 1));
		assertEquals("brb", ImPeer.service().getContactStatus(BOB).text);
	}

	@Test
	public void c_sentMessageArrivesAndBothHistoriesHoldIt() throws Exception {
		Phone.ui(() -> ImPeer.send(BOB, "hello bob"));
		bob.await("EVT 17", "incoming=true text=hello bob");
		bob.query("history " + ALICE, "HISTORY", "hello bob");
		// The sent copy raises type 17 with incoming false on this phone, and listIds(1) is empty
		// afterwards.
		await(17, e -> Boolean.FALSE.equals(e.headers.get("NOTI_PROP_BOOL_IS_INCOMING")));
		assertEquals(Arrays.asList("hello bob"), ImPeer.history(BOB));
		assertEquals(0, ImPeer.service().getThreadDb().listIds(1).size());
		bob.command("send " + ALICE + " hi alice");
		await(17, e -> Boolean.TRUE.equals(e.headers.get("NOTI_PROP_BOOL_IS_INCOMING")));
		// The history is oldest first, so bob's reply comes second.
		assertEquals(Arrays.asList("hello bob", "hi alice"), ImPeer.history(BOB));
	}

	@Test
	public void d_unsentOutboxMessageIsSentOnTheNextStart() throws Exception {
		// kick must return true for alice's connection, and type 23 is awaited before the message
		// is written.
		assertTrue(im.kick(ALICE, 1));
		await(23, e -> true);
		MessageRecordStore db = ImPeer.service().getThreadDb();
		// The message is saved to bob's thread while alice is disconnected, so it stays in
		// listIds(1) until the next login sends it.
		MessageDetails pending = db.findLast();
		pending.setFrom(ALICE);
		pending.text = "sent later";
		pending.threadId = ImPeer.service().getRecordStore().findByKey(ThreadInfo.keyOf(BOB)).id;
		pending.setEncoding((byte) 0);
		db.save(pending);
		ImPeer.login(ALICE, "alicepw");
		bob.await("EVT 17", "text=sent later");
		bob.query("history " + ALICE, "HISTORY", "sent later");
		Phone.await("outbox emptied", () -> db.listIds(1).size() == 0);
	}

	@Test
	public void e_typingShowsAndStopsAfterItsTimeout() throws Exception {
		bob.command("typing " + ALICE + " hel");
		long start = System.currentTimeMillis();
		await(7, e -> BOB.equals(e.headers.get("NOTI_PROP_USER_NAME")) && Boolean.TRUE.equals(e.headers.get("NOTI_PROP_IS_TYPING")));
		await(7, e -> Boolean.FALSE.equals(e.headers.get("NOTI_PROP_IS_TYPING")));
		// The stop notification (is-typing false) must come at least 34 s after bob typed. That
		// shows it comes from the timeout, and it still fits within the second await's own 40 s.
		assertTrue(System.currentTimeMillis() - start >= 34000);
	}

	@Test
	public void f_addedContactIsAskedAuthorisesAndBothListsUpdate() throws Exception {
		ImPeer.Remote carol = ImPeer.start(Phone.gateway.getPort(), "carol@example.com", "carolpw");
		try {
			RowModel page = new RowModel();
			page.app = ImPeer.service();
			page.storage = ImPeer.storage();
			page.setInputs("carol@example.com", "");
			Phone.ui(page::onSubmit);
			carol.query("dialogs", "DIALOGS", "Alice (" + ALICE + ")");
			carol.command("allow " + ALICE);
			// Alice then gets type 18 for carol, subscribed and with code 0, and carol's contact
			// for alice reads listed and subscribed.
			await(18, e -> "carol@example.com".equals(((Contact) e.payload).getId()) && ((Contact) e.payload).subscribed
					&& ((Contact) e.payload).status.code == 0);
			carol.query("contact " + ALICE, "CONTACT", "listed=true subscribed=true");
		} finally {
			carol.stop();
		}
	}

	@Test
	public void g_invalidOrOwnIdIsRefusedByThePage() throws Exception {
		for (String id : new String[] { "not an id", ALICE }) {
			RowModel page = new RowModel();
			page.app = ImPeer.service();
			page.storage = ImPeer.storage();
			page.setInputs(id, "");
			Phone.ui(page::onSubmit);
		}
		// Both submits have run, so strings 1163 and 1081 are each checked among the open dialogs,
		// in either order.
		assertTrue(dialogs().contains(StringResources.getString(1163)));
		assertTrue(dialogs().contains(StringResources.getString(1081)));
	}

	@Test
	public void h_blockAndUnblockWithTheirErrorTexts() throws Exception {
		actions().block(BOB);
		// Type 25 notifications are skipped until the stored entries hold bob, and bob then sees
		// alice with status=-1.
		await(25, e -> ImPeer.storage().entries.contains(BOB));
		bob.await("EVT 18", ALICE, "status=-1");
		actions().block(BOB);
		// A second block raises a dialog, not a notification, so the dialogs are polled.
		Phone.await("already blocked", () -> dialogs().contains("Already Ignored"));
		actions().unblock(BOB);
		await(25, e -> ImPeer.storage().entries.isEmpty());
		assertFalse(ImPeer.service().getContactStore().getContact(BOB).blocked);
		actions().unblock(BOB);
		// A second unblock raises a dialog naming bob.
		Phone.await("not blocked", () -> dialogs().contains(BOB + " is not blocked"));
	}

	@Test
	public void i_wrongPasswordIsRefusedWithTheServersText() throws Exception {
		ImPeer.Remote carol = ImPeer.startSigningIn(Phone.gateway.getPort(), "carol@example.com", "wrong");
		try {
			// startSigningIn does not wait for type 20, because this sign-in fails. The type 21
			// line carries the server's error text.
			carol.await("EVT 21", "Wrong password for carol@example.com");
		} finally {
			carol.stop();
		}
	}

	@Test
	public void z_serverSideDisconnectResetsTheState() throws Exception {
		// Set to true first, so the check after the kick shows the disconnect cleared it.
		ImPeer.storage().messagesLoaded = true;
		assertTrue(im.kick(ALICE, 28));
		await(23, e -> true);
		assertFalse(ImPeer.service().isConnected());
		assertFalse(ImPeer.storage().messagesLoaded);
		// After the server-side disconnect the computed status is -1, dialog 1169 is shown, and
		// bob sees alice with status=-1.
		assertEquals(-1, ImPeer.service().computeStatusCode());
		Phone.await("text 1169", () -> dialogs().contains(StringResources.getString(1169)));
		bob.await("EVT 18", ALICE, "status=-1");
	}
}
