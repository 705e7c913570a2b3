package unnamed;

/**
 * JZlib's zlib stream with the buffer fields under the names RawImage uses. The fields are
 * handed to JZlib before each call and read back after it.
 */
public class ZlibStream extends com.jcraft.jzlib.ZStream {
	public byte[] input, output;
	public int inputPos, availIn, outputPos, availOut;

	public int inflate(int flush) {
		toZ();
		int r = super.inflate(flush);
		fromZ();
		return r;
	}

	public int deflate(int flush) {
		toZ();
		int r = super.deflate(flush);
		fromZ();
		return r;
	}

	private void toZ() {
		next_in = input;
		next_in_index = inputPos;
		avail_in = availIn;
		next_out = output;
		next_out_index = outputPos;
		avail_out = availOut;
	}

	private void fromZ() {
		inputPos = next_in_index;
		availIn = avail_in;
		outputPos = next_out_index;
		availOut = avail_out;
	}
}
