/*
 * A cookie policy that keeps and sends nothing: parse yields an empty array, both formatters
 * return null, and match is always false.
 */
package unnamed;

import java.util.Vector;

public final class NullCookieProcessor implements CookiePolicy
{
  public final HttpCookie[] parse(String host, int port, String path, boolean secure, String header) throws MalformedCookieException
  {
    return new HttpCookie[0];
  }

  public final String formatCookie(HttpCookie cookie)
  {
    return null;
  }

  public final String formatCookies(Vector cookies) throws IllegalArgumentException
  {
    return null;
  }

  public final boolean match(String host, int port, String path, boolean secure, HttpCookie cookie)
  {
    return false;
  }
}
