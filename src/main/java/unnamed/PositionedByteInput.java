package unnamed;

import java.io.ByteArrayInputStream;

/**
 * Simple extension of a ByteArrayInputStream that lets one get
 * the readpointer from outside the class.
 * @see ByteArrayInputStream
 */
public final class PositionedByteInput extends ByteArrayInputStream {
	public PositionedByteInput(byte[] buf) {
		super(buf);
	}
	/**
	 * Index of the next byte to be read, starting at 0.
	 */
	public final int position() {
		return pos;
	}
}
