package unnamed;

/**
 * Triple-DES (EDE) block engine: Bouncy Castle's DESedeEngine. Keys are 16 or 24 bytes.
 */
public class BlockEngine extends org.bouncycastle.crypto.engines.DESedeEngine {
}
