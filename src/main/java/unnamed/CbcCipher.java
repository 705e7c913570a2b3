package unnamed;

/**
 * CBC mode over a block engine: Bouncy Castle's CBCBlockCipher.
 */
public class CbcCipher extends org.bouncycastle.crypto.modes.CBCBlockCipher {
	public CbcCipher(BlockEngine engine) {
		super(engine);
	}
}
