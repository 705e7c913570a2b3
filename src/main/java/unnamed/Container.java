package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A view: a rectangle in its parent's coordinates with child views. paint(Graphics, Rect) draws
 * in local coordinates (0,0 is the top left corner) and clip is local too; children are drawn
 * translated to their origin and clipped to their bounds (ClipStack). Pointer messages arrive at
 * the deepest child under the point that wants them (hasPendingEvent); a tap (press and release
 * on a selectable view) calls onChildSelected(view), which climbs the parents, so a list or a
 * screen can react. Keys not handled by a view go to getNext(): the screen wrapper it is the root
 * view of, else its parent.
 */
public class Container extends ViewComponent {
	public int id = -1;
	public Container parent = null;
	public Vector children = new Vector();
	public Container activeWidget = null;
	/** The screen this view is the root view of (set by the screen), see getWrapper. */
	public ScreenWrapper wrapper = null;
	public ViewOwner context = null;
	public boolean hidden = false;
	public boolean disposed = false;
	public int priority = 0;
	public int displayMode = 0;
	public int layoutMode = 0;
	public int layerType = 0;
	public int alignment = 0;
	public int itemType = 0;

	// geometry
	protected Rect bounds = new Rect();
	public int paddingLeft = 0;
	public int leftInset = 0;
	public int topInset = 0;
	public int rightInset = 0;
	public int bottomInset = 0;
	public int marginLeft = 0;
	public int marginTop = 0;
	public int marginRight = 0;
	public int borderX = 0;
	public int borderY = 0;
	public int spacing = 0;

	// look and state
	/** ARGB; an alpha of 0 draws no background. */
	private int fillColor = 0;
	public int highlightColor = -1;
	public boolean focused = false;
	public boolean selectable = false;
	public boolean selected = false;
	/** 0 normal, 1 pressed by the pointer, 3 focused. */
	public int inputState = 0;

	public Container() {
	}

	// ---- tree ----

	public void addChild(Container child) {
		if (child == null || child == this) {
			return;
		}
		if (child.parent != null) {
			child.parent.removeChild(child);
		}
		child.parent = this;
		children.addElement(child);
		if (layerType == 2) {
			hidden = false;
		}
		child.onAttach();
	}

	public final void add(Container child) {
		addChild(child);
	}

	public final void addSubview(Container child) {
		addChild(child);
	}

	public void removeChild(Container child) {
		if (child != null && children.removeElement(child)) {
			child.parent = null;
			if (activeWidget == child) {
				activeWidget = null;
			}
			if (layerType == 2 && children.isEmpty()) {
				hidden = true;
			}
		}
	}

	public void detach() {
		if (parent != null) {
			parent.removeChild(this);
		}
	}

	/**
	 * True for this view and every view below it.
	 */
	public final boolean contains(Container view) {
		for (Container c = view; c != null; c = c.parent) {
			if (c == this) {
				return true;
			}
		}
		return false;
	}

	public final Container findById(int viewId) {
		if (id == viewId) {
			return this;
		}
		for (int i = 0; i < children.size(); i++) {
			Container found = ((Container) children.elementAt(i)).findById(viewId);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public final Container findViewById(int viewId) {
		return findById(viewId);
	}

	public void setActiveItem(Container item) {
		activeWidget = item;
	}

	/**
	 * The last visible child, the one drawn on top.
	 */
	public Container getTopChild() {
		for (int i = children.size() - 1; i >= 0; i--) {
			Container c = (Container) children.elementAt(i);
			if (!c.hidden) {
				return c;
			}
		}
		return null;
	}

	/**
	 * The screen of this view, or else of the top-most child that has one.
	 */
	public ScreenWrapper getWrapper() {
		if (wrapper != null) {
			return wrapper;
		}
		for (int i = children.size() - 1; i >= 0; i--) {
			ScreenWrapper w = ((Container) children.elementAt(i)).getWrapper();
			if (w != null) {
				return w;
			}
		}
		return null;
	}

	public Responder getNext() {
		if (wrapper != null) {
			return wrapper;
		}
		return parent;
	}

	/**
	 * A view takes keys while it is shown, attached and not disposed.
	 */
	public boolean isReady() {
		return !hidden && !disposed && parent != null;
	}

	public void onAttach() {
	}

	public void show(Rect area) {
		setBounds(area);
		hidden = false;
		repaint();
	}

	// ---- geometry ----

	public Rect getBounds() {
		return new Rect(bounds);
	}

	public final Rect getFrame() {
		return getBounds();
	}

	public void setBounds(Rect r) {
		setBounds(r.origin.posX, r.origin.posY, r.size.width, r.size.height);
	}

	public final void setFrame(Rect r) {
		setBounds(r);
	}

	/**
	 * A change of size lays the view out again.
	 */
	public void setBounds(int x, int y, int w, int h) {
		layoutBounds(x, y, w, h);
	}

	public boolean layoutBounds(int x, int y, int w, int h) {
		bounds.origin.posX = x;
		bounds.origin.posY = y;
		if (bounds.size.width != w || bounds.size.height != h) {
			bounds.size.width = w;
			bounds.size.height = h;
			layout();
			return true;
		}
		return false;
	}

	public boolean layoutContent(Rect r) {
		return layoutBounds(r.origin.posX, r.origin.posY, r.size.width, r.size.height);
	}

	public void setPosition(int x, int y) {
		bounds.origin.posX = x;
		bounds.origin.posY = y;
	}

	public final void moveTo(int x, int y) {
		setPosition(x, y);
	}

	public void setSize(int w, int h) {
		layoutBounds(bounds.origin.posX, bounds.origin.posY, w, h);
	}

	public final void setDimensions(int w, int h) {
		setSize(w, h);
	}

	public int getWidth() {
		return bounds.size.width;
	}

	public int getHeight() {
		return bounds.size.height;
	}

	public final int width() {
		return getWidth();
	}

	public final int height() {
		return getHeight();
	}

	public final int getAnchor() {
		return getWidth();
	}

	public final int getX() {
		return bounds.origin.posX;
	}

	public final int getY() {
		return bounds.origin.posY;
	}

	public final int getLeft() {
		return bounds.origin.posX;
	}

	public final int getRight() {
		return bounds.getRight();
	}

	public final int getBottom() {
		return bounds.getBottom();
	}

	/**
	 * The right end of the content area, in local coordinates.
	 */
	public final int getRightEdge() {
		return getWidth() - rightInset;
	}

	public int getContentWidth() {
		return getWidth() - leftInset - rightInset;
	}

	public final int getInset() {
		return getContentWidth();
	}

	public int getContentHeight() {
		return getHeight() - topInset - bottomInset;
	}

	public void setPadding(int p) {
		paddingLeft = leftInset = topInset = rightInset = bottomInset = p;
		marginLeft = marginTop = marginRight = p;
		borderX = borderY = p;
	}

	public void setSpacing(int s) {
		spacing = s;
	}

	public final void setGap(int s) {
		setSpacing(s);
	}

	public void setLayoutMode(int mode) {
		layoutMode = mode;
	}

	public int getPreferredWidth() {
		int w = 0;
		for (int i = 0; i < children.size(); i++) {
			Container c = (Container) children.elementAt(i);
			if (!c.hidden) {
				w = Math.max(w, c.getRight());
			}
		}
		return w + rightInset;
	}

	public int getPreferredHeight() {
		int h = 0;
		for (int i = 0; i < children.size(); i++) {
			Container c = (Container) children.elementAt(i);
			if (!c.hidden) {
				h = Math.max(h, c.getBottom());
			}
		}
		return h + bottomInset;
	}

	/**
	 * Shrinks (or grows) the view to its preferred size.
	 */
	public void pack() {
		setSize(getPreferredWidth(), getPreferredHeight());
	}

	// ---- layout ----

	public void layout() {
		onLayout();
	}

	public void layout(int w, int h) {
		setSize(w, h);
		layout();
	}

	public void onLayout() {
	}

	public void relayout() {
		layout();
		repaint();
	}

	public void invalidate() {
		layout();
		repaint();
	}

	// ---- look ----

	public final int getFillColor() {
		return fillColor;
	}

	public final void setFillColor(int argb) {
		fillColor = argb;
	}

	public final void setFill(int rgb, byte alpha) {
		fillColor = ((alpha & 0xff) << 24) | (rgb & 0xffffff);
	}

	public final void setBackgroundColor(int rgb) {
		setFill(rgb, (byte) -1);
	}

	public final void setBackgroundColor(int rgb, byte alpha) {
		setFill(rgb, alpha);
	}

	public void setHidden(boolean flag) {
		if (hidden != flag) {
			hidden = flag;
			repaint();
		}
	}

	public final void setVisible(boolean flag) {
		setHidden(!flag);
	}

	public final void setForeground(boolean flag) {
	}

	public final void setPressed(boolean flag) {
	}

	/**
	 * Type 2 is a modal layer (dialogs, menus): it is hidden while it has no child, so the pointer
	 * goes to the layer below.
	 */
	public final void setLayerType(int type) {
		layerType = type;
		if (type == 2) {
			hidden = children.isEmpty();
		}
	}

	/**
	 * Pressed (0) while the pointer is down on the view; focused (3) while it has the focus.
	 */
	public boolean hasState(int state) {
		switch (state) {
		case 0:
			return inputState == 1;
		case 3:
			return focused || inputState == 3;
		default:
			return inputState == state;
		}
	}

	// ---- paint ----

	/**
	 * Paint entry of a layer: draws the view at its origin, clipped to its bounds.
	 */
	public void paint(Graphics g) {
		if (hidden) {
			return;
		}
		int x = bounds.origin.posX;
		int y = bounds.origin.posY;
		g.translate(x, y);
		Rect clip = new Rect(0, 0, bounds.size.width, bounds.size.height);
		ClipStack.pushClip(g, clip);
		paint(g, clip);
		g.translate(-x, -y);
	}

	public void paint(Graphics g, Rect clip) {
		int color = fillColor;
		if (highlightColor != -1 && (focused || inputState == 1)) {
			color = 0xff000000 | highlightColor;
		}
		if ((color >>> 24) != 0) {
			g.setColor(color & 0xffffff);
			g.fillRect(0, 0, bounds.size.width, bounds.size.height);
		}
		paintChildren(g, clip);
	}

	public void paintChildren(Graphics g, Rect clip) {
		for (int i = 0; i < children.size(); i++) {
			Container c = (Container) children.elementAt(i);
			Rect cb = c.bounds;
			if (c.hidden || cb.size.width <= 0 || cb.size.height <= 0 || (clip != null && !clip.intersects(cb))) {
				continue;
			}
			int x = cb.origin.posX;
			int y = cb.origin.posY;
			g.translate(x, y);
			ClipStack.intersectClip(g, new Rect(0, 0, cb.size.width, cb.size.height));
			c.paint(g, ClipStack.peekClip(g));
			ClipStack.popClip(g);
			g.translate(-x, -y);
		}
	}

	public void repaint() {
		Navigator display = LayerManager.getDisplayHandler();
		if (display != null) {
			display.repaint();
		}
	}

	// ---- pointer events ----

	public final void sendMessage(Message msg) {
		handleEvent(msg);
	}

	public final void postMessage(Message msg) {
		handleEvent(msg);
	}

	/**
	 * Press (0) on a selectable view marks it pressed; release (3) on a pressed view selects it;
	 * cancel (4) clears the press.
	 */
	public void handleEvent(Message msg) {
		PointerEvent ev = (PointerEvent) msg.items.elementAt(0);
		switch (ev.type) {
		case 0:
			if (selectable) {
				inputState = 1;
				LayerManager.getInstance().setBackgroundWidget(this);
			}
			break;
		case 3:
			if (inputState == 1) {
				inputState = focused ? 3 : 0;
				if (ev.x >= 0 && ev.y >= 0 && ev.x < getWidth() && ev.y < getHeight()) {
					onChildSelected(this);
				}
			}
			break;
		case 4:
			if (inputState == 1) {
				inputState = focused ? 3 : 0;
			}
			break;
		}
	}

	public void onChildSelected(Container child) {
		if (parent != null) {
			parent.onChildSelected(child);
		}
	}

	/**
	 * Type 0 is wanted by a selectable view, 3 and 4 by a pressed one.
	 */
	public boolean hasPendingEvent(Message msg) {
		PointerEvent ev = (PointerEvent) msg.items.elementAt(0);
		switch (ev.type) {
		case 0:
			return selectable;
		case 3:
		case 4:
			return hasState(0);
		}
		return false;
	}

	public boolean hitTest(int x, int y) {
		return x >= 0 && y >= 0 && x < getWidth() && y < getHeight();
	}

	/**
	 * The deepest shown view under p (in this view's coordinates) that wants msg, top-most
	 * children first.
	 */
	public Container findTarget(Point p, Message msg) {
		for (int i = children.size() - 1; i >= 0; i--) {
			Container c = (Container) children.elementAt(i);
			if (!c.hidden && c.bounds.contains(p.posX, p.posY)) {
				Container t = c.findTarget(new Point(p.posX - c.bounds.origin.posX, p.posY - c.bounds.origin.posY), msg);
				if (t != null) {
					return t;
				}
			}
		}
		return hasPendingEvent(msg) ? this : null;
	}

	/**
	 * p (in this view's coordinates) in the coordinates of view, a view below this one.
	 */
	public final Point toLocal(Point p, Container view) {
		Point local = new Point(p);
		for (Container c = view; c != null && c != this; c = c.parent) {
			local.translate(-c.bounds.origin.posX, -c.bounds.origin.posY);
		}
		return local;
	}
}
