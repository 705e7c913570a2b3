package unnamed;

/**
 * Null-safe string tests.
 */
public final class StringUtil
{

	private StringUtil()
	{
	}

	// True for null or "".
	public static final boolean isEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	public static final boolean isNotEmpty(String s)
	{
		return !isEmpty(s);
	}

	// Two nulls are equal; null never equals a text.
	public static final boolean isEqual(String a, String b)
	{
		return a == null ? b == null : a.equals(b);
	}

	// As isEqual, ignoring case.
	public static final boolean matches(String a, String b)
	{
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	// The value, or the fallback when the value is empty.
	public static final String orDefault(String value, String fallback)
	{
		return isEmpty(value) ? fallback : value;
	}

	// White space ends a word (emoticons are made of punctuation, so that does not).
	public static final boolean isSeparator(char c)
	{
		return c == ' ' || c == '\t' || c == '\n' || c == '\r';
	}
}
