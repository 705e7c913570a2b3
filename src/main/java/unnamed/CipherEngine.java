/*
 * Declares a cipher contract over Bouncy Castle parameters: init chooses encryption or decryption,
 * then processBytes moves bytes from an input array and offset into an output array and offset.
 */
package unnamed;

import org.bouncycastle.crypto.DataLengthException;

public interface CipherEngine
{

    public abstract void init(boolean forEncryption, org.bouncycastle.crypto.CipherParameters params)
        throws IllegalArgumentException;

    public abstract int getOutputSize();

    public abstract int processBytes(byte input[], int inOffset, byte output[], int outOffset)
        throws DataLengthException, IllegalStateException;

    public abstract void reset();
}
