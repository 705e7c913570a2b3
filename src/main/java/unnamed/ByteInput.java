package unnamed;

import java.io.ByteArrayInputStream;

/**
 * A ByteArrayInputStream over the given buffer.
 * @see ByteArrayInputStream
 */
public final class ByteInput extends ByteArrayInputStream {
  /**
   * Reads buf from index 0 up to buf.length.
   */
  public ByteInput(byte[] buf) {
    super(buf);
  }
}
