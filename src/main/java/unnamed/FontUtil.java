package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text helpers on the fonts of the renderer (Renderer). A font id is 0 small, 1 medium or 2
 * large, with Integer.MIN_VALUE or-ed in for bold. The metrics are set by setRenderer.
 */
public class FontUtil {
	private static Renderer renderer = null;

	/** Height of the medium font (a text line). */
	public static int lineHeight;
	public static int mediumHeight;
	public static int fontHeight;
	public static int smallLineHeight;
	public static int smallHeight;
	public static int smallBaseline;
	public static int fontLeading = 2;
	public static int lineGap = 4;

	private static final String ELLIPSIS = "...";

	protected FontUtil() {
	}

	public static final void setRenderer(Renderer c) {
		renderer = c;
		Font medium = c.getFont(1);
		Font small = c.getFont(0);
		lineHeight = mediumHeight = fontHeight = medium.getHeight();
		smallLineHeight = smallHeight = small.getHeight();
		smallBaseline = small.getBaselinePosition();
	}

	public static final Renderer getRenderer() {
		if (renderer == null) {
			setRenderer(new Renderer());
		}
		return renderer;
	}

	public static final Font getFont(int font) {
		return getRenderer().getFont(font);
	}

	public static final int fontHeight(int font) {
		return getFont(font).getHeight();
	}

	public static final int stringWidth(String text, int font) {
		return text == null ? 0 : getFont(font).stringWidth(text);
	}

	/**
	 * text cut to width (pixels) with "..." at the end; style's sign bit asks for bold.
	 */
	public static final String truncate(String text, int width, int font, int style) {
		if (text == null) {
			return null;
		}
		Font f = getFont(font | (style & Integer.MIN_VALUE));
		if (f.stringWidth(text) <= width) {
			return text;
		}
		int room = width - f.stringWidth(ELLIPSIS);
		int n = text.length();
		while (n > 0 && f.substringWidth(text, 0, n) > room) {
			n--;
		}
		return text.substring(0, n) + ELLIPSIS;
	}

	/**
	 * The lines of text that fit width: breaks at '\n', else after the last space that fits, else
	 * inside the word.
	 */
	public static final Vector splitLines(String text, int width, int font) {
		Vector lines = new Vector();
		if (text == null) {
			return lines;
		}
		Font f = getFont(font);
		int start = 0;
		int len = text.length();
		while (start < len) {
			int nl = text.indexOf('\n', start);
			int end = nl < 0 ? len : nl;
			if (f.substringWidth(text, start, end - start) <= width) {
				lines.addElement(text.substring(start, end));
				start = end + 1;
				continue;
			}
			int cut = start + 1;
			int lastSpace = -1;
			while (cut < end && f.substringWidth(text, start, cut + 1 - start) <= width) {
				if (text.charAt(cut) == ' ') {
					lastSpace = cut;
				}
				cut++;
			}
			if (cut < end && text.charAt(cut) == ' ') {
				lastSpace = cut;
			}
			if (lastSpace > start) {
				lines.addElement(text.substring(start, lastSpace));
				start = lastSpace + 1;
			} else {
				lines.addElement(text.substring(start, cut));
				start = cut;
			}
		}
		return lines;
	}

	/**
	 * text wrapped to width, at most maxLines lines joined by '\n'; a cut last line ends in "...".
	 */
	public static final String wrapText(String text, int width, int maxLines, int font) {
		Vector lines = splitLines(text, width, font);
		StringBuffer sb = new StringBuffer();
		int count = lines.size();
		for (int i = 0; i < count && i < maxLines; i++) {
			String line = (String) lines.elementAt(i);
			if (i == maxLines - 1 && count > maxLines) {
				line = truncate(line + ELLIPSIS, width, font, 0);
			}
			if (i > 0) {
				sb.append('\n');
			}
			sb.append(line);
		}
		return sb.toString();
	}

	public static final void drawString(Graphics g, String text, int x, int y, int anchor, int fontStyle, boolean underline, int color) {
		if (text == null) {
			return;
		}
		Font f = getFont(fontStyle);
		g.setFont(f);
		g.setColor(color);
		g.drawString(text, x, y, anchor);
		if (underline) {
			int w = f.stringWidth(text);
			int left = (anchor & Graphics.RIGHT) != 0 ? x - w : (anchor & Graphics.HCENTER) != 0 ? x - w / 2 : x;
			int base = (anchor & Graphics.BOTTOM) != 0 ? y : y + f.getBaselinePosition();
			g.drawLine(left, base + 1, left + w, base + 1);
		}
	}

	public static final void drawString(String text, int font, Graphics g, int x, int y) {
		if (text == null) {
			return;
		}
		g.setFont(getFont(font));
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Lines split at '\n', one line height apart; maxWidth above 0 cuts each line to it.
	 */
	public static final void drawText(String text, int font, Graphics g, int x, int y, boolean bold, boolean underline, int maxWidth, int anchor, int color) {
		if (text == null) {
			return;
		}
		int f = bold ? font | Integer.MIN_VALUE : font;
		int h = fontHeight(f);
		String[] lines = ByteUtil.split(text, '\n');
		for (int i = 0; i < lines.length; i++) {
			String line = maxWidth > 0 ? truncate(lines[i], maxWidth, font, f) : lines[i];
			drawString(g, line, x, y + i * h, anchor, f, underline, color);
		}
	}

	/**
	 * A line of text that may not fit its room (the caller cuts it first).
	 */
	public static final void drawScrolling(String text, int font, Graphics g, int x, int y, int color) {
		drawString(g, text, x, y, Graphics.TOP | Graphics.LEFT, font, false, color);
	}
}
