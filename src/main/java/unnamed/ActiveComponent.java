/*
 * Base for view components that keep an on/off active flag and receive pointer and touch events;
 * every handler here ignores its event and returns false, so subclasses override only the ones
 * they consume.
 */
package unnamed;

public abstract class ActiveComponent extends ViewBase {
	public boolean active = false;
	public final void activate() {
		active = true;
	}
	public final void deactivate() {
		active = false;
	}
	public final void cancel() {
		if (active) {
			deactivate();
		}
	}
	public boolean onPointerPressed(int x, int y) {
		return false;
	}
	public boolean onPointerReleased(int x, int y) {
		return false;
	}
	public boolean onPointerHeld(int x, int y, long duration) {
		return false;
	}
	public boolean onTouchDown(Point pt) {
		return false;
	}
	public boolean onTouchMove(Point pt) {
		return false;
	}
	public boolean onTouchUp(Point pt) {
		return false;
	}
}
