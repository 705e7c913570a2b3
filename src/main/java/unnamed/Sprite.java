package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An image view; its preferred size is the image's (or the image width set for it).
 */
public class Sprite extends Container {
	public Picture image = null;
	public int imageWidth = -1;

	public Sprite() {
	}

	public final void setImage(Picture picture) {
		image = picture;
		repaint();
	}

	/**
	 * Shows skin picture id.
	 */
	public final void setImageId(int id) {
		setImage(Bootstrap.getInstance().getImage(id));
	}

	public final void setFrame(int id) {
		setImageId(id);
	}

	public final void setContent(int id) {
		setImageId(id);
	}

	public final void setImageWidth(int w) {
		imageWidth = w;
	}

	/**
	 * Takes the size of the image (or of the image width set).
	 */
	public final void update() {
		pack();
	}

	public int getPreferredWidth() {
		if (imageWidth > 0) {
			return imageWidth;
		}
		return image == null ? 0 : image.getWidth();
	}

	public int getPreferredHeight() {
		if (image == null) {
			return imageWidth > 0 ? imageWidth : 0;
		}
		return image.getHeight();
	}

	public void paint(Graphics g, Rect clip) {
		super.paint(g, clip);
		if (image != null) {
			image.draw(g, 0, 0, getWidth(), getHeight());
		}
	}
}
