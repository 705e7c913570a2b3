package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Issue 6: the MIDlet starts in MicroEmulator and signs in to the gateway stand-in from its
 * sign-in screen, as a user would (push support on, so all four check boxes are offered).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SignInTest {

	static MsnMenuScreen screen;

	@BeforeClass
	public static void startPhone() throws Exception {
		System.setProperty("SPP", "true");
		Phone.start("umx-sms-port: " + Phone.freePort());
		screen = ConfigHolder.get();
		Phone.await("sign-in screen shown", () -> screen.isShown());
	}

	private static void signIn(String user, String password) {
		Phone.ui(() -> {
			screen.usernameCell.setText(user);
			screen.passwordCell.setText(password);
			screen.onOkPressed();
		});
	}

	@Test
	public void a_launchShowsTheSignInForm() {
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
		signIn("", "");
		assertEquals(StringResources.getString(1039), Phone.dialogText());
		assertNull(Phone.gateway.awaitEvent("2000", 1000));
		assertTrue(!ScreenManager2.getFactory(10005).signingIn);
		Phone.ui(() -> LayerManager.getInstance().getTopScreen().handleAction(0, 4));
	}

	@Test
	public void d_abortFromTheProgressDialogStopsTheSignIn() throws Exception {
		signIn("alice@example.com", "alicepw");
		assertEquals(1012, screen.getDialogId());
		Phone.ui(() -> screen.onCancelPressed());
		assertEquals(-1, screen.getDialogId());
		assertTrue(!ScreenManager2.getFactory(10005).signingIn);
		Thread.sleep(2000);
		assertTrue(!MsnService.getInstance().isConnected());
		assertNull(screen.currentView);
	}

	@Test
	public void c_wrongPasswordShowsTheErrorAndKeepsTheForm() throws Exception {
		signIn("alice@example.com", "wrong");
		Phone.await("sign-in ended", () -> !ScreenManager2.getFactory(10005).signingIn);
		Phone.await("error dialog", () -> Phone.dialogText() != null);
		assertNull(screen.currentView);
		Phone.ui(() -> LayerManager.getInstance().getTopScreen().handleAction(0, 4));
	}

	@Test
	public void e_goodAccountReachesTheSignedInView() throws Exception {
		signIn("alice@example.com", "alicepw");
		Phone.await("signed-in view", () -> screen.currentView instanceof CredentialsView);
		assertSame(ScreenManager2.getCredentialsView(10005), screen.currentView);
		assertTrue(MsnService.getInstance().isConnected());
	}

	@Test
	public void f_exitAfterConfirmationEndsTheMidlet() throws Exception {
		PopupMenu menu = new PopupMenu(null, screen, screen.getKeyList(), null, 1);
		menu.id = 112;
		Phone.ui(() -> screen.onPopupResult(menu, 1007));
		assertEquals(StringResources.getString(1041), Phone.dialogText());
		Phone.ui(() -> LayerManager.getInstance().getTopScreen().handleAction(0, 4));
		Phone.await("MIDlet destroyed", () -> AppContext.exiting && !AppContext.started);
	}
}
