/*
 * Buffers bytes one at a time and hands each full buffer, or whole runs read straight from a
 * caller's array, to the subclass's processBlock, counting every byte fed in. padAndFinish pads
 * the last buffer and passes the bit length to processLength before computeDigest, so reset is
 * needed before reuse.
 */
package unnamed;

public abstract class BlockDigest
{

    /**
     * Partial block: index is the next free slot, and it is 0 only at a block boundary.
     */
    private byte[] bytes;
    private int index;
    private long byteCount;


    public BlockDigest()
    {
        bytes = new byte[4];
        index = 0;
    }

    public final void updateByte(final byte b)
    {
        bytes[index++] = b;

        if (index == bytes.length) {
            processBlock(bytes, 0);
            index = 0;
        }

        byteCount++;
    }

    public final void updateBytes(final byte[] src, int off, int len)
    {

        while (index != 0 && len > 0) {
            updateByte(src[off]);
            off++;
            len--;
        }

        // Strictly greater, so a run exactly one buffer long goes byte by byte through updateByte.
        while (len > bytes.length) {
            processBlock(src, off);
            off += bytes.length;
            len -= bytes.length;
            byteCount += bytes.length;
        }

        while (len > 0) {
            updateByte(src[off]);
            off++;
            len--;
        }
    }

    public final void padAndFinish()
    {

        // Taken before padding, because the padding below also passes through updateByte and
        // raises byteCount; 3 bytes gives 24.
        long l = byteCount << 3;

        updateByte((byte)0x80);

        while (index != 0) {
            updateByte((byte)0x00);
        }

        processLength(l);
        computeDigest();
    }

    public void reset()
    {
        byteCount = 0;
        index = 0;

        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = 0;
        }
    }

    public final int getBlockLength()
    {
        return 64;
    }

    public abstract void processBlock(byte[] src, int offset);
    public abstract void processLength(long length);
    public abstract void computeDigest();
}
