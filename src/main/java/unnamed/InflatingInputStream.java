package unnamed;

import java.io.IOException;
import java.io.InputStream;

import com.jcraft.jzlib.ZStream;

/**
 * Input stream that inflates zlib data read from another stream.
 */
public final class InflatingInputStream extends InputStream {
	// Defaults
	private byte[] singleByte = new byte[1];
	private InputStream source = null;
	private ZStream inflater = null;
	private boolean initialized = false;
	private boolean sourceEof = false;
	private boolean streamEnd = false;
  	/**
  	 * readPos marks the first undelivered byte in inflater.next_out and next_out_index the end of
  	 * the output.
  	 */
  	private int readPos = 0;

	public InflatingInputStream(InputStream source) {
		this.source = source;
		this.inflater = new ZStream();
	}

	/**
	 * Reads and decompresses a single byte.
	 * @return The byte read, or -1 if the end of stream is reached.
	 */
	public final int read() throws IOException {
		int result;
	    // Masking turns the signed byte into 0 to 255 so 0xFF is not mistaken for -1.
	    if ((result = read(singleByte, 0, 1)) > 0) {
	    	result = singleByte[0] & 0xFF;
	    }
		return result;
	}

	/**
	 * Reads and decompresses a byte array.
	 * @return The bytes read, or -1 if the end of stream is reached.
	 */
	public final int read(byte result[]) throws IOException {
		return read(result, 0, result.length);
	}

	/**
	 * Reads and decompresses a byte array.
	 * At most <code>len</code> bytes are returned.
	 */
	public final int read(byte[] b, int off, int len) throws IOException {
		// The stream is initialized on first use
		if (!this.initialized) {
			init();
		}
		// Refill when fewer than 256 decompressed bytes are pending
		if ((this.inflater.next_out_index - this.readPos) < 256) {
			fill();
		}
	    // Copy decompressed bytes to result array
		int result = -1;
		// Gives -1 only when nothing is pending after the refill; otherwise up to len bytes,
		// possibly fewer.
		if (this.inflater.next_out_index > this.readPos) {
	        result = Math.min(len, this.inflater.next_out_index - this.readPos);
	        System.arraycopy(this.inflater.next_out, this.readPos, b, off, result);
	        this.readPos += result;
		}
		return result;
	}

	private void init() throws IOException {
		// Allocating input buffer for the inflater
		inflater.next_in = new byte[ 1024 ];
		inflater.next_in_index = 0;
		// Fill input buffer
		inflater.avail_in = this.source.read(inflater.next_in);
		// Allocating output buffer for the inflater
		inflater.next_out = new byte[ 1024 ];
		inflater.next_out_index = 0;
		// The output buffer stays at 1024 bytes; fill compacts it instead of growing it.
		inflater.avail_out = 1024;
		// Initialize the zip stream
		int err;
		err = inflater.inflateInit();
		if (err != 0) {
			throw new IOException("Error initializing zip stream: "  + inflater.msg);
		}
		this.initialized = true;
	}

	private void fill() throws IOException {
		if (this.streamEnd) {
			return;
		}
		// Moves undelivered bytes to the front: readPos 900 and next_out_index 1000 leave 100
		// bytes at 0 and avail_out 924.
		if (this.readPos > 0) {
			if (this.inflater.next_out_index > this.readPos) {
		        System.arraycopy(this.inflater.next_out, this.readPos, this.inflater.next_out, 0,
		                         (this.inflater.next_out_index - this.readPos));
			}
			this.inflater.next_out_index -= this.readPos;
			this.inflater.avail_out = 1024 - this.inflater.next_out_index;
			this.readPos = 0;
		}
		int result;
		int thisTime;
		int inputBufferMinSize = 256;
	    // Output position before this fill
		thisTime = this.inflater.next_out_index;
		for (;;) {
			// Get more bytes from the source if need be
			if ((!this.sourceEof) && this.inflater.avail_in < inputBufferMinSize) {
				if( this.inflater.avail_in > 0 ) {
				 	System.arraycopy(this.inflater.next_in, this.inflater.next_in_index, this.inflater.next_in, 0, this.inflater.avail_in);
				}
				if ((result = this.source.read(this.inflater.next_in,
						this.inflater.avail_in, 1024 - this.inflater.avail_in)) >= 0) {
				  	this.inflater.next_in_index = 0;
				  	this.inflater.avail_in += result;
				} else {
					// The source is exhausted
					sourceEof = true;
				}
			}
			// Inflate more bytes if we can; 0 means OK, 1 means end of stream
			if ((result = this.inflater.inflate(0)) != 0) {
				// Set before the checks so later fills return at once and reads drain what is
				// left, then give -1.
				streamEnd = true;
				if (result != 1) {
					throw new IOException("Error decompressing: " + inflater.msg);
				}
				result = inflater.inflateEnd();
				if (result != 0) {
					throw new IOException("Error decompressing image (end)");
				}
				break;
			}
			// If the buffer got some new bytes
			if (this.inflater.next_out_index > thisTime) {
				break;
			}
		}
	}

	public final void close() throws java.io.IOException {
		this.source.close();
		this.inflater = null;
	}
}
