package unnamed;

/**
 * A panel of views placed by its screen (the header of a screen). Style 44 is the header look:
 * a white background.
 */
public class ContentPanel extends Container {
	public ContentPanel() {
	}

	public final void setStyle(int style) {
		if (style == 44) {
			setBackgroundColor(0xffffff);
		}
	}
}
