package unnamed;

/**
 * TransportException subtype thrown by ServiceCodec lookups.
 */
public final class ServiceException extends TransportException
{

    public ServiceException()
    {
    }

    public ServiceException(String msg)
    {
        super(msg);
    }
}
