package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import org.bouncycastle.util.encoders.Base64;

/**
 * Base64 text of binary data (Bouncy Castle). decode turns bytes into text, encode text into bytes.
 */
public class TextCodec {
	public static int decode(byte[] data, OutputStream out) throws IOException {
		return Base64.encode(data, out);
	}

	public static int encode(String text, OutputStream out) throws IOException {
		return Base64.decode(text, out);
	}
}
