package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image of the skin or a contact icon.
 */
public final class Picture {
	public Image image;

	public Picture(Image image) {
		this.image = image;
	}

	public final int getWidth() {
		return image == null ? 0 : image.getWidth();
	}

	public final int getHeight() {
		return image == null ? 0 : image.getHeight();
	}

	/**
	 * The image is drawn as it is; the tint is not used.
	 */
	public final void setColor(int color) {
	}

	public final void draw(Graphics g, int x, int y) {
		if (image != null) {
			g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Drawn centred in the box x, y, w, h.
	 */
	public final void draw(Graphics g, int x, int y, int w, int h) {
		draw(g, x + (w - getWidth()) / 2, y + (h - getHeight()) / 2);
	}
}
