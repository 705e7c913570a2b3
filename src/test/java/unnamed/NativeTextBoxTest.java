package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * With umx-hidden-textbox a field of the sign-in screen edits in the phone's own text box; its OK and
 * cancel come back to the field through LayerManager.
 */
public class NativeTextBoxTest {
	private static final int UP = -1;
	private static final int DOWN = -2;
	private static final int FIRE = -5;

	private static LayerManager lm;
	private static MsnMenuScreen screen;
	private static Display display;

	@BeforeClass
	public static void startPhone() throws Exception {
		Phone.start("umx-hidden-textbox: true");
		lm = LayerManager.getInstance();
		screen = MsnMenuScreenHolder.get();
		Phone.await("sign-in screen shown", () -> Phone.shown(screen));
		display = Display.getDisplay((MIDlet) AppContext.midlet);
	}

	@Test
	public void fireOnTheUserNameRowEditsInTheNativeTextBoxAndOkGivesTheTextToTheScreen() throws Exception {
		final String domain = StringResources.getString(screen.getDomainKeys()[0]);
		final TextBox box = open();
		assertEquals(screen.usernameCell.getText(), box.getString());
		box.setString("carol" + domain);
		close(box, new Command("OK", Command.OK, 1));
		// The screen's delegate took the whole name and split off the known domain.
		assertEquals("carol", screen.usernameCell.getText());
		assertEquals(domain, screen.usernameCell.getSuffix());

		final TextBox again = open();
		again.setString("dave");
		close(again, new Command("Cancel", Command.CANCEL, 2));
		assertEquals("carol", screen.usernameCell.getText());
	}

	/** Fire on the user name row; returns the text box the phone shows. */
	private static TextBox open() throws Exception {
		final ListView list = (ListView) screen.getContentView();
		Phone.ui(() -> {
			while (list.handleAction(UP, 0)) {
			}
			for (int i = 0; i < 10 && list.getSelectedCell() != screen.usernameCell; i++) {
				lm.routeKeyPress(DOWN, 0);
			}
			lm.routeKeyPress(FIRE, 0);
		});
		Phone.await("native text box shown", () -> display.getCurrent() instanceof TextBox);
		return (TextBox) display.getCurrent();
	}

	/** The text box's command as the phone gives it; the Canvas comes back and the editing has ended. */
	private static void close(TextBox box, Command c) throws Exception {
		lm.commandAction(c, box);
		Phone.await("canvas back", () -> display.getCurrent() instanceof AppCanvas);
		assertNull(TextField.getFocused());
	}
}
