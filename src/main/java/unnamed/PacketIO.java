package unnamed;

/**
 * The big-endian field reads and writes of packets, under the name Fragmenter uses; they are
 * ByteUtil's.
 */
public final class PacketIO {
	private PacketIO() {
	}

	public static final char readChar(byte[] bytes, int offset) {
		return ByteUtil.readChar(bytes, offset);
	}

	public static final int readInt(byte[] buffer, int offset) {
		return ByteUtil.readInt(buffer, offset);
	}

	public static final boolean writeChar(char c, byte[] buffer, int offset) {
		return ByteUtil.writeChar(c, buffer, offset);
	}

	public static final boolean writeInt(int i, byte[] buffer, int offset) {
		return ByteUtil.writeInt(i, buffer, offset);
	}
}
