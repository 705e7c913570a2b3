package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The renderer: fonts by id for FontUtil, paint bracketing for LayerManager and font ids of the
 * skin. Font ids: 0 small, 1 medium, 2 large; the sign bit (Integer.MIN_VALUE) asks for bold.
 */
public class Renderer {
	private final Font[] fonts = new Font[6];

	public Renderer() {
	}

	public Font getFont(int id) {
		boolean bold = id < 0;
		int size = id & 0xff;
		if (size > 2) {
			size = 1;
		}
		int index = size * 2 + (bold ? 1 : 0);
		if (fonts[index] == null) {
			int s = size == 0 ? Font.SIZE_SMALL : size == 1 ? Font.SIZE_MEDIUM : Font.SIZE_LARGE;
			fonts[index] = Font.getFont(Font.FACE_SYSTEM, bold ? Font.STYLE_BOLD : Font.STYLE_PLAIN, s);
		}
		return fonts[index];
	}

	public void beginPaint() {
	}

	public void endPaint() {
	}

	/**
	 * The skin keeps its images under the ids it is asked for.
	 */
	public int getFontId(int id, int subApp) {
		return id;
	}
}
