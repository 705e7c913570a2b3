package unnamed;

/**
 * TransportException subtype thrown when CookiePolicy.parse meets a malformed cookie.
 */
public final class MalformedCookieException extends TransportException
{

    public MalformedCookieException()
    {
    }

    public MalformedCookieException(String msg)
    {
        super(msg);
    }
}
