package unnamed;

/**
 * The text of a dialog: wrapped lines, centred unless set otherwise.
 */
public class FormItem extends TextLabel {
	public FormItem() {
		setAlignment(1);
		setTextPadding(4);
	}

	/**
	 * 0 lays the lines out from the start of the line, as setTextAlignment says; 1 centres them.
	 */
	public final void setMode(int mode) {
		setAlignment(mode);
	}

	/**
	 * 1 left to right, 2 right to left.
	 */
	public final void setTextAlignment(int direction) {
		setAlignment(direction == 2 ? 2 : 0);
	}

	/**
	 * The font: 0 small, 1 medium.
	 */
	public final void setStyle(int style) {
		setFont(style);
	}
}
