/*
 * Drives the sign-in screen's list, dialog, popup menu and text field by feeding key codes and
 * pointer events to LayerManager under the UI lock. It checks the outcome through the selected
 * cell, the focused field, the top screen and pixels painted into an offscreen image. All tests
 * share one started MIDlet and one screen. The @Before step resets editing, overlays and
 * selection, because the tests may run in any order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the list, dialog, popup and text field on the sign-in screen (MsnMenuScreen) the
 * MIDlet shows at start, driven through LayerManager as the Canvas drives it.
 */
public class SignInListTest {
	private static final int UP = -1;
	private static final int DOWN = -2;
	/**
	 * Key codes as LayerManager.routeKeyPress receives them from the Canvas.
	 */
	private static final int FIRE = -5;
	private static final int BACK = -11;
	private static final int LEFT_SOFT = -6;
	/** The fill of a focused row. */
	private static final int HIGHLIGHT = 10202;

	private static LayerManager lm;
	private static MsnMenuScreen screen;
	private static ListView list;

	@BeforeClass
	public static void startPhone() throws Exception {
		Phone.start();
		lm = LayerManager.getInstance();
		screen = MsnMenuScreenHolder.get();
		Phone.await("sign-in screen shown", () -> Phone.shown(screen));
		list = (ListView) screen.getContentView();
	}

	/** No field in editing, nothing over the screen, the first row selected. */
	@Before
	public void firstRowSelected() {
		// Ends any open editing first, then empties the overlay layer, then presses UP until the
		// list reports that it can move no further.
		Phone.ui(() -> {
			if (TextField.getFocused() != null) {
				TextField.getFocused().endEditing(7);
			}
			Container modal = lm.getOrCreateLayer();
			// Each detach must remove the last child from this vector, otherwise this loop never
			// ends.
			while (modal.children.size() > 0) {
				((Container) modal.children.lastElement()).detach();
			}
			while (list.handleAction(UP, 0)) {
			}
		});
	}

	@Test
	public void listDrawsItsRowsMovesTheSelectionWithUpAndDownAndSelectsWithFire() {
		selectRow(screen.usernameCell);
		int[] username = corner(screen.usernameCell);
		// The focused row is painted with HIGHLIGHT; once focus moves to the password row, the
		// user name row shows the white background again.
		assertEquals(HIGHLIGHT, pixel(username));
		key(DOWN);
		assertSame(screen.passwordCell, list.getSelectedCell());
		assertEquals(HIGHLIGHT, pixel(corner(screen.passwordCell)));
		assertEquals(0xffffff, pixel(username));
		// Two UPs from the password row pass the user name row and stop on the row of section 1;
		// FIRE there opens a popup menu.
		key(UP);
		key(UP);
		MenuItem domainRow = list.getSelectedCell();
		assertEquals(1, domainRow.section);
		key(FIRE);
		assertTrue(lm.getTopScreen() instanceof PopupMenu);
	}

	@Test
	public void dialogShowsOverTheScreenTakesTheKeyAndGivesTheResultToItsListener() {
		Phone.ui(() -> {
			// Both boxes are unchecked first, so that checking auto sign-in goes through the
			// confirming dialog.
			screen.passwordCheckbox.input.setChecked(false);
			screen.autoSignInCheckbox.input.setChecked(false);
		});
		selectRow(screen.autoSignInCheckbox);
		key(FIRE);
		Responder top = lm.getTopScreen();
		assertTrue(top instanceof AlertDialog);
		// Samples the dialog's left edge halfway down its height, in screen coordinates.
		assertEquals(0x0055aa, pixel(new int[] {((Container) top).getX(), ((Container) top).getY() + ((Container) top).getHeight() / 2}));
		// FIRE answers the dialog. Its listener must then have set passwordChecked and checked the
		// password box.
		key(FIRE);
		assertFalse(lm.getTopScreen() instanceof AlertDialog);
		assertTrue(screen.passwordChecked);
		assertTrue(screen.passwordCheckbox.input.isChecked());
	}

	@Test
	public void popupMenuReturnsTheChosenItem() {
		// Clears the suffix so that the chosen item is the only thing that can set it.
		Phone.ui(() -> screen.usernameCell.setSuffix(null, 0));
		selectRow(screen.usernameCell);
		// UP from the user name row reaches the domain row; FIRE opens the popup, DOWN moves to
		// its second item and FIRE chooses it, giving domain key index 1.
		key(UP);
		key(FIRE);
		key(DOWN);
		key(FIRE);
		assertFalse(lm.getTopScreen() instanceof PopupMenu);
		assertEquals(StringResources.getString(screen.getDomainKeys()[1]), screen.usernameCell.getSuffix());
	}

	@Test
	public void typedKeysBecomeTheTextOfTheFieldAndItsDelegateSeesThem() {
		Phone.ui(() -> {
			// An empty text and no suffix make the typed keys the whole text.
			screen.usernameCell.setText("");
			screen.usernameCell.setSuffix(null, 0);
		});
		selectRow(screen.usernameCell);
		key(FIRE);
		assertSame(screen.usernameCell.textField, TextField.getFocused());
		// Character keys are passed as their char codes.
		key('b');
		key('o');
		key('b');
		assertEquals("bob", screen.usernameCell.getText());
		// The delegate takes a typed '@' to offer the domains in a popup, which takes the keys.
		key('@');
		assertEquals("bob", screen.usernameCell.getText());
		assertTrue(lm.getTopScreen() instanceof PopupMenu);
	}

	@Test
	public void pointerPressAndReleaseOnARowSelectsIt() {
		// A press and release at the same point inside the password row must both select the row
		// and focus its text field.
		final int[] at = corner(screen.passwordCell);
		Phone.ui(() -> {
			lm.onPress(at[0], at[1]);
			lm.onRelease(at[0], at[1]);
		});
		assertSame(screen.passwordCell, list.getSelectedCell());
		assertSame(screen.passwordCell.textField, TextField.getFocused());
	}

	@Test
	public void formPageAnswersAnEmptyIdWithADialogAndBackClosesIt() {
		// LEFT_SOFT on the page with its field left empty shows the dialog. FIRE closes only the
		// dialog and the page stays shown; BACK then closes the page, so the sign-in root is on
		// top again.
		final RowModel page = new RowModel();
		Phone.ui(() -> {
			page.setServiceId(10005);
			page.show();
		});
		key(LEFT_SOFT);
		Responder top = lm.getTopScreen();
		assertTrue(top instanceof AlertDialog);
		assertEquals(StringResources.getString(1134), ((AlertDialog) top).message.text);
		key(FIRE);
		assertTrue(Phone.shown(page));
		key(BACK);
		assertFalse(Phone.shown(page));
		assertSame(screen.getRootView(), lm.currentLayer.getTopChild());
	}

	@Test
	public void resetAfterConfirmationClosesItsProgressDialog() throws Exception {
		// confirmAction(1) asks for confirmation and FIRE accepts it. The progress dialog id must
		// first become 1012 and then -1, with polling because the work ends off this thread.
		Phone.ui(() -> screen.confirmAction(1));
		key(FIRE);
		Phone.await("reset progress shown", () -> screen.getDialogId() == 1012);
		Phone.await("reset progress closed", () -> screen.getDialogId() == -1);
	}

	private static void key(final int keyCode) {
		Phone.ui(() -> lm.routeKeyPress(keyCode, 0));
	}

	private static void selectRow(MenuItem row) {
		// At most 10 DOWN presses, so a row that cannot be reached fails at assertSame instead of
		// looping forever.
		for (int i = 0; i < 10 && list.getSelectedCell() != row; i++) {
			key(DOWN);
		}
		assertSame(row, list.getSelectedCell());
	}

	/** A point just inside the top left corner of the view, on the screen. */
	private static int[] corner(Container view) {
		// Starts one pixel inside the corner and adds each view's x and y up the parent chain to
		// the root.
		int[] p = {1, 1};
		for (Container c = view; c != null; c = c.parent) {
			p[0] += c.getX();
			p[1] += c.getY();
		}
		return p;
	}

	/** The colour at p of the screen as LayerManager paints it. */
	private static int pixel(int[] p) {
		// Renders a whole frame into an image of the display's width and height. It is filled
		// white first, so unpainted areas read 0xffffff.
		final Image image = Image.createImage(LayerManager.getDisplaySize(1), LayerManager.getDisplaySize(2));
		Phone.ui(() -> {
			Graphics g = image.getGraphics();
			g.setColor(0xffffff);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			lm.paint(g);
		});
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, p[0], p[1], 1, 1);
		// Drops the alpha byte, so results compare with plain RGB constants.
		return rgb[0] & 0xffffff;
	}
}
