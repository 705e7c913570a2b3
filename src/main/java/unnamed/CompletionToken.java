/*
 * Holds one auto-complete match (model, entry row, start position in the typed text, entry length)
 * and exposes these, plus the model's glyph size with padding on both sides, through the Drawable
 * accessors. Painting is shifted by the model's padding.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CompletionToken implements Drawable {
	public AutoCompleteModel model;
	public int start, length, index;
	
	public CompletionToken(AutoCompleteModel model, int index, int start, int length) {
		super();
		this.model = model;
		this.index = index;
		this.start = start;
		this.length = length;
	}

	public final int getWidth() {		
		// Inclusive index of the match's last character: start 3 and length 4 give 3 + 4 - 1 = 6.
		return start + length - 1;
	}

	public final int getX() {
		return length;
	}

	public final int getHeight() {
		return start;
	}

	public final String getLabel() {
		return null;
	}

	public final boolean isVisible() {
		return true;
	}

	public final int getY() {
		return model.getHeight() + model.getPaddingY() * 2; 
	}

	public final int getAnchor() {
		return model.getWidth() + model.getPaddingX() * 2;
	}

	public final void paint(Graphics graphics, int x2, int y2) {
		int x = x2 + model.getPaddingX(), y = y2 + model.getPaddingY();
		model.paint(graphics, index, x, y);		
	}

	public final void paintClipped(Graphics g, int x, int y, int w, int h) { }

	public final void setFocused(boolean p) { }

	public final boolean isFocusable() { return false; }

	public final int getMinWidth() { return 0; }

	public final int getMinHeight() { return 0; }
	
}
