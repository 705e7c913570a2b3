package unnamed;

/**
 * Marker of cipher parameters: Bouncy Castle's CipherParameters.
 */
public interface DataSource extends org.bouncycastle.crypto.CipherParameters {
}
