/*
 * A mutable width and height; copyFrom and set ignore a null source, and isSameAs returns false
 * for null.
 */
package unnamed;

public final class Size {
	public int width;
	public int height;

	public Size() {
	}

	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public final void copyFrom(Size other) {
		if (other != null) {
			width = other.width;
			height = other.height;
		}
	}

	public final void set(Size other) {
		copyFrom(other);
	}

	public final boolean isSameAs(Size other) {
		return other != null && other.width == width && other.height == height;
	}
}
