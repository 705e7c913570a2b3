package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Contract for a paintable, optionally focusable element that reports its position, anchor, label,
 * current and minimum size and visibility. It paints either into a given width and height or into
 * a clipped rectangle.
 */
public interface Drawable
{

	public abstract int getX ();

	public abstract int getY ();

	public abstract int getAnchor ();

	public abstract void paint (Graphics g, int w, int h);

	public abstract String getLabel ();

	public abstract int getMinWidth ();

	public abstract int getMinHeight ();

	public abstract void paintClipped (Graphics g, int x, int y, int w, int h);

	public abstract void setFocused (boolean isFocused);

	public abstract boolean isFocusable ();

	public abstract boolean isVisible ();

	public abstract int getHeight ();

	public abstract int getWidth ();

}
