package unnamed;

/**
 * Thrown by an operation a class does not offer.
 */
public class UnsupportedException extends RuntimeException
{

	public UnsupportedException()
	{
	}
}
