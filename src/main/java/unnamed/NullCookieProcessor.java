package unnamed;

import java.util.Vector;

/**
 * A policy that accepts nothing. Parsing yields an empty array and matching is always false, so a
 * CookieManager using it never stores or sends cookies.
 */
public final class NullCookieProcessor implements ServiceCodec
{
  public final Cookie2[] lookupRecords(String host, int port, String path, boolean secure, String header) throws ServiceException
  {
    return new Cookie2[0];
  }

  public final String toPathString(Cookie2 cookie)
  {
    return null;
  }

  public final String joinPath(Vector cookies) throws IllegalArgumentException
  {
    return null;
  }

  public final boolean matchRecord(String host, int port, String path, boolean secure, Cookie2 cookie)
  {
    return false;
  }
}
