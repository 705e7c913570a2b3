package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A check box with a text after it. Tapping or choosing it flips the check and tells the
 * consumer (onEvent(this)).
 */
public class CheckBox extends Container {
	private static final int BOX = 12;
	private CheckBoxListener consumer;
	private boolean checked;
	public String text = null;
	public int marginX = 0;
	public int marginY = 0;
	private Vector lines = new Vector();

	public CheckBox(CheckBoxListener consumer, boolean checked) {
		this.consumer = consumer;
		this.checked = checked;
		selectable = true;
	}

	public final boolean isChecked() {
		return checked;
	}

	public final void setChecked(boolean flag) {
		checked = flag;
		repaint();
	}

	/**
	 * Sets the check (state 0 clears it); notify tells the consumer.
	 */
	public final void setState(byte state, boolean notify) {
		setChecked(state != 0);
		if (notify && consumer != null) {
			consumer.onEvent(this);
		}
	}

	/**
	 * The initial check of the box.
	 */
	public final void setEditable(boolean flag) {
		setChecked(flag);
	}

	public final void toggle() {
		setState((byte) (checked ? 0 : 1), true);
	}

	public final void setText(String text) {
		this.text = text;
		repaint();
	}

	public final void setMarginX(int m) {
		marginX = m;
	}

	public final void setMarginY(int m) {
		marginY = m;
	}

	public final void setScrollMode(int mode) {
	}

	/**
	 * Wraps the text to width w and takes the height of the lines (at least the box).
	 */
	public final void wrap(int w) {
		lines = FontUtil.splitLines(text, w - 2 * marginX - BOX - 4, 1);
		int h = Math.max(BOX, lines.size() * FontUtil.fontHeight(1)) + 2 * marginY;
		setSize(w, h);
	}

	/**
	 * Fire (4) flips the check.
	 */
	public boolean handleAction(int keyCode, int action) {
		if (action == 4) {
			toggle();
			return true;
		}
		return false;
	}

	public void onChildSelected(Container child) {
		if (child == this) {
			toggle();
			return;
		}
		super.onChildSelected(child);
	}

	public void paint(Graphics g, Rect clip) {
		super.paint(g, clip);
		int h = getHeight();
		int bx = marginX;
		int by = (h - BOX) / 2;
		g.setColor(0xffffff);
		g.fillRect(bx, by, BOX, BOX);
		g.setColor(0x666666);
		g.drawRect(bx, by, BOX - 1, BOX - 1);
		if (checked) {
			g.setColor(0x000000);
			g.drawLine(bx + 2, by + 6, bx + 5, by + 9);
			g.drawLine(bx + 5, by + 9, bx + 10, by + 2);
		}
		int lineH = FontUtil.fontHeight(1);
		int y = (h - lines.size() * lineH) / 2;
		for (int i = 0; i < lines.size(); i++) {
			FontUtil.drawString(g, (String) lines.elementAt(i), bx + BOX + 4, y, Graphics.TOP | Graphics.LEFT, 1, false, 0);
			y += lineH;
		}
	}
}
