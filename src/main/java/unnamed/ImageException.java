package unnamed;

/**
 * An image could not be stored.
 */
public class ImageException extends Exception
{

	public ImageException(String msg)
	{
		super(msg);
	}
}
