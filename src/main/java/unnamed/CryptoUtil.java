/*
 * Static crypto and encoding helpers: an HMAC over a digest whose block and output sizes it reads
 * at run time, Base64 conversion through BouncyCastle, an MD5 hash, and triple-DES CBC encryption
 * and decryption with a padding scheme of their own. encrypt appends pad bytes and decrypt strips
 * them, either by a fixed count or by reading the last byte and checking it with isValidPadding.
 * The only shared state is a fixed IV, which both cipher methods fall back to when given a null
 * IV.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Base64;

// this class contains various cryptographic and encoding functions.
public final class CryptoUtil
{
    // 8 byte packet initialization vector
    private final static byte[] defaultIv = {0,0,0,0,0,0,0,0};

    public static final Byte zero = new Byte((byte)0);


    /***************************************************************************
     *  prevent anyone from creating this object
     **************************************************************************/
    private CryptoUtil()
    {
    }

    /***************************************************************************
     * apply an HMAC algorithm to a value
     **************************************************************************/
    public static final byte[] hmac(byte[] key1, byte[] b)
    {
        // Builds the standard HMAC inner and outer hashes, using the 0x36 and 0x5C pads, over a
        // new digest object, so separate calls share no state.
        Sha1Digest digest = new Sha1Digest();

        int blockLength = digest.getBlockLength();
        byte[] key = key1;

        int keyl = key.length;
        byte[] inputString = new byte[blockLength];
        byte[] result = new byte[digest.getDigestLength()];
        int i;

        //If necessary, first substitute Key with the output of a hashing
        //function applied to it. The length of key must be <= hashFunctionInputSize.
        if (keyl > blockLength)
        {
            // A key longer than one block is replaced by its own digest, so keyl becomes the
            // digest length; digest(key, 0) fills the new array.
            digest.updateBytes(key, 0, keyl);
            byte[] tempArray = new byte[digest.getDigestLength()];
            key = tempArray;
            keyl = key.length;
            digest.digest(key, 0);
        }

        //inputString is passed to the hash function

        //Initialize inputString to 0x36363636.....
        for (i = 0; i < blockLength; i++)
        {
            // Key bytes are XORed with the pad and positions past the key get the bare pad; if the
            // block were 64 bytes and the key 20, bytes 0-19 would be key^0x36 and 20-63 would be
            // 0x36.
            if (i < keyl)
            {
                inputString[i] = (byte) (0x36 ^ key[i]);
            }
            else
            {
                inputString[i] = 0x36;
            }
        }

        // hash(inputstring, text)
        digest.reset();
        // Inner hash is the pad block followed by the message; result holds it until the outer
        // pass.
        digest.updateBytes(inputString, 0, blockLength);
        digest.updateBytes(b, 0, b.length);
        digest.digest(result, 0);

        //Initialize inputString to 0x5C5C5C5C......
        for (i = 0; i < blockLength; i++)
        {
            if (i < keyl)
            {
                inputString[i] = (byte) (0x5C ^ key[i]);
            }
            else
            {
                inputString[i] = 0x5C;
            }
        }

        // hash(inputString, result)
        digest.reset();
        // The outer pass reads result as input before digest overwrites that same array with the
        // final MAC, so this update must come before the digest call.
        digest.updateBytes(inputString, 0, blockLength);
        digest.updateBytes(result, 0, result.length);
        digest.digest(result, 0);


        return result;
    }

    /***************************************************************************
     * encode a byte array into a base64 string
     **************************************************************************/
    public static final String toText(byte[] binaryArray)
    {
        // On an IOException the error is only logged and whatever was written so far is returned,
        // possibly an empty string.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try
        {
            Base64.encode(binaryArray, outputStream);
        }
        catch (IOException ioe)
        {
            Log.error(ioe);
        }
        return outputStream.toString();
    }


    /***************************************************************************
     * decode a base64 string into a byte array
     **************************************************************************/
    public static final byte[] toBytes(String str)
    {
        // Decoding failures are logged, not thrown; the caller gets the bytes decoded before the
        // failure, possibly none.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try
        {
            Base64.decode(str, outputStream);
        }
        catch (IOException ioe)
        {
            Log.error(ioe);
        }
        return outputStream.toByteArray();
    }

    /***************************************************************************
     * generate a hash of an input array
     **************************************************************************/
    public static final byte[] digest(byte[] input)
    {
        // MD5 yields a 16-byte result; a null input fails on input.length.
        MD5Digest digest = new MD5Digest();
        digest.update(input, 0, input.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }

    public static final byte[] encryptString(String s, byte[] key, byte[] iv, Byte padding)
    {
        // getBytes uses the platform default charset, so the same string can give different
        // ciphertext where defaults differ.
        return encrypt(s.getBytes(), key, iv, padding);
    }

    /***************************************************************************
     * encrypt data with the block cipher using an input iv and key.
     **************************************************************************/
    //-----------------------------------------------------------------------------
    public static final byte[] encrypt(byte[] data, byte[] key, byte[] iv, Byte padding)
    {
        CBCBlockCipher cipher = null;
        if (iv == null)
        {
            iv = defaultIv;
        }
        ByteBlock keyParm = new ByteBlock(key);
        ParametersWithIV ivParm = null;
        // Triple DES in CBC mode; processBlock chains each block through the cipher's running
        // state, so blocks must go through in order after one init.
        cipher = new CBCBlockCipher(new DESedeEngine());

        ivParm = new ParametersWithIV(new KeyParameter(keyParm.data), iv);
        cipher.init(true, ivParm);

        int blockSize = cipher.getBlockSize();
        // blocksUsed is the remainder, not a block count, and the pad is always 1 to blockSize
        // bytes: with 8-byte blocks, 13 data bytes leave 5, so 3 bytes of value 3 are added for 16
        // in all, while 16 data bytes get a whole extra block of 8s.
        int blocksUsed = data.length % blockSize;
        // pad our string if we have to
        int paddingValue = blockSize - blocksUsed;
        // A caller-given padding changes only the value written into each pad byte, not how many
        // are added.
        if (padding != null)
        {
            paddingValue = padding.byteValue();
        }

        byte[] bytes = new byte[blockSize - blocksUsed + data.length];
        System.arraycopy(data, 0, bytes, 0, data.length);
        // Pad bytes are written backward from the end of the buffer, over the zeroed tail past the
        // copied data.
        int i = bytes.length;
        for (int j = 0; j < blockSize - blocksUsed; j++)
        {
            bytes[i - 1 - j] = (byte) paddingValue;
        }

        byte[] bytesToEncrypt = bytes;
        int blockCount = bytesToEncrypt.length / blockSize;
        byte[] t = new byte[bytesToEncrypt.length];

        // The padded length is an exact multiple of blockSize, so every byte passes through the
        // cipher.
        for (int blockNumber = 0; blockNumber < blockCount; blockNumber++)
        {
            cipher.processBlock(bytesToEncrypt, blockNumber * blockSize, t, blockNumber * blockSize);
        }

        return t;
    }

    /***************************************************************************
     * decrypt data with the block cipher using an input iv and key.
     *
     * @throws IOException if the padding is incorrect
     **************************************************************************/
    //-----------------------------------------------------------------------------
    public static final byte[] decrypt(byte[] data, int start, byte[] key, byte[] iv, int padding) throws IOException
    {
        byte[] output = null;
        CBCBlockCipher cipher = null;
        ByteBlock keyParm = null;
        ParametersWithIV ivParm = null;
        // Key, IV and padding mode must match those used by encrypt for the data to come back
        // intact.
        if (iv == null)
        {
            iv = defaultIv;
        }
        keyParm = new ByteBlock(key);
        cipher = new CBCBlockCipher(new DESedeEngine());

        ivParm = new ParametersWithIV(new KeyParameter(keyParm.data), iv);
        cipher.init(false, ivParm);

        int blockSize = cipher.getBlockSize();
        // Decryption begins at offset start, and the output buffer covers everything from there to
        // the end.
        int blocksEncrypted = (data.length - start) / blockSize;
        byte b[] = new byte[data.length - start];
        for (int blockNumber = 0; blockNumber < blocksEncrypted; blockNumber++)
        {
            cipher.processBlock(data, blockNumber * blockSize + start, b, blockNumber * blockSize);
        }
        // now we need to check the last character of the resulting string
        // to see if our string was padded properly
        int len = b.length;
        int paddingValue = 0;
        // A negative padding means the pad count is read from the last decrypted byte and checked:
        // 16 bytes ending 03 03 03 give a 13-byte result. Otherwise padding is a fixed count to
        // cut, as when encrypt was given its own pad value.
        if (padding < 0)
        {
            if (isValidPadding(b, blockSize))
            {
                paddingValue = b[len - 1];
            }
            else
            {
                // A mismatched pad raises an IOException rather than returning the decrypted
                // bytes.
                throw new IOException("Incorrect padding during decryption.");
            }
        }
        else
        {
            paddingValue = padding;
        }

        output = new byte[len - paddingValue];
        System.arraycopy(b, 0, output, 0, output.length);
        return output;
    }

    //-----------------------------------------------------------------------------
    private static final boolean isValidPadding(byte[] array, int blockSize)
    {
        // Bytes are signed, so a last byte of 0 or of 0x80 and above reads as zero or negative and
        // is rejected.
        int length = array.length;
        // get the padding value
        int paddingValue = array[length - 1];
        if (paddingValue <= 0)
        {
            return false;
        }
        // Checks that the last min(paddingValue, blockSize) bytes all equal the pad value; a block
        // ending 05 05 05 05 05 passes for 5.
        for (int i = 1; i <= paddingValue && i <= blockSize; i++)
        {
            if (array[length - i] != paddingValue)
            {
                return false;
            }
        }
        return true;
    }
}
