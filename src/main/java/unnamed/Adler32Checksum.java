/*
 * Computes an Adler-32 checksum incrementally. update folds len bytes of buf, starting at index,
 * into a running value. The low 16 bits of that value hold s1, the byte sum, and the high 16 bits
 * hold s2, the sum of the successive s1 values, both kept modulo 65521. Passing each result back
 * in for the next chunk gives the checksum of the concatenated data.
 */
package unnamed;

public final class Adler32Checksum
{

    /**
     * A null buffer returns 1, the Adler-32 start value. For adler 1 and the single byte 97, s1
     * and s2 both become 98, and the result is 0x00620062.
     */
    public final long update(long adler, byte buf[], int index, int len)
    {
        if (buf == null)
            return 1L;
        long s1 = adler & 0xffffL;
        long s2 = adler >> 16 & 0xffffL;
        while (len > 0)
        {
            // process in blocks small enough that the sums cannot overflow before the modulo
            int k = len >= 5552 ? 5552 : len;
            len -= k;
            // Handles sixteen bytes per pass; the tail of the block is added one byte at a time in
            // the loop below.
            for (; k >= 16; k -= 16)
            {
                s1 += buf[index++] & 0xff;
                s2 += s1;
                s1 += buf[index++] & 0xff;
                s2 += s1;
                s1 += buf[index++] & 0xff;
                s2 += s1;
                s1 += buf[index++] & 0xff;
                s2 += s1;
                s1 += buf[index++] & 0xff;
                s2 += s1;
                s1 += buf[index++] & 0xff;
                s2 += s1;
                s1 += buf[index++] & 0xff;
                s2 += s1;
                s1 += buf[index++] & 0xff;
                s2 += s1;
                s1 += buf[index++] & 0xff;
                s2 += s1;
                s1 += buf[index++] & 0xff;
                s2 += s1;
                s1 += buf[index++] & 0xff;
                s2 += s1;
                s1 += buf[index++] & 0xff;
                s2 += s1;
                s1 += buf[index++] & 0xff;
                s2 += s1;
                s1 += buf[index++] & 0xff;
                s2 += s1;
                s1 += buf[index++] & 0xff;
                s2 += s1;
                s1 += buf[index++] & 0xff;
                s2 += s1;
            }

            if (k != 0)
            {
                do
                {
                    s1 += buf[index++] & 0xff;
                    s2 += s1;
                } while (--k != 0);
            }
            s1 %= 65521L;
            s2 %= 65521L;
        }

        return s2 << 16 | s1;
    }
}
