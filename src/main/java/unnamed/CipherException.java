package unnamed;

/**
 * Unchecked cipher data error: Bouncy Castle's DataLengthException.
 */
public class CipherException extends org.bouncycastle.crypto.DataLengthException {
}
