package unnamed;

/**
 * The byte array output stream ExtServiceMessage writes a packet into.
 */
public final class ByteOutputBuffer extends ByteArrayStream
{

	public ByteOutputBuffer(int size)
	{
		super(size);
	}
}
