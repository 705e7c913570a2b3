package unnamed;

/**
 * Exception for transport errors.
 */
public class TransportException extends CoreException
{
  /**
   * Both constructors only pass through to CoreException. There is no added state.
   */
  public TransportException()
  {
  }

  public TransportException(String msg)
  {
    super(msg);
  }
}
