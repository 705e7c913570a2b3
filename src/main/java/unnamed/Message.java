/*
 * Holds one event message: a kind, a priority, a timestamp, and a list of PointerEvents that
 * starts with the event given to the constructor. getItemsFor picks out the events aimed at one
 * container.
 */
package unnamed;

import java.util.Vector;

public final class Message {
	public int kind = 0;
	public int priority = 0;
	public long timestamp = System.currentTimeMillis();
	public Vector items = new Vector(1, 2);
	
	/**
	 * Only 0 and 1 are accepted; other values leave the default 0, as in setPriority.
	 */
	private void setKind(int kind) {
		if (kind >= 0 && kind <= 1) {
			this.kind = kind;
		}
		return;
	}
	
	private void setPriority(int p) {
		if (p >= 0 && p <= 1) {
			this.priority = p;
		}
		return;
	}
	
	public final void addItem(PointerEvent item) {
		this.items.addElement(item);
		return;
	}
	
	/**
	 * Returns null when target is null or there are no items. Otherwise it returns a vector,
	 * possibly empty, of the events whose target is that same object.
	 */
	public final Vector getItemsFor(Container target) {
		Vector subset = null;
		int limit = this.items.size();
		if ((target != null) && (limit > 0)) {
			subset = new Vector(1, limit - 1);
			for (int i = 0; i < limit; i++) {
				PointerEvent event;
				if ((event = (PointerEvent) items.elementAt(i)).target == target) {
					subset.addElement(event);
				}
			}
			return subset;
		}
		return subset;
	}
	
	public Message(int kind, int priority, long timestamp,
				   PointerEvent item) {
		setKind(kind);
		setPriority(priority);
		this.timestamp = timestamp;
		addItem(item);
	}
}
