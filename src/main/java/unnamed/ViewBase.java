package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for components that can paint themselves.
 *
 */
public abstract class ViewBase {
    
	/** Common render state */
	public Rect state = new Rect();
	
    public abstract void paint(Graphics graphics, Rect rect);

    /**
     * The origin object is kept and only its values change, so held references to state.origin
     * stay valid.
     */
    public final void setOrigin(Point point) {
        state.origin.copyFrom(point);
    }

    public void setSize(Size size) {
        state.size.set(size);
    }
}
