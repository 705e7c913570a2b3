/*
 * Keeps an in-memory list of cookies for HTTP connections. storeCookies reads Set-Cookie and
 * Set-Cookie2 response headers and passes each to a policy to parse. applyCookies later sends the
 * unexpired cookies that the policy matches to a connection's host, port, file and scheme, joined
 * into one Cookie request header. The policy is fixed when the object is built, and clearCookies
 * empties the list.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.HttpsConnection;

/**
 * Cookie management for HttpConnection.
 */
public final class CookieManager
{
  private final CookiePolicy cookiePolicy;
  private final Vector cookies;

  public CookieManager()
  {
    this.cookiePolicy = PolicyFactory.getPolicy("compatibility");
    this.cookies = new Vector();
  }

  public final void applyCookies(HttpConnection conn) throws IOException
  {
    // A connection counts as secure only when it is an HttpsConnection; the policy weighs this
    // with host, port and file.
    boolean secure = conn instanceof HttpsConnection;
    Vector matching = new Vector();
    Enumeration elements = this.cookies.elements();

    while (elements.hasMoreElements())
    {
      HttpCookie cookie;
      if (!((cookie = (HttpCookie)elements.nextElement()).isExpired())
              && this.cookiePolicy.match(conn.getHost(), conn.getPort(), conn.getFile(), secure, cookie))
      {
        matching.addElement(cookie);
      }
    }

    // When nothing matches, no Cookie header is set at all.
    if (matching.size() > 0)
    {
      conn.setRequestProperty("Cookie", this.cookiePolicy.formatCookies(matching));
    }
  }

  public final void storeCookies(HttpConnection conn) throws IOException
  {
    boolean secure = conn instanceof HttpsConnection;
    int index = 0;

    String key;
    // Header keys are read by index, and the scan ends at the first index whose key is empty.
    while (StringUtil.isNotEmpty(key = conn.getHeaderFieldKey(index)))
    {
      if (!"Set-Cookie".equalsIgnoreCase(key) && !"Set-Cookie2".equalsIgnoreCase(key))
      {
        ++index;
      }
      else
      {
        String header = conn.getHeaderField(index);

        // A header that fails to parse is skipped: its exception is swallowed and the scan goes on
        // at the next index.
        try
        {
          HttpCookie[] parsed;
          if ((parsed = this.cookiePolicy.parse(conn.getHost(), conn.getPort(), conn.getFile(), secure, header)) != null)
          {
            for (int i = 0; i < parsed.length; ++i)
            {
              // Removing before adding replaces any stored cookie equal to the new one, so a
              // re-sent cookie keeps a single entry, now at the end.
              this.cookies.removeElement(parsed[i]);
              this.cookies.addElement(parsed[i]);
            }
          }
        }
        catch (Exception e)
        {
        }

        ++index;
      }
    }

  }

  public final void clearCookies()
  {
    this.cookies.removeAllElements();
  }
}
