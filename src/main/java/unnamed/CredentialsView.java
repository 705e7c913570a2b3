package unnamed;

/**
 * The view the sign-in screen of a sub-app switches to once its service is signed in: it names
 * the service and the account signed in.
 */
public class CredentialsView extends View {

	public final int id;

	private final TextLabel label = new TextLabel();

	public CredentialsView(int id) {
		this.id = id;
		setBackgroundColor(0xffffff);
		label.setTextPadding(8);
		label.setText(Screen.getDisplayName(id) + ": " + Screen.getInstance(id).getUsername());
		addChild(label);
	}

	public void onLayout() {
		label.setPosition(0, 0);
		label.setWidth(getWidth());
	}

	/**
	 * Takes the view down from the screen it is shown over.
	 */
	public final void hide(boolean animated, boolean release) {
		detach();
	}
}
