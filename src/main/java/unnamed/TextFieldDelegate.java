package unnamed;

/**
 * Told by a TextField about its editing. shouldBeginEditing false keeps the field from opening;
 * shouldChangeText true means the delegate took the typed text itself, so the field does not
 * insert it.
 */
public interface TextFieldDelegate {
	void onEditBegin(TextField field);

	boolean shouldBeginEditing(TextField field);

	void onEditEnd(TextField field);

	void onEditFocus(TextField field, boolean focused);

	void onEditCommit(TextField field, int reason);

	boolean shouldChangeText(TextField field, int position, int range, String text);
}
