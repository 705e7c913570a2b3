/*
 * Holds an image as width, height and a row-major array of ARGB ints, and converts it to and from
 * streams, platform Images and scaled copies. read accepts tag 1, meaning width, height and then
 * width*height ints, and tag 2, meaning a byte length followed by that same layout compressed with
 * zlib, which it inflates and passes to readRaw. write always emits tag 2, so its output can be
 * loaded again by read.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import com.jcraft.jzlib.ZStream;

public final class RawImage {
	public int width, height;
	private int[] pixels;

	private RawImage(int width, int height)throws java.lang.OutOfMemoryError {
		this.width = width;
		this.height = height;
		pixels = new int[width * height];
	}

	public static final RawImage read(DataInputStream in) throws IOException, OutOfMemoryError {
		int type = in.readInt();
		switch(type) {
		case 1:
			return readRaw(in);
		case 2:
			int len = in.readInt();
			byte[] data = new byte[len];
			in.readFully(data);

			ZStream z = new ZStream();
			z.avail_in = len;
			z.next_in = data;
			z.next_in_index = 0;

			// Output goes through a 512-byte window: after each call returning 0 (ok) or 1 (stream
			// end), the window is drained into inflated and rewound, so output of any size fits.
			byte[] buff = new byte[512];
			z.next_out = buff;
			z.avail_out = buff.length;
			// result codes: 0 = ok, 1 = end of stream
			int x;
			if ((x = z.inflateInit()) != 0) {
				throw new IOException("Error decompressing image (init)");
			}
			ByteArrayStream inflated = new ByteArrayStream(2048);
			// The loop stops on the first non-zero code; anything other than 1 means the data did
			// not end cleanly and is rejected below.
			while (x == 0) {
				x = z.inflate(0);
				if (x == 1 || x == 0) {
					if (z.next_out_index > 0) {
						inflated.write(z.next_out, 0, z.next_out_index);
					}
					// reset output
					z.avail_out = buff.length;
					z.next_out_index = 0;
				}
			}
			if (x != 1) {
				throw new IOException("Error decompressing image (buffer)");
			}

			int res = z.inflateEnd();
			if (res != 0) {
				throw new IOException("Error decompressing image (end)");
			}
			if (z.next_out_index > 0) {
				inflated.write(z.next_out, 0, z.next_out_index);
			}
			inflated.close();

			data = inflated.toByteArray();
			ByteInput bais = new ByteInput(data);
			DataInputStream dataIn = new DataInputStream(bais);
			RawImage img = readRaw(dataIn);
			dataIn.close();
			return img;
		}
		throw new IOException();
	}

	private static RawImage readRaw(DataInputStream in) throws IOException, OutOfMemoryError {
		int w = in.readInt();
		int h = in.readInt();
		// Pixels are read in row-major order, so a 3x2 image needs six ints after its two
		// dimension ints.
		int l = w * h;
		RawImage img = new RawImage(w, h);
		for (int i = 0; i < l; ++i) {
			img.pixels[i] = in.readInt();
		}
		return img;
	}

	public final void write(DataOutputStream out) throws IOException {
		out.writeInt(2);
		ByteArrayStream rawBytes = new ByteArrayStream(2048);
		DataOutputStream dataOut = new DataOutputStream(rawBytes);
		dataOut.writeInt(this.width);
		dataOut.writeInt(this.height);
		int l = width * height;
		for (int i = 0; i < l; ++i) {
			dataOut.writeInt(pixels[i]);
		}
		dataOut.close();

		ZStream z = new ZStream();
		z.next_in = rawBytes.toByteArray();
		z.next_in_index = 0;
		z.avail_in = rawBytes.size();
		z.next_out = new byte[512];
		z.avail_out = 512;
		z.next_out_index = 0;
		ByteArrayStream compressed = new ByteArrayStream(512);
		// result codes: 0 = ok, 1 = end of stream
		int x;
		if ((x = z.deflateInit(-1)) != 0) {
			throw new IOException("Error compressing image (init)");
		}
		// Flush 0 lets zlib hold back input; once avail_in reaches 0, flush 4 (finish) makes
		// deflate emit the remaining bytes and return 1.
		int flush = 0;
		while (x == 0) {
			// finish once all input is consumed
			if (z.avail_in == 0) {
				flush = 4;
			}
			x = z.deflate(flush);
			if (x == 1 || x == 0) {
				if (z.next_out_index > 0) {
					compressed.write(z.next_out, 0, z.next_out_index);
				}
				// reset output
				z.next_out_index = 0;
				z.avail_out = z.next_out.length;
			}
		}
		if (x != 1) {
			throw new IOException("Error compressing image (data)");
		}

		int res = z.deflateEnd();
		if (res != 0) {
			throw new IOException("Error compressing image (end)");
		}
		if (z.next_out_index > 0) {
			compressed.write(z.next_out, 0, z.next_out_index);
		}
		compressed.close();
		// The compressed length is written before the bytes, as read expects right after tag 2.
		out.writeInt(compressed.size());
		out.write(compressed.toByteArray(), 0, compressed.size());
	}

	public static final RawImage create(int width, int height) throws OutOfMemoryError, IllegalArgumentException {
		if (width <= 0 || height <= 0) {
			throw new IllegalArgumentException("Bad RawImage size.");
		}
		RawImage img = new RawImage(width, height);
		return img;
	}

	/**
	 * Returns null for a null image, or when allocating or getRGB throws any Error, rather than
	 * passing the Error on.
	 */
	public static final RawImage fromImage(Image image) throws OutOfMemoryError {
		RawImage img = null;
		if (image == null) {
			return null;
		}
		int height = image.getHeight();
		int width = image.getWidth();
		try {
			img = new RawImage(width, height);
			image.getRGB(img.pixels, 0, width, 0, 0, width, height);
		} catch (OutOfMemoryError e) {
			img = null;
		} catch (Error e) {
			img = null;
		}
		return img;
	}

	/**
	 * Nearest-neighbour resize. With keepAspect, one target side is shrunk using integer percent
	 * ratios: 200x100 into 50x50 compares 100*100/50=200 with 200*100/50=400, so nh becomes
	 * (100*100/200*50)/100=25, giving 50x25. Non-positive target sizes reach create and throw
	 * IllegalArgumentException.
	 */
	public static final RawImage scale(RawImage img, int nw, int nh, boolean keepAspect) throws OutOfMemoryError, IllegalArgumentException {
		int h = img.height;
		int w = img.width;
		if (keepAspect) {
			if ((h * 100) / nh > (w * 100) / nw) {
				nw = ((w * 100) / h * nh) / 100;
			} else {
				nh = ((h * 100) / w * nw) / 100;
			}
		}
		RawImage ret = RawImage.create(nw, nh);
		int[] imgData = ret.pixels;
		int[] data = img.pixels;
		for (int y = 0; y < nh; ++y) {
			// Samples at pixel centres: the source row is h*(2y+1)/(2nh), so halving 4 rows picks
			// rows 1 and 3; columns use the same rule.
			int dsrc = (h * (2 * y + 1) / (2 * nh)) * w;
			int ddst = y * nw;
			for (int x = 0; x < nw; ++x) {
				imgData[ddst +x] = data[dsrc + (w * (2 * x + 1) / (2 * nw))];
			}
		}
		return ret;
	}

	public final Image toImage() {
		// Passing true makes the platform honour each pixel's alpha byte.
		Image image = Image.createRGBImage(pixels, width, height, true);
		return image;
	}
}
