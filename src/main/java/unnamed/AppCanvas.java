/*
 * Turns the platform's Canvas callbacks into app events: every callback checks context first, so
 * while the splash Context is set, input is ignored and only the Context is drawn. Each input
 * callback hands the event to LayerManager and then asks for a repaint, so any change the event
 * caused shows up on screen.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The one Canvas of the app (full screen). While a Context (the splash) is set it draws only
 * that; otherwise it paints the LayerManager and passes keys, pointer and size changes to it.
 */
public final class AppCanvas extends Canvas {
	public Context context = null;
	/** Between showNotify and hideNotify. */
	public boolean shown = false;

	public AppCanvas() {
		setFullScreenMode(true);
	}

	protected final void paint(Graphics g) {
		// The Context's bounds are reset to the canvas size on every paint, so a resized screen
		// reaches it without a separate notice.
		if (context != null) {
			context.bounds.size.width = getWidth();
			context.bounds.size.height = getHeight();
			context.paint(g, context.bounds);
			return;
		}
		// Clearing to white first leaves any area no layer covers white rather than stale.
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());
		LayerManager.getInstance().paint(g);
	}

	protected final void keyPressed(int keyCode) {
		if (context == null) {
			LayerManager.getInstance().routeKeyPress(keyCode, 0);
			repaint();
		}
	}

	protected final void keyReleased(int keyCode) {
		if (context == null) {
			LayerManager.getInstance().routeKeyRelease(keyCode, 0);
			repaint();
		}
	}

	protected final void keyRepeated(int keyCode) {
		if (context == null) {
			LayerManager.getInstance().routeKeyRepeat(keyCode, 0);
			repaint();
		}
	}

	protected final void pointerPressed(int x, int y) {
		if (context == null) {
			LayerManager.getInstance().onPress(x, y);
			repaint();
		}
	}

	protected final void pointerDragged(int x, int y) {
		if (context == null) {
			LayerManager.getInstance().onDrag(x, y);
			repaint();
		}
	}

	protected final void pointerReleased(int x, int y) {
		if (context == null) {
			LayerManager.getInstance().onRelease(x, y);
			repaint();
		}
	}

	protected final void sizeChanged(int w, int h) {
		// This is set even while the splash is up, so it is already right when the layers take
		// over: a width of 175 counts as small, 176 does not.
		DisplayInfo.smallScreen = w < 176;
		if (context == null) {
			LayerManager.getInstance().resize(w, h);
		}
		repaint();
	}

	protected final void showNotify() {
		shown = true;
		if (context == null) {
			LayerManager.getInstance().resize(getWidth(), getHeight());
		}
	}

	protected final void hideNotify() {
		shown = false;
		if (context == null) {
			LayerManager.getInstance().resize(getWidth(), getHeight());
		}
	}
}
