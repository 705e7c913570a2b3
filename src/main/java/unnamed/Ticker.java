package unnamed;

/**
 * Ticks every 200 ms while the sign-in screen is up (SetCredentialsViewController): each tick
 * redraws the dialogs over the screens, so the progress box stays drawn while the sign-in runs.
 */
public final class Ticker {

	public final void tick() {
		LayerManager.getInstance().getOrCreateLayer().repaint();
	}
}
