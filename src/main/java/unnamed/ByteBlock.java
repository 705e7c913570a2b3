package unnamed;

/**
 * Wraps a copy of a byte array as a <code>CipherParameters</code>.
 */
public final class ByteBlock implements org.bouncycastle.crypto.CipherParameters {
	
	/**
	 * Copy of the wrapped bytes, owned by this instance.
	 */
	public byte[] data;
	
	/**
	 * Creates an instance holding a copy of the whole byte array.
	 * @param byteArray byte array to be wrapped.
	 */
	public ByteBlock(final byte[] byteArray) {
		// A null array fails here. It is not treated as empty.
		this(byteArray, 0, byteArray.length);
	}

	/**
	 * Creates an instance holding a copy of a part of the byte array.
	 * @param byteArray byte array to be wrapped.
	 * @param off index of the first byte to copy.
	 * @param len the number of bytes of interest.
	 */
	public ByteBlock(final byte[] byteArray, final int off, final int len) {
		super();
		this.data = new byte[len];
		// A bad off or len throws from arraycopy.
		System.arraycopy(byteArray, off, this.data, 0, len);
	}
}
