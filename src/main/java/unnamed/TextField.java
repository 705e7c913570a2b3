package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A one-line text entry drawn in a row (LabeledFieldRow). Fire (a tap on the row fires it) starts editing: the field
 * becomes the top screen of LayerManager and takes the keys. Character keys are typed at the end
 * of the text, clear (action 8) deletes the last character, and fire, the soft keys or back end
 * the editing; up and down end it and move on in the list. Its listener, a TextFieldDelegate or a
 * FieldListener, hears each step and may refuse to begin or take typed text itself.
 */
public class TextField extends Container implements NotificationListener {
	private static TextField focused = null;

	/** MIDP TextField constraints of the text: 1 e-mail address, 65536 password. */
	public int inputMode = 0;
	/** The label of its row: the title of the native text box. */
	String title = null;
	private Object listener;
	private String text = "";
	private String suffix = null;
	private int suffixAlign = 0;
	private boolean masked = false;
	private boolean editing = false;

	public TextField(Object listener) {
		this.listener = listener;
	}

	/**
	 * The field being edited, null when none.
	 */
	public static TextField getFocused() {
		return focused;
	}

	public final String getValue() {
		return text;
	}

	public final String getText() {
		return getValue();
	}

	public final void setText(String text) {
		this.text = (text == null) ? "" : text;
		repaint();
	}

	public final void insertText(String s) {
		setText(text + s);
	}

	public final void setMasked(boolean flag) {
		masked = flag;
	}

	final void setSuffix(String s, int align) {
		suffix = s;
		suffixAlign = align;
		repaint();
	}

	final String getSuffix() {
		return suffix;
	}

	// ---- editing ----

	/**
	 * Starts editing unless the listener refuses; false then.
	 */
	public final boolean beginEditing() {
		if (editing) {
			return true;
		}
		if (listener instanceof TextFieldDelegate) {
			TextFieldDelegate d = (TextFieldDelegate) listener;
			if (!d.shouldBeginEditing(this)) {
				return false;
			}
			d.onEditBegin(this);
		} else if (listener instanceof FieldListener) {
			FieldListener l = (FieldListener) listener;
			if (l.onCancelAction((InputField) this)) {
				return false;
			}
			l.onAction((InputField) this);
		}
		editing = true;
		focused = this;
		active = true;
		LayerManager.getInstance().setTopScreen(this);
		if (listener instanceof TextFieldDelegate) {
			((TextFieldDelegate) listener).onEditFocus(this, true);
		} else if (listener instanceof FieldListener) {
			((FieldListener) listener).onToggle((InputField) this, true);
		}
		repaint();
		if (AppContext.hiddenTextBox) {
			// The phone's own text box, behind the field, does the editing; it answers 28 or 29.
			NotificationManager.addListener(this, 28, null);
			NotificationManager.addListener(this, 29, null);
			LayerManager.getInstance().showTextBox(title, text, 256, inputMode);
		}
		return true;
	}

	/**
	 * The native text box closed: OK (28) brings its text, cancel (29) keeps the field's; both end
	 * the editing as fire and back do.
	 */
	public void onNotification(MessageEntry entry) {
		NotificationManager.removeListener(this, 28, null);
		NotificationManager.removeListener(this, 29, null);
		if (entry.type == 28) {
			setText((String) entry.headers.get("NotiPropNativeTextBoxText"));
		}
		endEditing(entry.type == 28 ? 4 : 7);
	}

	/**
	 * Ends editing; reason is the action that ended it.
	 */
	public final void endEditing(int reason) {
		if (!editing) {
			return;
		}
		editing = false;
		active = false;
		if (focused == this) {
			focused = null;
		}
		if (listener instanceof TextFieldDelegate) {
			TextFieldDelegate d = (TextFieldDelegate) listener;
			d.onEditFocus(this, false);
			d.onEditEnd(this);
			d.onEditCommit(this, reason);
		} else if (listener instanceof FieldListener) {
			FieldListener l = (FieldListener) listener;
			l.onToggle((InputField) this, false);
			l.onTouchEnd((InputField) this);
			l.onDone((InputField) this, reason);
		}
		repaint();
	}

	/**
	 * Types text at position, replacing range characters, unless the listener takes it.
	 */
	private void change(int position, int range, String s) {
		boolean taken = false;
		if (listener instanceof TextFieldDelegate) {
			taken = ((TextFieldDelegate) listener).shouldChangeText(this, position, range, s);
		} else if (listener instanceof FieldListener) {
			taken = ((FieldListener) listener).onCommand((InputField) this, position, range, s);
		}
		if (!taken) {
			setText(text.substring(0, position) + s + text.substring(position + range));
		}
	}

	public void close() {
		endEditing(7);
	}

	public boolean isReady() {
		return editing && super.isReady();
	}

	public boolean handleKeyPress(int keyCode, int state) {
		if (editing && keyCode >= 32) {
			change(text.length(), 0, String.valueOf((char) keyCode));
			return true;
		}
		return super.handleKeyPress(keyCode, state);
	}

	public boolean handleKeyRepeat(int keyCode, int state) {
		return handleKeyPress(keyCode, state);
	}

	public boolean handleAction(int keyCode, int action) {
		if (!editing) {
			return action == 4 && beginEditing();
		}
		switch (action) {
		case 0:
		case 1:
			endEditing(action);
			return false;
		case 8:
			if (text.length() > 0) {
				change(text.length() - 1, 1, "");
			}
			return true;
		case 4:
		case 5:
		case 6:
		case 7:
			endEditing(action);
			return true;
		default:
			return true;
		}
	}

	// ---- paint ----

	public void paint(Graphics g, Rect clip) {
		super.paint(g, clip);
		int w = getWidth();
		int h = getHeight();
		g.setColor(0xffffff);
		g.fillRect(0, 0, w - 1, h - 1);
		g.setColor(editing ? 0x0055aa : 0x888888);
		g.drawRect(0, 0, w - 1, h - 1);
		StringBuffer shown = new StringBuffer();
		if (masked) {
			for (int i = 0; i < text.length(); i++) {
				shown.append('*');
			}
		} else {
			shown.append(text);
		}
		String s = shown.toString();
		if (suffix != null && suffixAlign != 2) {
			s = s + suffix;
		} else if (suffix != null) {
			s = suffix + s;
		}
		int y = (h - FontUtil.fontHeight(1)) / 2;
		String line = FontUtil.truncate(s, w - 8, 1, 1);
		FontUtil.drawString(g, line, 4, y, Graphics.TOP | Graphics.LEFT, 1, false, 0);
		if (editing) {
			int x = 4 + FontUtil.stringWidth(line, 1);
			g.setColor(0);
			g.drawLine(x, y, x, y + FontUtil.fontHeight(1));
		}
	}
}
