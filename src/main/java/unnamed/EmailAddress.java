/*
 * Checks whether a string, or a slice of it, has the shape of an email address, and writes a
 * display name with an address into a buffer. isValidEmail checks the whole string through
 * isValidEmailRange. That method scans once and switches from local-part rules to domain rules at
 * the first '@'. toString delegates to appendTo.
 */
package unnamed;

public final class EmailAddress {
	private String name = "";
	private String address = "";
	
	/**
	 * Linear search over the range from start to end, exclusive; returns the first index of ch or
	 * -1, used to test membership in the set of allowed local-part symbols.
	 */
	private static int indexOfChar(char ch, String str, int start,
								   int end) {
		for (int i = start; i < end; i++) {
			if (str.charAt(i) == ch) {
				return i;
			}
		}
		return -1;
	}
	
	public static final boolean isValidEmail(String email) {
		return isValidEmailRange(email, 0, email.length());
	}
	
	/**
	 * count is a length, so the scan covers idx to idx + count - 1 and stops at the first broken
	 * rule. In the domain, a non-dot character seen after any dot sets the result, which the final
	 * check can still clear.
	 */
	public static final boolean isValidEmailRange(String email, int idx,
												  int count) {
		boolean is_valid_email = false;
		int at_idx = -1;
		int dot_idx = -1;
		boolean fail = false;
		for (int i = idx; (i < (idx + count)) && (!fail); i++) {
			char c = email.charAt(i);
			if (at_idx < 0) {
				// Local part, before the '@'
				if (((c >= '0') && (c <= '9'))
						|| ((c >= 'a') && (c <= 'z'))
						|| ((c >= 'A') && (c <= 'Z'))
						|| (c == '.') || (c == '@')
						|| (indexOfChar(c, "!#$%*/?|^{}`~&'+-=_", 0, "!#$%*/?|^{}`~&'+-=_".length()) > -1)) {
					// A '.' or '@' at the very start, or right after a '.', ends the scan as
					// invalid.
					if ((c == '@') || (c == '.')) {
						if (i == idx) {
							fail = true;
						} else {
							char pc = email.charAt(i - 1);
							if (pc == '.') {
								fail = true;
							} else if (c == '@') {
								at_idx = i;
							}
						}
					}
				} else {
					fail = true;
				}
			} else if (((c >= '0') && (c <= '9'))
					|| ((c >= 'a') && (c <= 'z'))
					|| ((c >= 'A') && (c <= 'Z'))
					|| (c == '.') || (c == '-') || (c == '[')
					|| (c == ']')) {
				// Domain part, after the '@'
				if (c == '.') {
					if ((i == (at_idx + 1))
							|| (email.charAt(i - 1) == '.')) {
						fail = true;
					} else {
						dot_idx = i;
					}
				} else if (dot_idx > 0) {
					is_valid_email = true;
				}
			} else {
				fail = true;
			}
		}
		if (((at_idx < 0) || (dot_idx < 0))
				|| (dot_idx == ((idx + count) - 1)) || (fail)) {
			is_valid_email = false;
		}
		return is_valid_email;
	}
	
	public EmailAddress() {
		this.name = "";
		this.address = "";
	}
	
	public final String toString() {
		StringBuffer buffer = new StringBuffer();
		appendTo(buffer);
		return buffer.toString();
	}
	
	public final int appendTo(StringBuffer buffer) {
		int total_len = 0;
		if (name.compareTo("") == 0) {
			buffer.append(address);
			total_len += address.length();
		} else {
			boolean include_quote_marks = false;
			// The name is wrapped in double quotes when it contains either of these two character
			// codes.
			if ((name.indexOf(44) > -1) || (name.indexOf(59) > -1)) {
				include_quote_marks = true;
			}
			if (include_quote_marks) {
				buffer.append('"');
				total_len++;
			}
			buffer.append(name);
			total_len += name.length();
			if (include_quote_marks) {
				buffer.append('"');
				total_len++;
			}
			buffer.append(" <");
			total_len += 2;
			buffer.append(address);
			total_len += address.length();
			buffer.append('>');
			total_len++;
		}
		return total_len;
	}
}
