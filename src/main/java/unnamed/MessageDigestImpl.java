package unnamed;

/**
 * MD5: Bouncy Castle's MD5Digest under the BlockDigest names CryptoUtil calls.
 */
public class MessageDigestImpl extends org.bouncycastle.crypto.digests.MD5Digest {
	public void updateBytes(byte[] in, int off, int len) {
		update(in, off, len);
	}

	public int getDigestLength() {
		return getDigestSize();
	}

	/**
	 * Writes the digest at off and resets.
	 */
	public int digest(byte[] out, int off) {
		return doFinal(out, off);
	}
}
