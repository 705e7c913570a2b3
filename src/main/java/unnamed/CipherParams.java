package unnamed;

import org.bouncycastle.crypto.params.KeyParameter;

/**
 * A key with its IV: Bouncy Castle's ParametersWithIV over the key bytes.
 */
public class CipherParams extends org.bouncycastle.crypto.params.ParametersWithIV {
	public CipherParams(ByteBlock key, byte[] iv) {
		super(new KeyParameter(key.data), iv);
	}
}
