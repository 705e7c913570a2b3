package unnamed;

/**
 * Receives the outcome of an AlertDialog: onDialogResult with the chosen button id, or
 * onDialogDismiss when the dialog is taken down without a choice.
 */
public interface DialogListener {
	void onDialogResult(AlertDialog dialog, int result);

	void onDialogDismiss(AlertDialog dialog, int result);
}
