/*
 * Axis-aligned rectangle stored as an origin Point and a Size, with right and bottom computed as
 * origin plus size. Containment and intersection treat both far edges as inside, so rectangles
 * that only touch still count as overlapping. union, intersection and the copy constructor build
 * new Rect objects instead of changing this one.
 */
package unnamed;

public final class Rect {
	public Point origin = new Point();
	public Size size = new Size();
	public Rect() {
	}
	public Rect(Point pt, Size dim) {
		origin.copyFrom(pt);
		size.copyFrom(dim);
	}
	/**
	 * A null argument keeps the default origin and size, because set ignores null.
	 */
	public Rect(Rect other) {
		set(other);
	}
	public Rect(int x, int y, int width, int height) {
		origin.posX = x;
		origin.posY = y;
		size.width = width;
		size.height = height;
	}
	public final void set(Rect other) {
		if (other != null) {
			origin.posX = other.origin.posX;
			origin.posY = other.origin.posY;
			size.width = other.size.width;
			size.height = other.size.height;
		}
	}
	public final boolean isSameAs(Rect other) {
		boolean same = false;
		if (other != null) {
			if (origin.equalsPosition(other.origin) && size.isSameAs(other.size)) {
				same = true;
			}
		}
		return same;
	}
	/**
	 * Both far edges count as inside: (0,0,10,10) contains (10,10) but not (11,10).
	 */
	public final boolean contains(int x, int y) {
		int rectRight = origin.posX + size.width;
		int rectBottom = origin.posY + size.height;

		// doesn't match, bail!
		if (x < origin.posX || x > rectRight || y < origin.posY || y > rectBottom) {
			return false;
		}
		return true;
	}
	/**
	 * Tests only the top-left and bottom-right corners of other; null gives false.
	 */
	public final boolean containsRect(Rect other) {
		boolean doesContain = false;
		doesContain = other != null && contains(other.origin.posX, other.origin.posY) &&
				contains(other.origin.posX + other.size.width,
				other.origin.posY + other.size.height);
		return doesContain;
	}
	public final boolean intersects(Rect other) {
		if (other == null)
			return false;

		int thisRight = origin.posX + size.width;
		int thisBottom = origin.posY + size.height;
		int otherRight = other.origin.posX + other.size.width;
		int otherBottom = other.origin.posY + other.size.height;

		// The horizontal spans are taken to meet when either span has an endpoint inside the
		// other; only then are the vertical spans tested, including the cases where one strictly
		// encloses the other.
		if (other.origin.posX >= origin.posX && other.origin.posX <= thisRight ||
				otherRight >= origin.posX && otherRight <= thisRight ||
				origin.posX >= other.origin.posX && origin.posX <= otherRight ||
				thisRight >= other.origin.posX && thisRight <= otherRight) {
			if (other.origin.posY >= origin.posY && other.origin.posY <= thisBottom ||
					otherBottom >= origin.posY && otherBottom <= thisBottom ||
					origin.posY >= other.origin.posY && origin.posY <= otherBottom ||
					thisBottom >= other.origin.posY && thisBottom <= otherBottom ||
					other.origin.posY < origin.posY && otherBottom > thisBottom ||
					origin.posY < other.origin.posY && thisBottom > otherBottom) {
				return true;
			}
			return false;
		} else {
			// Reached when no horizontal endpoint lies in the other span: the vertical spans must
			// meet first, then the horizontal test is repeated with the enclosure cases added.
			if (other.origin.posY >= origin.posY && other.origin.posY <= thisBottom ||
					otherBottom >= origin.posY && otherBottom <= thisBottom ||
					origin.posY >= other.origin.posY && origin.posY <= otherBottom ||
					thisBottom >= other.origin.posY && thisBottom <= otherBottom) {
				if (other.origin.posX >= origin.posX && other.origin.posX <= thisRight ||
						otherRight >= origin.posX && otherRight <= thisRight ||
						origin.posX >= other.origin.posX && origin.posX <= otherRight ||
						thisRight >= other.origin.posX && thisRight <= otherRight ||
						other.origin.posX < origin.posX && otherRight > thisRight ||
						origin.posX < other.origin.posX && thisRight > otherRight) {
					return true;
				}
				return false;
			}
			return false;
		}
	}
	/**
	 * Smallest rectangle covering both; a null argument returns a copy of this.
	 */
	public final Rect union(Rect other) {
		if (other == null) {
			return new Rect(this);
		} else {
			int x = Math.min(origin.posX, other.origin.posX);
			int y = Math.min(origin.posY, other.origin.posY);
			int right = Math.max(origin.posX + size.width, other.origin.posX + other.size.width);
			int bottom = Math.max(origin.posY + size.height, other.origin.posY + other.size.height);
			return new Rect(x, y, right - x, bottom - y);
		}
	}
	/**
	 * Full containment returns a copy of the inner rectangle, disjoint rectangles give an empty
	 * new Rect, and null gives null. Otherwise the result runs from the larger origin to the
	 * smaller far edge: (0,0,10,10) with (5,5,10,10) gives (5,5,5,5).
	 */
	public final Rect intersection(Rect other) {
		if (other == null) {
			return null;
		}

		if (containsRect(other)) {
			return new Rect(other);
		} else if (other.containsRect(this)) {
			return new Rect(this);
		} else if (!intersects(other)) {
			return new Rect();
		}
		int x = Math.max(origin.posX, other.origin.posX);
		int y = Math.max(origin.posY, other.origin.posY);
		int right = Math.min(origin.posX + size.width, other.origin.posX + other.size.width);
		int bottom = Math.min(origin.posY + size.height, other.origin.posY + other.size.height);
		return new Rect(x, y, right - x, bottom - y);
	}
	public final void moveTo(int x, int y) {
		origin.translate(x, y);
	}
	public final int getRight() {
		return origin.posX + size.width;
	}
	public final int getBottom() {
		return origin.posY + size.height;
	}
	public final String toString() {
		return new StringBuffer().append("Rect: (").append(origin.posX).append(",").append(origin.posY).append(") ").append(size.width).append("x").append(size.height).toString();
	}
}
