package unnamed;

/**
 * The listener of an InputField, the same calls as TextFieldDelegate under other names:
 * onAction = onEditBegin, onCancelAction = a refusal to begin editing (true refuses),
 * onTouchEnd = onEditEnd, onToggle = onEditFocus, onDone = onEditCommit,
 * onCommand = shouldChangeText.
 */
public interface FieldListener {
	void onAction(InputField field);

	boolean onCancelAction(InputField field);

	void onTouchEnd(InputField field);

	void onToggle(InputField field, boolean focused);

	void onDone(InputField field, int reason);

	boolean onCommand(InputField field, int position, int range, String text);
}
