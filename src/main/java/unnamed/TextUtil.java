package unnamed;

/**
 * Text rules of user ids.
 */
public final class TextUtil {
	private TextUtil() {
	}

	/**
	 * A user id as the service keeps it: trimmed and in lower case.
	 */
	public static final String normalizeUser(String user) {
		return user == null ? null : user.trim().toLowerCase();
	}
}
