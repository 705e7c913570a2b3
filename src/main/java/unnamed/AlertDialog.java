package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A dialog box shown over the screens in the modal layer of LayerManager, which hands it the keys
 * first. buttons is the string id of its one button (1010), or CONFIRM for two buttons (1074 on
 * the left soft key and fire, 1075 on the right), or -1 for none (a progress box, whose keys go on
 * to its owner screen). Choosing a button closes the dialog and gives the button id to the
 * listener (onDialogResult); back closes a cancelable dialog (onDialogDismiss).
 */
public class AlertDialog extends Container {
	public static final int CONFIRM = 0;

	public int id = 0;
	public boolean cancelable = false;
	/** The text. */
	public final FormItem message = new FormItem();
	/** Drawn beside the text, may be null. */
	public Picture icon = null;
	/** Where the keys the dialog leaves go. */
	public Responder owner = null;
	private String title;
	private DialogListener listener;
	private int[] buttonIds;
	private int chosen = -1;

	public AlertDialog(String title, String text, DialogListener listener, int buttons) {
		this(title, text, listener, buttons, 0);
	}

	/**
	 * icon is the id of the picture shown beside the text (Bootstrap), 0 for none.
	 */
	public AlertDialog(String title, String text, DialogListener listener, int buttons, int icon) {
		this.title = title;
		this.listener = listener;
		if (buttons == CONFIRM) {
			buttonIds = new int[] {1074, 1075};
		} else if (buttons > 0) {
			buttonIds = new int[] {buttons};
		} else {
			buttonIds = new int[0];
		}
		if (icon > 0) {
			this.icon = Bootstrap.getInstance().getImage(icon);
		}
		message.setText(text);
		addChild(message);
		setBackgroundColor(0xffffff);
	}

	/**
	 * Adds view on top of the modal layer. Network threads show dialogs too, so this takes the
	 * lock that painting and key routing hold.
	 */
	static void showModal(Container view) {
		LayerManager.getLock().lock();
		try {
			LayerManager.getInstance().getOrCreateLayer().addChild(view);
		} finally {
			LayerManager.getLock().unlock();
		}
		view.repaint();
	}

	static void closeModal(Container view) {
		LayerManager.getLock().lock();
		try {
			view.detach();
		} finally {
			LayerManager.getLock().unlock();
		}
		view.repaint();
	}

	public void show() {
		int w = LayerManager.getDisplaySize(1);
		int h = LayerManager.getDisplaySize(2);
		int line = FontUtil.fontHeight(1) + 6;
		int iconWidth = (icon != null) ? icon.getWidth() + 4 : 0;
		int top = (title != null) ? line : 4;
		message.setPosition(4 + iconWidth, top);
		message.setWidth(w - 16 - 8 - iconWidth);
		int height = top + Math.max(message.getHeight(), iconWidth) + 4 + (buttonIds.length > 0 ? line : 0);
		setBounds(8, (h - height) / 2, w - 16, height);
		showModal(this);
	}

	public void dismiss() {
		if (parent == null) {
			return;
		}
		closeModal(this);
		if (listener != null) {
			listener.onDialogDismiss(this, chosen);
		}
	}

	private void choose(int buttonId) {
		chosen = buttonId;
		closeModal(this);
		if (listener != null) {
			listener.onDialogResult(this, buttonId);
		}
	}

	/**
	 * The text of the chosen button, null before a choice.
	 */
	public String getSelectedItem() {
		return (chosen > 0) ? StringResources.getString(chosen) : null;
	}

	public Responder getNext() {
		return owner;
	}

	public boolean handleAction(int keyCode, int action) {
		if (buttonIds.length == 0) {
			return false;
		}
		switch (action) {
		case 4:
		case 5:
			choose(buttonIds[0]);
			break;
		case 6:
			choose(buttonIds[buttonIds.length - 1]);
			break;
		case 7:
			if (cancelable) {
				dismiss();
			} else if (buttonIds.length == 1) {
				choose(buttonIds[0]);
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * A tap on the left half of the button line chooses the first button, on the right half the
	 * last.
	 */
	public boolean hasPendingEvent(Message msg) {
		return buttonIds.length > 0;
	}

	public void handleEvent(Message msg) {
		PointerEvent ev = (PointerEvent) msg.items.elementAt(0);
		if (ev.type == 3 && buttonIds.length > 0 && ev.y >= getHeight() - FontUtil.fontHeight(1) - 6) {
			choose(buttonIds[ev.x < getWidth() / 2 ? 0 : buttonIds.length - 1]);
		}
	}

	public void paint(Graphics g, Rect clip) {
		super.paint(g, clip);
		int w = getWidth();
		int h = getHeight();
		int line = FontUtil.fontHeight(1) + 6;
		g.setColor(0x0055aa);
		g.drawRect(0, 0, w - 1, h - 1);
		if (title != null) {
			g.fillRect(0, 0, w, line);
			FontUtil.drawString(g, title, 4, 3, Graphics.TOP | Graphics.LEFT, 1, false, 0xffffff);
		}
		if (icon != null) {
			icon.draw(g, 4, message.getY());
		}
		if (buttonIds.length > 0) {
			int y = h - line;
			g.setColor(0xe0e0e0);
			g.fillRect(1, y, w - 2, line - 1);
			FontUtil.drawString(g, StringResources.getString(buttonIds[0]), 4, y + 3, Graphics.TOP | Graphics.LEFT, 1, false, 0);
			if (buttonIds.length > 1) {
				FontUtil.drawString(g, StringResources.getString(buttonIds[1]), w - 4, y + 3, Graphics.TOP | Graphics.RIGHT, 1, false, 0);
			}
		}
	}
}
