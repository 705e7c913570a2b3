package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rules of the toolkit the list and dialog jobs rest on: text fits its room, and a tap reaches the
 * view under the point in the top layer that holds a view.
 */
public class ToolkitTest {

	@BeforeClass
	public static void startPhone() throws Exception {
		Phone.start();
	}

	@Test
	public void wrappedAndCutTextStaysWithinItsWidth() {
		String text = "The quick brown fox jumps over the lazy dog again and again";
		int width = FontUtil.stringWidth("The quick brown", 1);
		String[] lines = ByteUtil.split(FontUtil.wrapText(text, width, 2, 1), '\n');
		assertEquals(2, lines.length);
		for (int i = 0; i < lines.length; i++) {
			assertTrue(lines[i], FontUtil.stringWidth(lines[i], 1) <= width);
		}
		assertTrue(lines[1].endsWith("..."));
		String cut = FontUtil.truncate(text, width, 1, 1 | Integer.MIN_VALUE);
		assertTrue(cut.endsWith("...") && FontUtil.stringWidth(cut, 1 | Integer.MIN_VALUE) <= width);
		assertSame(lines[0], FontUtil.truncate(lines[0], width, 1, 1));
	}

	@Test
	public void tapGoesToTheRowUnderThePointInTheTopLayerThatHoldsAView() {
		final LayerManager lm = LayerManager.getInstance();
		final Container[] chosen = new Container[1];
		final Container dialog = panel(chosen);
		final Container screen = panel(chosen);
		final Container dialogRow = (Container) dialog.children.elementAt(1);
		final Container screenRow = (Container) screen.children.elementAt(1);
		Phone.ui(() -> {
			lm.currentLayer.addChild(screen);
			lm.getOrCreateLayer().addChild(dialog);
			lm.onPress(10, 45);
			lm.onRelease(10, 45);
		});
		assertSame(dialogRow, chosen[0]);
		Phone.ui(() -> {
			dialog.detach();
			lm.onPress(10, 45);
			lm.onRelease(10, 45);
			screen.detach();
		});
		assertSame(screenRow, chosen[0]);
	}

	@Test
	public void rightToLeftRowLeavesItsSubtitleRoomWithinTheRow() {
		final MenuItem row = new MenuItem("row");
		row.setText("Alice");
		row.setSubTitle("new");
		Phone.ui(() -> {
			row.setBounds(0, 0, 200, 40);
			AppContext.rightToLeft = true;
			row.layout();
			AppContext.rightToLeft = false;
		});
		Container subtitle = (Container) row.children.elementAt(1);
		assertTrue(row.textBlock.getX() + row.textBlock.getWidth() <= row.getRightEdge() - subtitle.getWidth());
	}

	/** A panel at (0, 20) with two rows 20 high; a chosen row is recorded. */
	private static Container panel(final Container[] chosen) {
		Container panel = new Container() {
			public void onChildSelected(Container child) {
				chosen[0] = child;
			}
		};
		panel.setBounds(0, 20, 100, 40);
		for (int i = 0; i < 2; i++) {
			Widget row = new Widget();
			panel.addChild(row);
			row.setBounds(0, i * 20, 100, 20);
		}
		return panel;
	}
}
