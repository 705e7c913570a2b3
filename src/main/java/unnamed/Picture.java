package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image of the skin or a contact icon.
 */
public final class Picture {
	public Image image;
	/** Tint asked for by the caller; the image is drawn as it is. */
	public int color = -1;

	public Picture(Image image) {
		this.image = image;
	}

	public final int getWidth() {
		return image == null ? 0 : image.getWidth();
	}

	public final int getHeight() {
		return image == null ? 0 : image.getHeight();
	}

	public final void setColor(int color) {
		this.color = color;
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
