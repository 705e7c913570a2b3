package unnamed;

/**
 * Base of the app's checked exceptions.
 */
public class CoreException extends Exception
{

	public CoreException()
	{
	}

	public CoreException(String msg)
	{
		super(msg);
	}
}
