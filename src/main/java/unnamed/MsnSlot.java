package unnamed;

/**
 * The slot and storage of the messenger sub-app 10005.
 */
public final class MsnSlot extends AppStorage {

	public MsnSlot() {
		baseId = 10005;
	}

	public final Screen createModel() {
		return Screen.getInstance(10005);
	}

	public final UiController createMainTask() {
		return TaskHolder.getInstance();
	}
}
