package unnamed;

/**
 * A cipher that init sets up for one direction before processBytes runs.
 */
public interface CipherEngine
{

    public abstract void init(boolean forEncryption, org.bouncycastle.crypto.CipherParameters params)
        throws IllegalArgumentException;

    public abstract int getOutputSize();

    public abstract int processBytes(byte input[], int inOffset, byte output[], int outOffset)
        throws CipherException, IllegalStateException;

    public abstract void reset();
}
