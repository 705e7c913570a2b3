package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * A byte array output stream with a given first size.
 */
public class ByteArrayStream extends ByteArrayOutputStream
{

	public ByteArrayStream(int size)
	{
		super(size);
	}
}
