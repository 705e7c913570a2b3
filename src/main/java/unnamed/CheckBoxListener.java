package unnamed;

/**
 * Implementations are told through onEvent when a check box of theirs is flipped.
 */
public interface CheckBoxListener {
	/**
	 * Callback invoked when the check box is flipped.
	 * 
	 * @param box
	 *        the check box
	 */
	void onEvent(CheckBox box);
}
