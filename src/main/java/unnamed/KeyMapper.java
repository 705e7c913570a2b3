package unnamed;

/**
 * Key codes of the phone. Codes above 0 are characters (the keypad digits, '*', '#' and letters
 * of a qwerty pad); the navigation and soft keys send the usual negative codes.
 */
public final class KeyMapper {
	/** Letters on the keypad keys 0 to 9. */
	private static final String[] KEYPAD = {" ", "", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"};

	private KeyMapper() {
	}

	/**
	 * A letter key or a keypad digit key whose letters hold c (ignoring case).
	 */
	public static final boolean matchesKey(int keyCode, char c) {
		char lower = Character.toLowerCase(c);
		if (normalizeKey(keyCode) == lower) {
			return true;
		}
		if (keyCode >= '0' && keyCode <= '9') {
			return KEYPAD[keyCode - '0'].indexOf(lower) >= 0;
		}
		return false;
	}

	/**
	 * Letters become lower case; other codes stay.
	 */
	public static final int normalizeKey(int keyCode) {
		if (keyCode > 0 && keyCode < 0x10000) {
			return Character.toLowerCase((char) keyCode);
		}
		return keyCode;
	}

	/**
	 * The action of a key for the screens: 0 up, 1 down, 2 left, 3 right, 4 fire, 5 left soft
	 * key, 6 right soft key, 7 back, 8 clear, 9 end; -1 for any other key.
	 */
	public static final int getAction(int keyCode) {
		switch (keyCode) {
		case -1:
			return 0;
		case -2:
			return 1;
		case -3:
			return 2;
		case -4:
			return 3;
		case -5:
		case 10:
		case 13:
			return 4;
		case -6:
			return 5;
		case -7:
			return 6;
		case -11:
			return 7;
		case -8:
			return 8;
		case -10:
			return 9;
		default:
			return -1;
		}
	}
}
