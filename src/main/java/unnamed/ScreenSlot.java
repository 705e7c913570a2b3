package unnamed;

/**
 * A slot of the shell: the model screen and the view controller (content) of one id. open()
 * makes both on first use and shows the content.
 */
public abstract class ScreenSlot {

	// The UI state of the slot's sub-app (unread count, push wake details).
	public UiState state = new UiState();

	private Screen screen = null;
	private UiController content = null;

	public Screen createModel() {
		return null;
	}

	public UiController createMainTask() {
		return null;
	}

	public final void open() {
		if (content == null) {
			screen = getScreen();
			content = createMainTask();
		}
		content.show();
	}

	public final Screen getScreen() {
		if (screen == null) {
			screen = createModel();
		}
		return screen;
	}

	/**
	 * The view controller, null until the slot is opened.
	 */
	public final Object getContent() {
		return content;
	}

	public final boolean isActive() {
		return content != null && content.isActive();
	}
}
