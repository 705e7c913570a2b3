/*
 * Keeps two texts and two icons indexed by state, where state() gives 1 when the label is
 * selected, focused or has inputState 1; a missing state-1 text or icon falls back to state 0. The
 * preferred size measures icon and text plus padding unless a preferred size above 0 is set, and
 * paint draws the border, then the icon and the truncated text placed by alignment.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A label or button: a text and an icon for each state (0 normal, 1 focused or selected). The
 * icon comes first, then the text, spacing pixels apart. A listener gets onChildSelected(label)
 * when the label is tapped.
 */
public class Label extends Container {
	private final String[] texts = new String[2];
	private final int[] icons = {-1, -1};
	public int align = 0;
	public int borderWidth = 0;
	public int borderColor = 0;
	public int preferredWidth = 0;
	public int preferredHeight = 0;
	public int slot = 0;
	public int font = 1;
	public int textColor = 0;
	public Responder listener = null;

	public Label() {
	}

	public final void setText(String text, int state) {
		// Any state other than 0 writes slot 1, so state 5 sets the focused text.
		texts[state == 0 ? 0 : 1] = text;
		repaint();
	}

	public final void setIcon(int imageId, int state) {
		icons[state == 0 ? 0 : 1] = imageId;
		repaint();
	}

	public final void addKey(int imageId, int state) {
		setIcon(imageId, state);
	}

	public final void setTextAlignment(int alignment) {
		this.alignment = alignment;
	}

	public final void setMaxLines(int lines) {
	}

	public final void setBorderWidth(int w) {
		borderWidth = w;
	}

	public final void setBorderColor(int rgb, byte alpha) {
		// Alpha fills the top byte; paint draws the border only when that byte is non-zero. For
		// rgb 0xFF0000 and alpha 0x80 this gives 0x80FF0000.
		borderColor = ((alpha & 0xff) << 24) | (rgb & 0xffffff);
	}

	/**
	 * A size above 0 replaces the measured width or height.
	 */
	public final void setPreferredSize(int w, int h) {
		preferredWidth = w;
		preferredHeight = h;
	}

	public final void setSelected(boolean flag) {
		selected = flag;
		repaint();
	}

	public final void setContext(ViewOwner context) {
		this.context = context;
	}

	public final void setListener(Responder listener) {
		this.listener = listener;
		selectable = listener != null;
	}

	private int state() {
		return (selected || focused || inputState == 1) ? 1 : 0;
	}

	private String currentText() {
		String t = texts[state()];
		return t != null ? t : texts[0];
	}

	private Picture currentIcon() {
		int id = icons[state()];
		// An icon id of -1 in state 1 means the state 0 icon is used.
		return Bootstrap.getInstance().getImage(id != -1 ? id : icons[0]);
	}

	public int getPreferredWidth() {
		if (preferredWidth > 0) {
			return preferredWidth;
		}
		Picture icon = currentIcon();
		String t = currentText();
		int w = 2 * paddingLeft;
		if (icon != null) {
			w += icon.getWidth();
		}
		if (t != null && t.length() > 0) {
			// Spacing counts only when both icon and text are present: padding 2, icon 16, text 30
			// and spacing 4 give 2*2+16+30+4 = 54.
			w += FontUtil.stringWidth(t, font) + (icon != null ? spacing : 0);
		}
		return w;
	}

	public int getPreferredHeight() {
		if (preferredHeight > 0) {
			return preferredHeight;
		}
		Picture icon = currentIcon();
		String t = currentText();
		int h = 0;
		if (icon != null) {
			h = icon.getHeight();
		}
		if (t != null && t.length() > 0) {
			h = Math.max(h, FontUtil.fontHeight(font));
		}
		return h + 2 * topInset;
	}

	public void relayout() {
		pack();
		super.relayout();
	}

	public void onChildSelected(Container child) {
		// Only a selection of the label itself reaches the listener; other children go to the
		// Container handling.
		if (child == this && listener != null) {
			listener.onChildSelected(this);
			return;
		}
		super.onChildSelected(child);
	}

	public void paint(Graphics g, Rect clip) {
		super.paint(g, clip);
		int w = getWidth();
		int h = getHeight();
		if (borderWidth > 0 && (borderColor >>> 24) != 0) {
			g.setColor(borderColor & 0xffffff);
			for (int i = 0; i < borderWidth; i++) {
				// Each pass draws an outline one pixel further in, so width 2 gives two nested
				// rectangles.
				g.drawRect(i, i, w - 1 - 2 * i, h - 1 - 2 * i);
			}
		}
		Picture icon = displayMode == 3 ? null : currentIcon();
		String t = displayMode == 2 ? null : currentText();
		int contentW = 0;
		if (icon != null) {
			contentW += icon.getWidth();
		}
		// room is the width left for the text after padding on both sides, the icon and its
		// spacing; truncate fits the text into it.
		int room = w - 2 * paddingLeft - contentW - (icon != null ? spacing : 0);
		if (t != null && t.length() > 0) {
			t = FontUtil.truncate(t, room, font, font);
			contentW += FontUtil.stringWidth(t, font) + (icon != null ? spacing : 0);
		}
		// A non-zero align overrides the inherited alignment. With w 100 and contentW 40, centring
		// (1) puts x at 30, and right (2) with padding 2 puts it at 58.
		int where = align != 0 ? align : alignment;
		int x = paddingLeft;
		if (where == 1) {
			x = (w - contentW) / 2;
		} else if (where == 2) {
			x = w - paddingLeft - contentW;
		}
		if (icon != null) {
			icon.draw(g, x, (h - icon.getHeight()) / 2);
			x += icon.getWidth() + spacing;
		}
		if (t != null && t.length() > 0) {
			// In state 1 over a fill whose alpha is non-zero the text is white; otherwise
			// textColor.
			int c = state() == 1 && (getFillColor() >>> 24) != 0 ? 0xffffff : textColor;
			FontUtil.drawString(g, t, x, (h - FontUtil.fontHeight(font)) / 2, Graphics.TOP | Graphics.LEFT, font, false, c);
		}
	}
}
