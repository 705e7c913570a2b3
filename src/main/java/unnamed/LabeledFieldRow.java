package unnamed;

/**
 * A row with a label line above a text field. setText and getText are the field's text, setLabel
 * the label's; the suffix (a domain such as "@host") is shown after the text, or before it when
 * right-to-left (align 2).
 */
public class LabeledFieldRow extends MenuItem {
	public final InputField field;
	/** The same field as field. */
	public final TextField textField;
	private final TextLabel label = new TextLabel();

	/**
	 * listener is a TextFieldDelegate or a FieldListener, or null.
	 */
	public LabeledFieldRow(String reuseId, Object listener) {
		super(reuseId);
		field = new InputField(listener);
		textField = field;
		label.setFont(0);
		addChild(label);
		addChild(field);
		activeWidget = field;
	}

	public final void setLabel(String label) {
		this.label.setText(label);
		field.title = label;
	}

	public final void setText(String text) {
		field.setText(text);
	}

	public final String getText() {
		return field.getText();
	}

	public final String getSuffix() {
		return field.getSuffix();
	}

	public final void setSuffix(String suffix, int align) {
		field.setSuffix(suffix, align);
	}

	/**
	 * The label takes a line at the top, the field the rest of the row.
	 */
	public void layout() {
		super.layout();
		int line = FontUtil.fontHeight(0) + 2;
		label.setBounds(4, 2, getWidth() - 8, line);
		field.setBounds(4, line + 2, getWidth() - 8, Math.max(line, getHeight() - line - 6));
	}
}
