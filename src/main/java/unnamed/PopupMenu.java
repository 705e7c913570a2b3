package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A menu of strings (by string id) shown over the screen in the modal layer. Up and down move the
 * highlight, fire or the left soft key choose the item, the right soft key or back close the menu
 * with -1; a tap chooses the item under it. The listener hears the chosen id (onPopupResult).
 */
public class PopupMenu extends Container {
	public int id = 0;
	private String title;
	private ScreenWrapper listener;
	private int[] itemIds;
	private int highlighted = 0;

	public PopupMenu(String title, ScreenWrapper listener, int[] itemIds, Object extra, int mode) {
		this.title = title;
		this.listener = listener;
		this.itemIds = (itemIds != null) ? itemIds : new int[0];
		setBackgroundColor(0xffffff);
	}

	private static int lineHeight() {
		return FontUtil.fontHeight(1) + 6;
	}

	private int top() {
		return (title != null) ? lineHeight() : 0;
	}

	/**
	 * Shows the menu y pixels below the top of root. A field being edited ends its editing, so the
	 * menu takes the keys.
	 */
	public void show(Container root, int y) {
		if (TextField.getFocused() != null) {
			TextField.getFocused().endEditing(7);
		}
		highlighted = 0;
		int w = LayerManager.getDisplaySize(1);
		int height = top() + itemIds.length * lineHeight();
		setBounds(8, root.getY() + y, w - 16, height);
		AlertDialog.showModal(this);
	}

	private void close(int itemId) {
		AlertDialog.closeModal(this);
		if (listener != null) {
			listener.onPopupResult(this, itemId);
		}
	}

	public boolean isReady() {
		return !hidden && parent != null;
	}

	public boolean handleAction(int keyCode, int action) {
		switch (action) {
		case 0:
			if (highlighted > 0) {
				highlighted--;
				repaint();
			}
			break;
		case 1:
			if (highlighted < itemIds.length - 1) {
				highlighted++;
				repaint();
			}
			break;
		case 4:
		case 5:
			if (itemIds.length > 0) {
				close(itemIds[highlighted]);
			}
			break;
		case 6:
		case 7:
			close(-1);
			break;
		default:
			break;
		}
		return true;
	}

	public boolean hasPendingEvent(Message msg) {
		return true;
	}

	public void handleEvent(Message msg) {
		PointerEvent ev = (PointerEvent) msg.items.elementAt(0);
		if (ev.type == 3) {
			int i = (ev.y - top()) / lineHeight();
			if (ev.y >= top() && i < itemIds.length) {
				close(itemIds[i]);
			}
		}
	}

	public void paint(Graphics g, Rect clip) {
		super.paint(g, clip);
		int w = getWidth();
		int line = lineHeight();
		int y = top();
		if (title != null) {
			g.setColor(0x0055aa);
			g.fillRect(0, 0, w, line);
			FontUtil.drawString(g, title, 4, 3, Graphics.TOP | Graphics.LEFT, 1, false, 0xffffff);
		}
		for (int i = 0; i < itemIds.length; i++) {
			int color = 0;
			if (i == highlighted) {
				g.setColor(10202);
				g.fillRect(0, y, w, line);
				color = 0xffffff;
			}
			FontUtil.drawString(g, StringResources.getString(itemIds[i]), 6, y + 3, Graphics.TOP | Graphics.LEFT, 1, false, color);
			y += line;
		}
		g.setColor(0x888888);
		g.drawRect(0, 0, w - 1, getHeight() - 1);
	}
}
