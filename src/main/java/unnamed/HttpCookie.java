package unnamed;

import java.util.Date;

/**
 * An HTTP cookie: name, value, domain, path, expiry date and secure flag. Two cookies are the
 * same cookie when name, domain and path agree, so a newer one replaces an older one.
 */
public class HttpCookie {
	public String name;

	public String value;

	public String domain;

	public String path;

	public Date expiryDate;

	public boolean secure;

	public HttpCookie(String name, String value, String domain, String path, Date expiryDate, boolean secure) {
		this.name = name;
		this.value = value;
		this.domain = domain;
		this.path = path;
		this.expiryDate = expiryDate;
		this.secure = secure;
	}

	public final boolean isExpired() {
		return expiryDate != null && expiryDate.getTime() <= System.currentTimeMillis();
	}

	public boolean equals(Object o) {
		if (!(o instanceof HttpCookie)) {
			return false;
		}
		HttpCookie c = (HttpCookie) o;
		return same(name, c.name) && same(domain, c.domain) && same(path, c.path);
	}

	public int hashCode() {
		return (name == null ? 0 : name.toLowerCase().hashCode()) ^ (domain == null ? 0 : domain.toLowerCase().hashCode())
				^ (path == null ? 0 : path.toLowerCase().hashCode());
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}
}
