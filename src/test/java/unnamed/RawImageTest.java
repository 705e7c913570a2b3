/*
 * RawImage writes a type 2 record and reads it back. The test builds an image from a type 1 record
 * of seeded random pixels, writes it, checks the header of the written bytes, then reads those
 * bytes back and writes them again.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import org.junit.Test;

/**
 * The compressed (type 2) records of contact icons: RawImage writes them and reads them back.
 */
public class RawImageTest {
	private static final int W = 40, H = 30;

	/**
	 * The type 1 input is the int 1, then width and height, then one int per pixel in array order
	 * (40 × 30 = 1200 ints).
	 */
	private static RawImage image(int[] pixels) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(raw);
		out.writeInt(1);
		out.writeInt(W);
		out.writeInt(H);
		for (int i = 0; i < pixels.length; i++) {
			out.writeInt(pixels[i]);
		}
		return RawImage.read(new DataInputStream(new ByteArrayInputStream(raw.toByteArray())));
	}

	private static byte[] written(RawImage img) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		img.write(new DataOutputStream(bytes));
		return bytes.toByteArray();
	}

	@Test
	public void rawImageReadsBackItsCompressedRecord() throws IOException {
		int[] pixels = new int[W * H];
		// A fixed seed gives the same pixels on every run, so a failure can be repeated.
		Random random = new Random(1);
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = random.nextInt();
		}
		byte[] record = written(image(pixels));
		DataInputStream header = new DataInputStream(new ByteArrayInputStream(record));
		// The second int counts every byte after the two header ints, so it equals the record
		// length minus 8.
		assertEquals(2, header.readInt());
		assertEquals(record.length - 8, header.readInt());
		RawImage back = RawImage.read(new DataInputStream(new ByteArrayInputStream(record)));
		// Writing the read-back image must give the same record byte for byte, which checks the
		// reader against the writer.
		assertArrayEquals(record, written(back));
	}
}
