package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CryptoUtilTest {
	private static final byte[] KEY = "0123456789abcdefghijklmn".getBytes();

	private static String hex(byte[] b) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			s.append(Integer.toHexString((b[i] & 0xFF) | 0x100).substring(1));
		}
		return s.toString();
	}

	@Test
	public void encryptThenDecryptGivesBackTheText() throws Exception {
		String body = "sku=a-1-x\u0001ver=1.0\u0001p=secret";
		String sent = CryptoUtil.toText(CryptoUtil.encryptString(body, KEY, null, null));
		byte[] plain = CryptoUtil.decrypt(CryptoUtil.toBytes(sent), 0, KEY, null, -1);
		assertEquals(body, new String(plain));
	}

	@Test
	public void zeroPaddedMessagesDecryptWithTheirPadCount() throws Exception {
		byte[] iv = new byte[8];
		System.arraycopy(CryptoUtil.hmac(KEY, new byte[] {0, 0, 0, 7}), 0, iv, 0, 8);
		byte[] data = "hello".getBytes();
		byte[] cipher = CryptoUtil.encrypt(data, KEY, iv, CryptoUtil.zero);
		byte[] packet = new byte[2 + cipher.length];
		System.arraycopy(cipher, 0, packet, 2, cipher.length);
		assertArrayEquals(data, CryptoUtil.decrypt(packet, 2, KEY, iv, cipher.length - data.length));
	}

	@Test
	public void hmacSha1AndMd5GiveTheKnownValues() {
		// RFC 2202 test case 2 and RFC 1321's "abc"
		assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79",
				hex(CryptoUtil.hmac("Jefe".getBytes(), "what do ya want for nothing?".getBytes())));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", hex(CryptoUtil.digest("abc".getBytes())));
	}
}
