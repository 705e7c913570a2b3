package unnamed;

import java.util.Vector;

/**
 * Parses Set-Cookie headers into HttpCookie records, matches them against requests by host, port,
 * path and security, and formats them for the Cookie header.
 */
public interface CookiePolicy
{

    public static final char PATH_SEPARATOR = "/".charAt(0);


    public abstract HttpCookie[] parse(String host, int port, String path, 
            boolean secure, String header)
        throws MalformedCookieException, IllegalArgumentException;

    public abstract boolean match(String host, int port, String path, boolean secure, 
            HttpCookie cookie);

    public abstract String formatCookie(HttpCookie cookie);

    public abstract String formatCookies(Vector cookies)
        throws IllegalArgumentException;

}
