package unnamed;

/**
 * A pointer event as it travels in Message.items. Types: 0 press, 1 drag, 3 release, 4 cancel
 * (sent to a widget that loses the pointer). x and y are in the coordinates of target (of source
 * while target is null).
 */
public final class PointerEvent {
	public int type;
	public Container target;
	public int code;
	public int x;
	public int y;
	public long time;

	public PointerEvent(int type, Container target, Container source, int code, int x, int y, long time) {
		this.type = type;
		this.target = target;
		this.code = code;
		this.x = x;
		this.y = y;
		this.time = time;
	}

	public final Point toPoint(Point reuse) {
		if (reuse == null) {
			return new Point(x, y);
		}
		reuse.posX = x;
		reuse.posY = y;
		return reuse;
	}
}
