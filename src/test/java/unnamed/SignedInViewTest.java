/*
 * Signs in through the sign-in form while a second account, started first and so already online,
 * runs in ImPeer. The tests then drive the signed-in view with keys in method-name order, because
 * each builds on the last. The sequence covers contact presence and an incoming conversation, the
 * own-presence popup, the contact details page, refusal to add an existing contact, and sign-out
 * followed by a new sign-in. The static screen and peer are shared by all tests, and the peer is
 * stopped once after the class.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The signed-in view. This phone signs in as alice from its sign-in screen, a second
 * phone (ImPeer) as bob; the view is driven by keys through LayerManager as the Canvas drives it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SignedInViewTest {
	static final String ALICE = "alice@example.com";
	static final String BOB = "bob@example.com";
	private static final int UP = -1;
	private static final int DOWN = -2;
	private static final int FIRE = -5;
	private static final int LEFT_SOFT = -6;
	private static final int RIGHT_SOFT = -7;
	private static final int BACK = -11;

	static LayerManager lm;
	static MsnMenuScreen signIn;
	static CredentialsView.ContactsScreen screen;
	static ImPeer.Remote bob;

	@BeforeClass
	public static void signIn() throws Exception {
		Phone.start();
		lm = LayerManager.getInstance();
		bob = ImPeer.start(Phone.gateway.getPort(), BOB, "bobpw");
		signIn = MsnMenuScreenHolder.get();
		Phone.await("sign-in screen shown", () -> Phone.shown(signIn));
		signInAsAlice();
		// The screen is taken from the view that sign-in left in currentView;
		// z_signOutReturnsToTheSignInScreen signs in again but keeps using this object.
		screen = ((CredentialsView) signIn.currentView).screen;
	}

	@AfterClass
	public static void stop() {
		// The peer is null if startup failed before it was assigned.
		if (bob != null) {
			bob.stop();
		}
	}

	static void signInAsAlice() throws Exception {
		Phone.signIn(signIn, ALICE, "alicepw");
		Phone.await("signed-in view", () -> signIn.currentView instanceof CredentialsView);
	}

	private static void key(int keyCode) {
		Phone.ui(() -> lm.routeKeyPress(keyCode, 0));
	}

	/** The screen on top of the base layer. */
	private static ScreenWrapper top() {
		return lm.currentLayer.getTopChild().getWrapper();
	}

	/** Title and subtitle of the contact row of the id, null when there is none. */
	private static String contactRow(String id) {
		// A contact row is an IconTextRow whose text block holds the title at child 2 and the
		// subtitle at child 3. A row matches when its title equals the display name ImPeer gives
		// for the id.
		for (Object c : screen.getView().children) {
			if (c instanceof IconTextRow) {
				IconTextRow row = (IconTextRow) c;
				String title = ((TextLabel) row.textBlock.children.elementAt(2)).text;
				String subtitle = ((TextLabel) row.textBlock.children.elementAt(3)).text;
				if (ImPeer.contact(id).getDisplayName().equals(title)) {
					return title + " " + subtitle;
				}
			}
		}
		return null;
	}

	private static void selectContact(String id) {
		// At most 10 DOWN presses, so a contact that cannot be reached fails at the assertion.
		for (int i = 0; i < 10 && !id.equals(screen.getSelectedContact().getId()); i++) {
			key(DOWN);
		}
		assertEquals(id, screen.getSelectedContact().getId());
	}

	@Test
	public void a_contactsShowByGroupWithPresenceAndTheChangesAndConversationsShow() throws Exception {
		assertTrue(MsnService.getInstance().isShown());
		// Presence shows as title plus subtitle. After the peer's "status 9" command the subtitle
		// becomes its message, which c_contactDetailsShowNameAddressAndStatus later expects to
		// find.
		Phone.await("bob online", () -> "Bob Available".equals(contactRow(BOB)));
		assertEquals("Friends", screen.getSectionTitle((ListView) screen.getView(), 1));
		bob.command("status 9 out for lunch");
		Phone.await("bob's new presence", () -> "Bob out for lunch".equals(contactRow(BOB)));
		bob.command("send " + ALICE + " hi alice");
		// Waits for a conversation row whose first member is the peer and whose thread has at
		// least one message counted by countMatching((short) 1, false, thread id, 0).
		Phone.await("conversation row", () -> {
			for (Object c : screen.getView().children) {
				if (c instanceof ThreadView && ((ThreadView) c).thread.getMembers()[0].equals(BOB)) {
					return MsnService.getInstance().getThreadDb().countMatching((short) 1, false, ((ThreadView) c).thread.id, 0) > 0;
				}
			}
			return false;
		});
	}

	@Test
	public void aa_aConversationRowKeepsItsConversationWhenTheSelectionMovesOff() {
		ListView list = (ListView) screen.getView();
		// Moves up to the conversation row, then one row off it. The row must still hold the
		// peer's thread.
		for (int i = 0; i < 10 && !(list.getSelectedCell() instanceof ThreadView); i++) {
			key(UP);
		}
		ThreadView row = (ThreadView) list.getSelectedCell();
		key(DOWN);
		assertTrue(list.getSelectedCell() != row);
		assertEquals(BOB, row.thread.getMembers()[0]);
	}

	@Test
	public void b_ownPresenceChangesFromTheRightSoftKey() throws Exception {
		// RIGHT_SOFT opens the presence popup and DOWN then FIRE picks its second item. The peer
		// must see status=2 for this account, and the title must end with string 1036.
		key(RIGHT_SOFT);
		assertTrue(lm.getTopScreen() instanceof PopupMenu);
		key(DOWN);
		key(FIRE);
		bob.await("EVT 18", ALICE, "status=2");
		Phone.await("own presence in the title", () -> screen.getTitle().endsWith(StringResources.getString(1036)));
	}

	@Test
	public void c_contactDetailsShowNameAddressAndStatus() throws Exception {
		selectContact(BOB);
		// LEFT_SOFT opens the menu and FIRE takes its first item, the details page. Its
		// HeaderedPacket bodies are joined with '|', and BACK must return to the contacts screen.
		key(LEFT_SOFT);
		key(FIRE);
		assertTrue(top() instanceof ContactFormView);
		StringBuilder texts = new StringBuilder();
		for (Object c : top().getView().children) {
			if (c instanceof HeaderedPacket) {
				texts.append(((HeaderedPacket) c).getBodyText()).append('|');
			}
		}
		assertEquals("Bob|" + BOB + "|out for lunch|", texts.toString());
		key(BACK);
		assertSame(screen, top());
	}

	@Test
	public void d_addContactPageRefusesAContactAlreadyListed() throws Exception {
		// The second menu item opens the add page. Submitting the peer's own address with
		// LEFT_SOFT must give dialog 1080; FIRE dismisses it and BACK leaves the page.
		key(LEFT_SOFT);
		key(DOWN);
		key(FIRE);
		assertTrue(top() instanceof RowModel);
		RowModel page = (RowModel) top();
		Phone.ui(() -> page.getForm().getField(0).setText(BOB));
		key(LEFT_SOFT);
		assertEquals(StringResources.getString(1080), Phone.dialogText());
		key(FIRE);
		key(BACK);
		assertSame(screen, top());
	}

	@Test
	public void z_signOutReturnsToTheSignInScreen() throws Exception {
		// The third menu item signs out. The sign-in screen must return with no view, and the peer
		// must see status=-1. Signing in again must bring the contact rows back.
		key(LEFT_SOFT);
		key(DOWN);
		key(DOWN);
		key(FIRE);
		assertNull(signIn.currentView);
		assertSame(signIn, top());
		bob.await("EVT 18", ALICE, "status=-1");
		signInAsAlice();
		Phone.await("contacts again", () -> contactRow(BOB) != null);
	}
}
