/*
 * Top-level container that makes itself the active widget and forwards pointer events from kind-0
 * messages to the child under the pointer, in that child's coordinates. It can also draw a
 * free/total memory readout in the top-right corner, and it shows a pending screen only if one
 * exists and is not disposed.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MemoryScreen extends Container {
	public int mode = 0;
	private static boolean showMemory = false;
	private Container pendingScreen = null;	

    public MemoryScreen() {
    	super();
    	setForeground(true);
    	activeWidget = this;
    }

	/**
	 * Releases the foreground screen
	 */
	public final void release() {
		setForeground(false);
		invalidate();
		LayerManager.getInstance().setForegroundWidget(this);
	}

	/**
	 * controller method for handling the given <code>Message</code>.
	 * 
	 * @param message message to be consumed
	 */
	public final void handleEvent(Message message) {
		if (message == null) {
			return;
		}
		// only messages of kind 0 carry events that are forwarded to a child
		if (message.kind == 0) {
			Vector events = null;
			if ((events = message.items) != null && events.size() > 0) {
				PointerEvent evt;
				Container comp;
				// Only the first event in the message's item list locates the target and is
				// forwarded.
				Point p = (evt = ((PointerEvent)events.elementAt(0))).toPoint(null);
				if ((comp = findTarget(p, message)) != null) {
					p = toLocal(p, comp);
					evt = new PointerEvent(evt.type, comp, this, evt.code, p.posX, p.posY, evt.time);
					comp.sendMessage(new Message(message.kind, message.priority, message.timestamp, evt));
				}
			}
		}
	}

	public final Responder getManager() {
		return LayerManager.getInstance();
	}

	/**
	 * Paint memory used
	 * @param graphics
	 * @param clip
	 */
	public final void paintMemoryUsage(Graphics graphics, Rect clip) {
		if (showMemory) {
			Rect r = getBounds();
			graphics.setColor(0xffffff);
			String memoryUsage = new StringBuffer(64)
				.append(Runtime.getRuntime().freeMemory())
				.append("/")
				.append(Runtime.getRuntime().totalMemory())
				.toString();
			
			int width = FontUtil.stringWidth(memoryUsage, 1);
			
			// The rounded background is 4 px wider than the text and right-aligned, and the text
			// sits 2 px in from the right edge and the top; e.g. text width 80 on a 240 px screen
			// fills from x 156 and draws at x 158.
			graphics.fillRoundRect(r.size.width - 4 - width, 0, width + 4, FontUtil.fontHeight(1) + 4, 6, 6);
			FontUtil.drawString(memoryUsage, 1, graphics, r.size.width - 2 - width, 2);
		}
	}
	
	public final boolean hasPendingScreen() {
		return (pendingScreen != null && !(pendingScreen.disposed));
	}
	
	public final void flushPendingScreen() {
		if (hasPendingScreen()) {
			pendingScreen.show(getBounds());
		}
	}
}
