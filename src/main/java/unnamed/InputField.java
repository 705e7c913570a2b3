package unnamed;

/**
 * The TextField under the name the form pages use; every field a row makes is one, so it serves
 * under both names.
 */
public class InputField extends TextField {
	public InputField(Object listener) {
		super(listener);
	}

	public static InputField getFocused() {
		TextField f = TextField.getFocused();
		return (f instanceof InputField) ? (InputField) f : null;
	}
}
