package unnamed;

/**
 * The screen wrapper of a sub-app, known by its id; its dialog is the one the sub-app shows.
 */
public class TypedScreenWrapper extends ScreenWrapper {
	public TypedScreenWrapper(int subAppId) {
		setServiceId(subAppId);
	}
}
