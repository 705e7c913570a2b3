/*
 * Computes a SHA-1 hash, filling a 16-word block one 4-byte big-endian word at a time and
 * compressing it into five 32-bit chaining values each time the block is full. The base class
 * drives the byte feed and calls processBlock, processLength and computeDigest. digest writes the
 * 20-byte result and then resets, so each instance can be reused for a new message. W, wordOffset
 * and the hash words are shared state across these calls.
 */
package unnamed;

/**
 * Implementation of SHA-1.
 *
 * @see BlockDigest
 */
public final class Sha1Digest extends BlockDigest {
    private int hash0, hash1, hash2, hash3, hash4;
    /**
     * Holds 80 words: entries 0 to 15 take the input block, and 16 to 79 are recomputed from them
     * on each compression.
     */
    private int W[] = new int[80];
    private int wordOffset;

    public Sha1Digest() {
        reset();
    }

    /**
     * Returns the digest length in bytes.
     */
    public final int getDigestLength() {
        return 20;
    }

    /**
     * Takes one 32-bit word, not a whole block: it reads exactly four bytes from inOff, most
     * significant byte first. On the sixteenth word (64 bytes) it compresses the block.
     */
    public final void processBlock(
        byte[] in,
        int    inOff) {
        //
        // copy int words array
        //
        W[wordOffset++] =
        ((int)(in[inOff++]      & 0xff) << 24)  |
        ((int)(in[inOff++]      & 0xff) << 16)  |
        ((int)(in[inOff++]      & 0xff) << 8)   |
        ((int)(in[inOff]        & 0xff));

        if (wordOffset == 16) {
            computeDigest();
        }
    }

    /**
     * Big-endian store of four bytes, so 0x67452301 becomes 67 45 23 01 at out[pos..pos+3].
     */
    private void writeInt(int n, byte[] out, int pos) {
        out[pos++] = (byte)(n >>> 24);
        out[pos++] = (byte)(n >>> 16);
        out[pos++] = (byte)(n >>> 8);
        out[pos] = (byte)n;
    }

    /**
     * Write out the bit count.
     * @param bitSize Bit count
     */
    public final void processLength(long bitSize) {
        // Words 14 and 15 hold the length. If 15 words are already filled, that block is
        // compressed first, which zeroes W, so the length lands in an otherwise empty block.
        if (wordOffset > 14) {
            computeDigest();
        }

        // The high half goes in word 14 and the low half in word 15, so the 64-bit count is stored
        // big-endian.
        W[14] = (int)(bitSize >>> 32);
        W[15] = (int)(bitSize & 0xffffffff);
    }

    public final int digest(byte[] out, int outPos) {
        // Each hash word goes out in order, 4 bytes apart, for 20 bytes in all starting at outPos.
        padAndFinish();
        writeInt(hash0, out, outPos);
        writeInt(hash1, out, outPos + 4);
        writeInt(hash2, out, outPos + 8);
        writeInt(hash3, out, outPos + 12);
        writeInt(hash4, out, outPos + 16);
        reset();
        return 20;
    }

    /**
     * reset the chaining variables to the IV values.
     */
    public final void reset() {
        super.reset();

        // These are the standard SHA-1 initial chaining values.
        hash0 = 0x67452301;
        hash1 = 0xefcdab89;
        hash2 = 0x98badcfe;
        hash3 = 0x10325476;
        hash4 = 0xc3d2e1f0;

        wordOffset = 0;
        for (int i = 0; i != W.length; i++) {
            W[i] = 0;
        }
    }

    /*
     * Choice function: if (x) then (y) else (z).
     */
    private int choose(int x, int y, int z) {
        // Picks bits: with x=1100, y=1010, z=0110 the result is 1000|0010 = 1010.
        return ((x & y) | ((~x) & z));
    }

    /*
     * Parity function.
     */
    private int parity(int x, int y, int z) {
        return (x ^ y ^ z);
    }

    /*
     * Majority function.
     */
    private int majority(int x, int y, int z) {
        // A bit is set where at least two of x, y, z have it set.
        return ((x & y) | (x & z) | (y & z));
    }

    /**
     * Process a complete block.  <tt>processBlock(byte[],int)</tt> invokes
     * this after each full block of input words is received.
     */

    public final void computeDigest() {

        // Each expanded word is the XOR of four earlier words, rotated left by one bit.
        for (int t = 16; t < 80; t++) {
            int t16 = W[t - 3] ^ W[t - 8] ^ W[t - 14] ^ W[t - 16];
            W[t] = t16 << 1 | t16 >>> 31;
        }

        int
        A = hash0, B = hash1, C = hash2, D = hash3, E = hash4,
        t, w = 0;
        /*
         * four rounds of 20 iterations each.
         * m1 is the additive constant, as described in FIPS180-2.
         */
        final int m1 = 0x5a827999;
        // choose; A,B,C,D,E = H0,H1,H2,H3,H4;
        for (t = 0; t < 4; t++) {
            // Each of the 4 iterations does 5 steps, which gives 20 per round and 80 words
            // consumed overall. Rather than moving values between variables, the roles of A to E
            // rotate from line to line; every step adds into one variable and rotates another left
            // by 30.
            E += choose(B, C, D) + W[w++] + m1 + ((A << 5) | (A >>> 27));
            B = B << 30 | (B >>> 2);
            D += choose(A, B, C) + W[w++] + m1 + ((E << 5) | (E >>> 27));
            A = A << 30 | (A >>> 2);
            C += choose(E, A, B) + W[w++] + m1 + ((D << 5) | (D >>> 27));
            E = E << 30 | (E >>> 2);
            B += choose(D, E, A) + W[w++] + m1 + ((C << 5) | (C >>> 27));
            D = D << 30 | (D >>> 2);
            A += choose(C, D, E) + W[w++] + m1 + ((B << 5) | (B >>> 27));
            C = C << 30 | (C >>> 2);
        }

        final int m2 = 0x6ed9eba1;
        // parity
        for (t = 0; t < 4; t++) {
            E += parity(B, C, D) + W[w++] + m2 + ((A << 5) | (A >>> 27));
            B = B << 30 | (B >>> 2);
            D += parity(A, B, C) + W[w++] + m2 + ((E << 5) | (E >>> 27));
            A = A << 30 | (A >>> 2);
            C += parity(E, A, B) + W[w++] + m2 + ((D << 5) | (D >>> 27));
            E = E << 30 | (E >>> 2);
            B += parity(D, E, A) + W[w++] + m2 + ((C << 5) | (C >>> 27));
            D = D << 30 | (D >>> 2);
            A += parity(C, D, E) + W[w++] + m2 + ((B << 5) | (B >>> 27));
            C = C << 30 | (C >>> 2);
        }

        final int m3 = 0x8f1bbcdc;
        // majority
        for (t = 0; t < 4; t++) {
            E += majority(B, C, D) + W[w++] + m3 + ((A << 5) | (A >>> 27));
            B = B << 30 | (B >>> 2);
            D += majority(A, B, C) + W[w++] + m3 + ((E << 5) | (E >>> 27));
            A = A << 30 | (A >>> 2);
            C += majority(E, A, B) + W[w++] + m3 + ((D << 5) | (D >>> 27));
            E = E << 30 | (E >>> 2);
            B += majority(D, E, A) + W[w++] + m3 + ((C << 5) | (C >>> 27));
            D = D << 30 | (D >>> 2);
            A += majority(C, D, E) + W[w++] + m3 + ((B << 5) | (B >>> 27));
            C = C << 30 | (C >>> 2);
        }

        final int m4 = 0xca62c1d6;
        // parity
        for (t = 0; t <= 3; t++) {
            E += parity(B, C, D) + W[w++] + m4 + ((A << 5) | (A >>> 27));
            B = B << 30 | (B >>> 2);
            D += parity(A, B, C) + W[w++] + m4 + ((E << 5) | (E >>> 27));
            A = A << 30 | (A >>> 2);
            C += parity(E, A, B) + W[w++] + m4 + ((D << 5) | (D >>> 27));
            E = E << 30 | (E >>> 2);
            B += parity(D, E, A) + W[w++] + m4 + ((C << 5) | (C >>> 27));
            D = D << 30 | (D >>> 2);
            A += parity(C, D, E) + W[w++] + m4 + ((B << 5) | (B >>> 27));
            C = C << 30 | (C >>> 2);
        }

        hash0 += A;
        hash1 += B;
        hash2 += C;
        hash3 += D;
        hash4 += E;

        // Only words 0 to 15 need clearing, because 16 to 79 are rewritten on the next
        // compression. Zeroed words keep unfilled positions of a short final block at zero.
        wordOffset = 0;
        for (int i = 0; i < 16; i++) {
            W[i] = 0;
        }
    }
}
