/*
 * Runs one MIDlet through a whole session in method-name order, because each test builds on the
 * state left by earlier ones. The phases are the layout of the sign-in form, refused and aborted
 * sign-ins, the check box rules, a good sign-in with a message exchanged with a second account,
 * the options menu, pause and resume, and exit. A last test starts another app instance on the
 * same home folder. The record stores are files under a temporary home folder, so that final start
 * reads what this one saved.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.samsung.spp.PushReceiver;

/**
 * The MIDlet starts in MicroEmulator and signs in to the gateway stand-in from its
 * sign-in screen, as a user would (push support on, so all four check boxes are offered). The
 * record stores are files in a folder of their own, so a next start of the app finds them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SignInTest {

	static MsnMenuScreen screen;
	static String home;

	@BeforeClass
	public static void startPhone() throws Exception {
		// user.home and Phone.rms must be set before Phone.start, so that the file record stores
		// go into the new folder that g_nextStartSignsInWithTheSavedAccount reuses.
		home = Files.createTempDirectory("mim-home").toString();
		System.setProperty("user.home", home);
		Phone.rms = "file";
		System.setProperty("SPP", "true");
		Phone.start("umx-sms-port: " + Phone.freePort());
		// The gateway offers an optional upgrade; e_optionsSettingsPromptForTheUpgradeOffered
		// expects its prompt.
		Phone.gateway.setUpgrade("optional");
		screen = MsnMenuScreenHolder.get();
		Phone.await("sign-in screen shown", () -> Phone.shown(screen));
	}

	private static void closeDialog() {
		// Each test that opens a dialog dismisses it by answering the top screen with
		// handleAction(0, 4), so the next test starts with nothing over the form.
		Phone.ui(() -> LayerManager.getInstance().getTopScreen().handleAction(0, 4));
	}

	/** Chooses the item of the options menu (popup 112). */
	private static void option(int item) {
		// The popup is never shown. It only carries id 112 so that onPopupResult treats the item
		// as coming from the options menu.
		PopupMenu menu = new PopupMenu(null, screen, screen.getKeyList(), null, 1);
		menu.id = 112;
		Phone.ui(() -> screen.onPopupResult(menu, item));
	}

	@Test
	public void a_launchShowsTheSignInForm() {
		// View 12 is the form's list. With push support on, section 3 holds four check boxes, and
		// the user name, password and push rows are direct children of the list.
		ListView list = (ListView) screen.getView().findViewById(12);
		assertEquals("domain row", 1, screen.getSectionRowCount(list, 1));
		assertEquals("user name and password rows", 2, screen.getSectionRowCount(list, 2));
		assertEquals("check boxes", 4, screen.getSectionRowCount(list, 3));
		assertSame(list, screen.usernameCell.parent);
		assertSame(list, screen.passwordCell.parent);
		assertSame(list, screen.pushEnableCheckbox.parent);
	}

	@Test
	public void b_emptyFieldsShowTheDialogAndSendNothing() throws Exception {
		Phone.signIn(screen, "", "");
		assertEquals(StringResources.getString(1039), Phone.dialogText());
		// Nothing may reach the gateway within 1 s, and no sign-in may be in progress.
		assertNull(Phone.gateway.awaitEvent("2000", 1000));
		assertTrue(!Registry.getFactory(10005).signingIn);
		closeDialog();
	}

	@Test
	public void d_abortFromTheProgressDialogStopsTheSignIn() throws Exception {
		Phone.signIn(screen, "alice@example.com", "alicepw");
		// signIn returns with the progress dialog up. Cancelling must close it at once and clear
		// the signing-in flag.
		assertEquals(1012, screen.getDialogId());
		Phone.ui(() -> screen.onCancelPressed());
		assertEquals(-1, screen.getDialogId());
		assertTrue(!Registry.getFactory(10005).signingIn);
		// Waits 2 s so that a late reply could still have connected, then checks that it did not.
		Thread.sleep(2000);
		assertTrue(!MsnService.getInstance().isConnected());
		assertNull(screen.currentView);
	}

	@Test
	public void c_wrongPasswordShowsTheErrorAndKeepsTheForm() throws Exception {
		Phone.signIn(screen, "alice@example.com", "wrong");
		Phone.await("sign-in ended", () -> !Registry.getFactory(10005).signingIn);
		Phone.await("error dialog", () -> Phone.dialogText() != null);
		assertNull(screen.currentView);
		closeDialog();
	}

	@Test
	public void d_backOnTheFormChecksThePushRegistrationAtTheReceiver() {
		MsnService.getInstance().setPushEnabled(true);
		// onResume resets the push flag from the receiver's registration: on while "mim" is
		// registered, off once it is deregistered.
		PushReceiver.getInstance().register("mim");
		Phone.ui(() -> screen.onResume());
		assertTrue(MsnService.getInstance().isPushEnabled());
		PushReceiver.getInstance().deregister("mim");
		Phone.ui(() -> screen.onResume());
		assertFalse(MsnService.getInstance().isPushEnabled());
		// the gateway session that the aborted sign-in left up is dropped too
		assertEquals(StringResources.getString(1046), Phone.dialogText());
		closeDialog();
	}

	@Test
	public void d_checkBoxesKeepThePasswordSavedForAutoSignInAndPush() {
		// Turning push on shows dialog 1172 and checks the password box. Turning the password box
		// off clears both other boxes, and turning auto sign-in on checks the password box again
		// after dialog 1126.
		Phone.ui(() -> screen.pushEnableCheckbox.input.toggle());
		assertEquals(StringResources.getString(1172), Phone.dialogText());
		assertTrue(screen.passwordCheckbox.input.isChecked());
		closeDialog();
		Phone.ui(() -> screen.passwordCheckbox.input.toggle());
		assertFalse(screen.pushEnableCheckbox.input.isChecked() || screen.autoSignInCheckbox.input.isChecked());
		Phone.ui(() -> screen.autoSignInCheckbox.input.toggle());
		assertEquals(StringResources.getString(1126), Phone.dialogText());
		closeDialog();
		assertTrue(screen.passwordCheckbox.input.isChecked() && screen.autoSignIn);
	}

	@Test
	public void e_goodAccountReachesTheSignedInView() throws Exception {
		Phone.signIn(screen, "alice@example.com", "alicepw");
		// The signed-in view appears only after the gateway's answer arrives, so the test polls
		// for it.
		Phone.await("signed-in view", () -> screen.currentView instanceof CredentialsView);
		assertSame(Registry.getCredentialsView(10005), screen.currentView);
		assertTrue(MsnService.getInstance().isConnected());
		Phone.ui(() -> ImPeer.send("bob@example.com", "hi bob"));
		// Bob answers once his start has delivered "hi bob"; Alice reads the answer
		ImPeer.Remote bob = ImPeer.start(Phone.gateway.getPort(), "bob@example.com", "bobpw");
		try {
			// The second account must first receive "hi bob" as incoming. Its reply is then
			// awaited in this phone's history for that contact.
			bob.await("EVT 17", "incoming=true text=hi bob");
			bob.command("send alice@example.com hello alice");
			Phone.await("hello alice", () -> ImPeer.history("bob@example.com").contains("hello alice"));
		} finally {
			bob.stop();
		}
		// Opens the conversation screen for the contact, then key -11 (BACK) closes it.
		Phone.ui(() -> DetailScreen.open(10005, "bob@example.com"));
		Phone.ui(() -> LayerManager.getInstance().routeKeyPress(-11, 0));
	}

	@Test
	public void e_optionsShowThePrivacyStatement() {
		option(1130);
		assertEquals(StringResources.getString(48), Phone.dialogText());
		closeDialog();
	}

	@Test
	public void e_optionsShowTheVersion() {
		option(1135);
		assertEquals("v. 1.0.0-1\n" + StringResources.getString(1188), Phone.dialogText());
		closeDialog();
	}

	@Test
	public void e_optionsSettingsPromptForTheUpgradeOffered() {
		assertEquals(1, screen.getSectionRowCount((ListView) screen.getView().findViewById(12), 0));
		option(1051);
		assertEquals("Version 1.0.1 is available", Phone.dialogText());
		// Answers the upgrade prompt with 6 rather than the 4 that closeDialog sends.
		Phone.ui(() -> LayerManager.getInstance().getTopScreen().handleAction(0, 6));
	}

	@Test
	public void e_pauseAndResumeAreAnnounced() throws Exception {
		Vector<Integer> seen = new Vector<Integer>();
		NotificationListener listener = note -> seen.add(note.type);
		NotificationManager.addListener(listener, 43, null);
		NotificationManager.addListener(listener, 44, null);
		// Pausing and restarting through MIDletBridge must toggle AppContext.paused and announce
		// notifications 43 and then 44, in that order.
		MIDletBridge.getMIDletAccess().pauseApp();
		assertTrue(AppContext.paused);
		MIDletBridge.getMIDletAccess().startApp();
		assertFalse(AppContext.paused);
		assertEquals("[43, 44]", seen.toString());
	}

	@Test
	public void f_exitAfterConfirmationEndsTheMidlet() throws Exception {
		// The exit option asks for confirmation with dialog 1041. Closing the dialog starts the
		// exit, and the test polls until the MIDlet is both exiting and no longer started.
		option(1007);
		assertEquals(StringResources.getString(1041), Phone.dialogText());
		closeDialog();
		Phone.await("MIDlet destroyed", () -> AppContext.exiting && !AppContext.started);
	}

	@Test
	public void g_nextStartSignsInWithTheSavedAccount() throws Exception {
		// Another instance on the same gateway port and home folder must find the contact listed,
		// the contact row present and no unread messages, all from what this run stored.
		ImPeer.Remote next = ImPeer.launch(String.valueOf(Phone.gateway.getPort()), home);
		try {
			next.query("contact bob@example.com", "CONTACT bob@example.com listed=true");
			next.query("rows", "ROWS [bob@example.com]");
			next.query("unread bob@example.com", "UNREAD false");
		} finally {
			next.stop();
		}
	}
}
