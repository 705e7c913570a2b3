/*
 * Packet codec and crypto of the gateway stand-in (stands in for the operator's gateway server;
 * see GatewayServer). Its own small codec of the wire format the client speaks:
 * 9-byte header [seq int32][length int32][type], type 89 = service packet continuing with
 * [version][service int32][command int32][channel][priority][flags][extra length u16]
 * [extensions][body length u16][body, modified UTF-8 key=value text].
 */
package gateway;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Codec {
	static final int TYPE_SERVICE = 89;
	static final int TYPE_KEEP_ALIVE = 9;
	static final int TYPE_NO_ACK_KEEP_ALIVE = 71;
	static final int TYPE_ACK = 12;
	static final int FRAGMENT_SIZE = 1024;

	/** Protocol version byte (byte 9) of the packets the stand-in sends. */
	static final int VERSION = 3;
	private static int nextRef = 1;

	private Codec() {
	}

	/** One received packet. */
	static final class Packet {
		int seq;
		int type;
		int service;
		int command;
		int flags;
		int ref;
		int total;
		int offset;
		byte[] body = new byte[0];

		boolean isFragment() {
			return (flags & 1) != 0;
		}

		String text() {
			return utf(body);
		}
	}

	static byte[] utfBytes(String text) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			new DataOutputStream(bytes).writeUTF(text);
			byte[] b = bytes.toByteArray();
			byte[] out = new byte[b.length - 2];
			System.arraycopy(b, 2, out, 0, out.length);
			return out;
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static String utf(byte[] body) {
		try {
			ByteBuffer b = ByteBuffer.allocate(body.length + 2);
			b.putShort((short) body.length).put(body);
			return new DataInputStream(new ByteArrayInputStream(b.array())).readUTF();
		} catch (IOException e) {
			return new String(body, java.nio.charset.StandardCharsets.ISO_8859_1);
		}
	}

	/** A type-89 packet with the given body text. */
	static byte[] packet(int seq, int service, int command, String body) {
		byte[] text = utfBytes(body);
		ByteBuffer b = ByteBuffer.allocate(23 + 2 + text.length);
		header(b, seq, 25 + text.length, service, command, 0, 0);
		b.putShort((short) text.length).put(text);
		return b.array();
	}

	/** The body as one packet, or cut into fragments of 1024 bytes when it is longer. */
	static List<byte[]> fragments(int seq, int service, int command, String body) {
		byte[] text = utfBytes(body);
		List<byte[]> out = new ArrayList<byte[]>();
		if (text.length <= FRAGMENT_SIZE) {
			out.add(packet(seq, service, command, body));
			return out;
		}
		int ref;
		synchronized (Codec.class) {
			ref = nextRef++ & 0xffff;
		}
		for (int off = 0; off < text.length; off += FRAGMENT_SIZE) {
			int len = Math.min(FRAGMENT_SIZE, text.length - off);
			ByteBuffer b = ByteBuffer.allocate(35 + 2 + len);
			header(b, seq++, 37 + len, service, command, 1, 12);
			b.putShort((short) ref).putInt(text.length).putInt(off).putShort((short) len);
			b.putShort((short) len).put(text, off, len);
			out.add(b.array());
		}
		return out;
	}

	private static void header(ByteBuffer b, int seq, int length, int service, int command, int flags, int extra) {
		b.putInt(seq).putInt(length).put((byte) TYPE_SERVICE).put((byte) VERSION).putInt(service).putInt(command)
				.put((byte) 0).put((byte) 0).put((byte) flags).putShort((short) extra);
	}

	/** A bare 9-byte packet (e.g. the ACK of a keep-alive). */
	static byte[] control(int seq, int type) {
		return ByteBuffer.allocate(9).putInt(seq).putInt(9).put((byte) type).array();
	}

	/** Parses one packet POSTed by the client; scrambled packets are unscrambled with the session id. */
	static Packet parse(byte[] data, int sessionId) throws IOException {
		if (data.length < 9) {
			throw new IOException("short packet: " + data.length);
		}
		ByteBuffer b = ByteBuffer.wrap(data);
		Packet p = new Packet();
		p.seq = b.getInt(0);
		p.type = data[8] & 0xff;
		if ((p.type & 0x80) != 0) {
			p.type &= 0x7f;
			byte[] key = ByteBuffer.allocate(4).putInt(sessionId ^ p.seq).array();
			for (int i = 9; i < data.length; i++) {
				data[i] ^= key[(i - 9) & 3];
			}
		}
		if (p.type != TYPE_SERVICE) {
			return p;
		}
		b.position(9);
		b.get();
		p.service = b.getInt();
		p.command = b.getInt();
		b.get();
		b.get();
		p.flags = b.get() & 0xff;
		int extra = b.getShort() & 0xffff;
		int extStart = b.position();
		if (p.isFragment()) {
			p.ref = b.getShort() & 0xffff;
			p.total = b.getInt();
			p.offset = b.getInt();
			b.getShort();
		}
		b.position(extStart + extra);
		int len = b.getShort() & 0xffff;
		if (b.remaining() != len) {
			throw new IOException("bad packet length: body " + len + ", left " + b.remaining());
		}
		p.body = new byte[len];
		b.get(p.body);
		return p;
	}

	/** key=value fields of one group (\u0001-separated); the first occurrence of a key wins. */
	static Map<String, String> fields(String text) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (String f : text.split("[\u0001\u0002]")) {
			int eq = f.indexOf('=');
			if (eq > 0 && !m.containsKey(f.substring(0, eq))) {
				m.put(f.substring(0, eq), f.substring(eq + 1));
			}
		}
		return m;
	}

	// crypto: 3DES-EDE CBC, zero IV, PKCS#5 padding, Base64 text

	static byte[] digest(String text) {
		try {
			return MessageDigest.getInstance("MD5").digest(text.getBytes("ISO-8859-1"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The key the session key travels under: the first 8 digest bytes of host + user id, three times. */
	static byte[] keyEncryptionKey(String serverHost, String userId) {
		byte[] d = digest(serverHost + userId);
		byte[] k = new byte[24];
		for (int i = 0; i < 3; i++) {
			System.arraycopy(d, 0, k, i * 8, 8);
		}
		return k;
	}

	static byte[] crypt(int mode, byte[] data, byte[] key) throws GeneralSecurityException {
		byte[] k = key;
		if (k.length == 16) {
			k = new byte[24];
			System.arraycopy(key, 0, k, 0, 16);
			System.arraycopy(key, 0, k, 16, 8);
		}
		Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(k, "DESede"), new IvParameterSpec(new byte[8]));
		return c.doFinal(data);
	}

	static String encryptToText(byte[] data, byte[] key) throws GeneralSecurityException {
		return Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, data, key));
	}

	static byte[] decryptText(String text, byte[] key) throws GeneralSecurityException {
		return crypt(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(text.trim()), key);
	}
}
