/*
 * Turns Set-Cookie header values into cookies, picks the cookies for a request, and writes them
 * back as header text. parse cuts the header at the commas that end a cookie and hands each piece
 * to parseOne, which reads the name=value pair and then each attribute. match tests host, path and
 * the secure flag. The rfc2965 flag, fixed by getPolicy, changes only what formatCookie writes.
 */
package unnamed;

import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The cookie rules by name: "compatibility" (Set-Cookie headers as browsers send them, sent back
 * as "name=value; name2=value2") and "rfc2965" (sent back with $Version, $Path and $Domain
 * attributes). Any other name gives the compatibility rules.
 */
public final class PolicyFactory implements CookiePolicy {
	private final boolean rfc2965;

	private PolicyFactory(boolean rfc2965) {
		this.rfc2965 = rfc2965;
	}

	public static final CookiePolicy getPolicy(String id) {
		// equalsIgnoreCase gives false for null, so a null id also means the compatibility rules.
		return new PolicyFactory("rfc2965".equalsIgnoreCase(id));
	}

	/**
	 * Parses one Set-Cookie / Set-Cookie2 header value; several cookies are separated by commas
	 * (a comma inside an expires date does not separate).
	 */
	public final HttpCookie[] parse(String host, int port, String path, boolean secure, String header)
			throws MalformedCookieException, IllegalArgumentException {
		if (host == null || header == null) {
			throw new IllegalArgumentException("host and header may not be null");
		}
		// A null path, or one whose only separator is its first character, gives "/".
		String defaultPath = path == null || path.lastIndexOf(PATH_SEPARATOR) <= 0 ? "/"
				: path.substring(0, path.lastIndexOf(PATH_SEPARATOR));
		Vector parsed = new Vector();
		int start = 0;
		int len = header.length();
		// i runs one past the end so that the text after the last comma is handled like every
		// other piece.
		for (int i = 0; i <= len; i++) {
			if (i < len && header.charAt(i) != ',') {
				continue;
			}
			if (i < len) {
				int attrStart = Math.max(start, header.lastIndexOf(';', i) + 1);
				String attr = header.substring(attrStart, i).trim().toLowerCase();
				// only the weekday so far: the comma belongs to the date
				if (attr.startsWith("expires=") && attr.indexOf(' ') < 0) {
					// For "expires=<weekday>, <day month year>" the text before the comma holds no
					// space, so that comma is passed over and the piece runs on to the next comma
					// or the end.
					continue;
				}
			}
			// Blank pieces, from ",," or a trailing comma, add no cookie.
			if (header.substring(start, i).trim().length() > 0) {
				parsed.addElement(parseOne(host, defaultPath, header.substring(start, i)));
			}
			start = i + 1;
		}
		HttpCookie[] result = new HttpCookie[parsed.size()];
		parsed.copyInto(result);
		return result;
	}

	private static HttpCookie parseOne(String host, String defaultPath, String text) throws MalformedCookieException {
		int semi = text.indexOf(';');
		String pair = (semi < 0 ? text : text.substring(0, semi)).trim();
		int eq = pair.indexOf('=');
		// eq of -1 (no '=') or 0 (empty name) fails the whole header, not just this cookie.
		if (eq <= 0) {
			throw new MalformedCookieException("Cookie name may not be empty: " + text);
		}
		Cookie cookie = new Cookie(pair.substring(0, eq).trim(), unquote(pair.substring(eq + 1).trim()),
				host, defaultPath, null, false, null);
		while (semi >= 0) {
			int next = text.indexOf(';', semi + 1);
			String attr = (next < 0 ? text.substring(semi + 1) : text.substring(semi + 1, next)).trim();
			semi = next;
			int aeq = attr.indexOf('=');
			String key = (aeq < 0 ? attr : attr.substring(0, aeq)).trim().toLowerCase();
			String val = aeq < 0 ? "" : unquote(attr.substring(aeq + 1).trim());
			if (key.equals("path") && val.length() > 0) {
				cookie.path = val;
			} else if (key.equals("domain") && val.length() > 0) {
				cookie.domain = val;
			} else if (key.equals("expires")) {
				cookie.expiryDate = new Date(DateParser.parseDate(val, TimeZone.getTimeZone("GMT")));
			} else if (key.equals("max-age")) {
				try {
					// Seconds from now: "max-age=60" expires 60000 ms after the current time; an
					// empty or non-numeric value fails the header.
					cookie.expiryDate = new Date(System.currentTimeMillis() + Long.parseLong(val) * 1000L);
				} catch (NumberFormatException e) {
					throw new MalformedCookieException("Invalid max-age: " + val);
				}
			} else if (key.equals("secure")) {
				((HttpCookie) cookie).secure = true;
				cookie.secure = true;
			} else if (key.equals("discard")) {
				cookie.discard = true;
			}
		}
		// Set after all attributes, so the last of expires or max-age decides.
		cookie.expired = cookie.isExpired();
		return cookie;
	}

	private static String unquote(String s) {
		if (s.length() >= 2 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"') {
			return s.substring(1, s.length() - 1);
		}
		return s;
	}

	/**
	 * A cookie goes to a host that ends with its domain, a path that starts with its path, and
	 * only over a secure connection when it is secure. Expiry is CookieManager's check.
	 */
	public final boolean match(String host, int port, String path, boolean secure, HttpCookie cookie) {
		if (host == null || cookie == null || cookie.domain == null) {
			return false;
		}
		String h = host.toLowerCase();
		String d = cookie.domain.toLowerCase();
		// Host "a.b.c" matches domain "b.c" or ".b.c", but "xb.c" matches neither, since a domain
		// without a leading dot needs a dot before it in the host.
		boolean domainOk = h.equals(d) || (d.startsWith(".") ? h.endsWith(d) : h.endsWith("." + d));
		String p = path == null || path.length() == 0 ? "/" : path;
		// A prefix test, so cookie path "/a" also matches request path "/ab".
		boolean pathOk = cookie.path == null || p.startsWith(cookie.path);
		return domainOk && pathOk && (!cookie.secure || secure);
	}

	public final String formatCookie(HttpCookie cookie) {
		if (!rfc2965) {
			return cookie.name + "=" + (cookie.value == null ? "" : cookie.value);
		}
		// Example: sid=42 with path "/" gives $Version=1; sid="42"; $Path="/".
		StringBuffer buf = new StringBuffer("$Version=1; ");
		buf.append(cookie.name).append("=\"").append(cookie.value == null ? "" : cookie.value).append('"');
		if (cookie.path != null) {
			buf.append("; $Path=\"").append(cookie.path).append('"');
		}
		if (cookie.domain != null) {
			buf.append("; $Domain=\"").append(cookie.domain).append('"');
		}
		return buf.toString();
	}

	public final String formatCookies(Vector cookies) throws IllegalArgumentException {
		if (cookies == null) {
			throw new IllegalArgumentException("cookies may not be null");
		}
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < cookies.size(); i++) {
			// In rfc2965 mode each cookie carries its own $Version; an empty vector gives "".
			if (i > 0) {
				buf.append("; ");
			}
			buf.append(formatCookie((HttpCookie) cookies.elementAt(i)));
		}
		return buf.toString();
	}
}
