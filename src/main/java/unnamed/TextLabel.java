package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A text view. Without a wrap width (setWidth) the text is one line cut to the view's width;
 * with one it wraps and the view takes the height of its lines. The text block is centred
 * vertically; alignment 0 left, 1 centre, 2 right. Inside a focused or pressed row the state-3
 * colour is used, if one is set.
 */
public class TextLabel extends Container {
	public String text = null;
	public int font = 1;
	public int color = 0;
	public int stateColor = 0;
	public boolean hasStateColor = false;
	public boolean enabled = true;
	public int textPadding = 0;
	public int wrapWidth = -1;
	private Vector lines = null;

	public TextLabel() {
	}

	public void setText(String text) {
		this.text = text;
		if (wrapWidth >= 0) {
			setWidth(wrapWidth);
		}
		repaint();
	}

	public final void setColor(int color) {
		this.color = color;
	}

	public final void setTextColor(int color) {
		setColor(color);
	}

	public final void setFont(int font) {
		this.font = font;
		if (wrapWidth >= 0) {
			setWidth(wrapWidth);
		}
	}

	public final void setTextStyle(int font) {
		setFont(font);
	}

	public final void setTextSpacing(int font) {
		setFont(font);
	}

	/**
	 * For a text view the spacing is its font (0 small, 1 medium).
	 */
	public final void setSpacing(int font) {
		setFont(font);
	}

	public final void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public final void setTextPadding(int padding) {
		textPadding = padding;
	}

	public final void setStateColor(int color, int state) {
		if (state == 3) {
			stateColor = color;
			hasStateColor = true;
		}
	}

	public final void setBackground(int background) {
	}

	public final void setActive(boolean flag) {
		enabled = flag;
	}

	/**
	 * Wraps the text to w and sets the size to w by the height of the lines.
	 */
	public final void setWidth(int w) {
		wrapWidth = w;
		lines = FontUtil.splitLines(text, w - 2 * textPadding, font);
		int count = Math.max(1, lines.size());
		setSize(w, count * FontUtil.fontHeight(font) + 2 * textPadding);
	}

	public int getPreferredWidth() {
		return Math.max(FontUtil.stringWidth(text, font) + 2 * textPadding, super.getPreferredWidth());
	}

	public int getPreferredHeight() {
		return Math.max(FontUtil.fontHeight(font) + 2 * textPadding, super.getPreferredHeight());
	}

	private boolean isHighlighted() {
		for (Container c = this; c != null; c = c.parent) {
			if (c.focused || c.inputState == 1) {
				return true;
			}
		}
		return false;
	}

	public void paint(Graphics g, Rect clip) {
		super.paint(g, clip);
		if (text == null || text.length() == 0) {
			return;
		}
		int c = (hasStateColor && isHighlighted()) ? stateColor : color;
		if (c == -1) {
			// -1 (ContactFormView) asks for no colour of its own: the default black.
			c = 0;
		}
		if (!enabled) {
			c = 0xaaaaaa;
		}
		c &= 0xffffff;
		int w = getWidth() - 2 * textPadding;
		int lineH = FontUtil.fontHeight(font);
		Vector shown;
		if (wrapWidth >= 0 && lines != null) {
			shown = lines;
		} else {
			shown = new Vector();
			shown.addElement(FontUtil.truncate(text, w, font, font));
		}
		int y = (getHeight() - shown.size() * lineH) / 2;
		if (y < textPadding) {
			y = textPadding;
		}
		int anchor = Graphics.TOP | Graphics.LEFT;
		int x = textPadding;
		if (alignment == 1) {
			anchor = Graphics.TOP | Graphics.HCENTER;
			x = getWidth() / 2;
		} else if (alignment == 2) {
			anchor = Graphics.TOP | Graphics.RIGHT;
			x = getWidth() - textPadding;
		}
		for (int i = 0; i < shown.size(); i++) {
			FontUtil.drawString(g, (String) shown.elementAt(i), x, y, anchor, font, false, c);
			y += lineH;
		}
	}
}
