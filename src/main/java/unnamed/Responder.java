package unnamed;

/**
 * Root of the responder chain. LayerManager hands a key to the top screen through
 * handleKeyPress/Release/Repeat and, while that returns false, on to getNext(). The default press
 * turns the key code into an action code (KeyMapper.getAction) and calls handleAction.
 * handleKey and onKeyEvent are other names of handleAction that pages call and override.
 */
public abstract class Responder {
	public boolean active = false;

	public Responder() {
	}

	public boolean canActivate() {
		return true;
	}

	public boolean canDeactivate() {
		return true;
	}

	public void deactivate() {
		active = false;
	}

	/**
	 * The next responder for a key this one leaves unhandled; null ends the chain.
	 */
	public Responder getNext() {
		return null;
	}

	public boolean handleKeyPress(int keyCode, int state) {
		int action = KeyMapper.getAction(keyCode);
		if (action < 0) {
			return false;
		}
		return handleAction(keyCode, action);
	}

	public boolean handleKeyRelease(int keyCode, int state) {
		return false;
	}

	/**
	 * A held key repeats the moves of actions 0 to 3.
	 */
	public boolean handleKeyRepeat(int keyCode, int state) {
		int action = KeyMapper.getAction(keyCode);
		if (action < 0 || action > 3) {
			return false;
		}
		return handleAction(keyCode, action);
	}

	/**
	 * Actions: 0 up, 1 down, 2 left, 3 right, 4 fire, 5 left soft key, 6 right soft key, 7 back,
	 * 8 clear, 9 end; -1 for other keys (see KeyMapper.getAction).
	 */
	public boolean handleAction(int keyCode, int action) {
		return false;
	}

	public boolean handleKey(int keyCode, int action) {
		return handleAction(keyCode, action);
	}

	public boolean onKeyEvent(int keyCode, int action) {
		return handleAction(keyCode, action);
	}

	/**
	 * A child was tapped or chosen. Containers pass it up to their parent.
	 */
	public void onChildSelected(Container child) {
	}
}
