package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * The display handler: shows the splash Context and then the app's Canvas (AppCanvas), and
 * tells the size of the screen.
 */
public final class Navigator {
	private Display display;
	/** Shows the Context while no screen is set; also measures the display. */
	private final AppCanvas splash = new AppCanvas();
	private AppCanvas screen = null;

	private Navigator(Display display) {
		this.display = display;
		DisplayInfo.smallScreen = splash.getWidth() < 176;
	}

	public static final Navigator create(Display display) {
		return new Navigator(display);
	}

	public final void setContext(Context context) {
		splash.context = context;
		if (context != null && screen == null) {
			display.setCurrent(splash);
		}
	}

	public final void setScreen(AppCanvas screen) {
		this.screen = screen;
		display.setCurrent(screen);
		screen.repaint();
	}

	public final AppCanvas getCanvas() {
		return screen != null ? screen : splash;
	}

	/**
	 * Brings the app's Canvas back (after a pause or a native text box).
	 */
	public final void resume() {
		display.setCurrent(getCanvas());
		repaint();
	}

	/**
	 * Shows a native screen (LayerManager's text box) in place of the Canvas.
	 */
	public final void show(Displayable d) {
		display.setCurrent(d);
	}

	/**
	 * Leaves the native text box for the Canvas. A listener (LayerManager) is told the box was
	 * confirmed and reads its text; null means cancelled.
	 */
	public final void setCurrent(Displayable box, Object listener) {
		resume();
		if (listener instanceof LayerManager) {
			((LayerManager) listener).onTextBoxShown(box);
		}
	}

	public final void repaint() {
		getCanvas().repaint();
	}

	public final boolean isForeground() {
		return getCanvas().shown;
	}

	public final int getDisplayWidth() {
		return getCanvas().getWidth();
	}

	public final int getDisplayHeight() {
		return getCanvas().getHeight();
	}

	public final Size getSize() {
		return new Size(getDisplayWidth(), getDisplayHeight());
	}
}
