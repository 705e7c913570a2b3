package unnamed;

import java.util.Calendar;
import java.util.TimeZone;

public final class DateParser {
	private DateParser() {}
	/**
	 * Parses a date laid out as "Wed, 30 Jul 2003 13:14:50 -0700" in the given time zone;
	 * the offset in the string is not read.
	 * <p>
	 * Returns the current time for a null or empty string, or when a field is not numeric.
	 */
	public static final long parseDate(String imapDate, TimeZone oneTimeZone) {
		if ((imapDate == null) || (imapDate.length() <= 0)) {
			return System.currentTimeMillis();	
		}
		// Pads to 33 characters so the fixed substrings below never run past the end; "Wed, 30 Jul
		// 2003" then reads its missing time as 00:00:00.
		for (int i = imapDate.length(); i < 33; i++) {
			imapDate += '0';
		}
		Calendar cal = Calendar.getInstance(oneTimeZone);
		try {
			// Fields sit at fixed offsets, so the day must be two digits; "Wed, 5 Jul 2003"
			// misaligns every field.
			cal.set(Calendar.YEAR,         Integer.parseInt(imapDate.substring(12, 16)));
			cal.set(Calendar.MONTH,        monthIndex(imapDate.substring(8, 11).toLowerCase()));
			cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(imapDate.substring(5, 7)));
			cal.set(Calendar.HOUR_OF_DAY,  Integer.parseInt(imapDate.substring(17, 19)));
			cal.set(Calendar.MINUTE,       Integer.parseInt(imapDate.substring(20, 22)));
			cal.set(Calendar.SECOND,       Integer.parseInt(imapDate.substring(23, 25)));
			cal.set(Calendar.MILLISECOND,  0);
			return cal.getTime().getTime();
			
		} catch (NumberFormatException e) {
			Log.error(e);
			return System.currentTimeMillis();
		}
	}
	
	/**
	 * Maps a lowercase three-letter name to a Calendar month, 0 to 11; null, other lengths and
	 * unknown names also give 0.
	 */
	public static final int monthIndex(String s) {
		int idx = 0;
		if ((s == null) || (s.length() != 3)) {
			return idx;
		}
		if (s.equals("jan")) {
			idx = 0;
		
		} else if (s.equals("feb")) {
			idx = 1;
		
		} else if (s.equals("mar")) {
			idx = 2;
	
		} else if (s.equals("apr")) {
			idx = 3;
		
		} else if (s.equals("may")) {
			idx = 4;
		
		} else if (s.equals("jun")) {
			idx = 5;
		
		} else if (s.equals("jul")) {
			idx = 6;
		
		} else if (s.equals("aug")) {
			idx = 7;
		
		} else if (s.equals("sep")) {
			idx = 8;
		
		} else if (s.equals("oct")) {
			idx = 9;
		
		} else if (s.equals("nov")) {
			idx = 10;
		
		} else if (s.equals("dec")) {
			idx = 11;
		}
		return idx;
	}
}
