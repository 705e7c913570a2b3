package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws a skin picture by id with its top left corner at x, y.
 */
public final class IconRenderer {
	private IconRenderer() {
	}

	public static final void draw(Graphics g, int iconId, int x, int y) {
		Picture p = Bootstrap.getInstance().getImage(iconId);
		if (p != null) {
			p.draw(g, x, y);
		}
	}
}
