/*
 * Supplies UI strings by integer id: ids below 1000 come from a built-in table, higher ids from a
 * compressed, language-specific resource file loaded once when the class initializes. The file is
 * chosen from the device language with several fallbacks, inflated, and parsed as a count followed
 * by tab-terminated UTF-16 strings with backslash escapes.
 */
package unnamed;

import java.io.InputStream;

public final class StringResources extends AbstractLocalizer
{
	private StringResources()
	{
	}
	
	/**
	 * Negative ids give an empty string; for example id 1003 reads resourceStrings[3]. If loading
	 * failed, resourceStrings stays null and any id of 1000 or more throws.
	 */
	public static final String getString(int stringId)
	{
		if (stringId < 0)
			return "";
		else if (stringId < RESOURCE_OFFSET)
			return defaultStrings[stringId];
		else {
			return resourceStrings[stringId - RESOURCE_OFFSET];
		}

	}
	
	private static void loadResources()
	{
		// For a language such as "en-US" the order is res_en-US, res_en_US, res_en, then res_en.
		String language = (DsProvider.getInstance()).getLanguage();
		try {
			InputStream resources = StringResources.class.getResourceAsStream("/res_" + language + ".zlang");
		
			// Retry with hyphens replaced by underscores.
			if (resources == null) {
				
				if (language.indexOf('-') != -1)
					language = language.replace('-', '_');

				resources = StringResources.class.getResourceAsStream("/res_" + language + ".zlang");
			}
			
			// Fall back to the two-letter language code, then to English.
			if (resources == null) {
				// A language shorter than two characters throws here, and the catch below logs it,
				// leaving no resource strings.
				resources = StringResources.class.getResourceAsStream("/res_" + language.substring(0, 2) + ".zlang");
				if (resources == null)
					resources = StringResources.class.getResourceAsStream("/res_en.zlang");
			}
			
			if (resources != null) {
				resources = openDecoder(resources);
				// The first two bytes are a big-endian entry count, so at most 65535 strings.
				int entries = resources.read() << 8 | resources.read();
				resourceStrings = new String[entries];
				for (int i = 0; i < entries; i++) {
					resourceStrings[i] = readString(resources);
				}
			
				resources.close();
			}
		}
		catch (Exception e) {
			Log.error("Exception in readResource: ", e);
		}
	}

	// --------------------------------------------------------------------
	private static InputStream openDecoder(InputStream in)
	{
		return new InflatingInputStream(in);
	}
	
	/**
	 * Reads big-endian two-byte characters until a tab or end of stream. A backslash escapes the
	 * next character: n becomes a newline, b becomes a newline only when AppContext.lineBreaks is
	 * set and is otherwise dropped, and any other character is kept as is, so a doubled backslash
	 * gives one backslash.
	 */
	private static String readString(InputStream in)
	{
		StringBuffer string = new StringBuffer("");
		try {
			boolean escaped = false;
			char ch = 0;
			
			while ((ch != '\t')) {
				int hi = in.read();
				int lo = in.read();
				ch = (char) (hi << 8 | lo);
				// The check runs before the escape logic, so a tab can never be part of a string,
				// not even after a backslash.
				if (hi < 0 || lo < 0 || ch == '\t')
					break;
				
				if (ch == '\\' && escaped == false)
					escaped = true;
				else if (escaped) {
					if (ch == 'n')
						string.append('\n');
					else if (ch == 'b') {
						// An escaped 'b' becomes a line break only when line breaks are enabled.
						if (AppContext.lineBreaks)
							string.append('\n');
					}
					else
						string.append(ch);
					escaped = false;
				}
				else
					string.append(ch);
			}
		}
		catch (Exception e) {
		}
		
		return string.toString();
	}
	
	// --------------------------------------------------------------------
	public static final String getLabel(int resourceId)
	{
		// Four resource ids map to fixed built-in indexes; any other id falls back to index 4.
		switch (resourceId) {
		case 10001:
			return getString(5);
		case 10005:
			return getString(7);
		case 10007:
			return getString(55);
		case 10009: 
			return getString(65);
		}
		
		return getString(4);
	}
	
	// --------------------------------------------------------------------

	// Built-in strings; ids from RESOURCE_OFFSET up come from the loaded resource file.
	private static final String[] defaultStrings = {
		"--",
		"Common",
		"",
		"Key Codes",
		"Messenger",
		"Yahoo! Messenger",
		"Yahoo! Mail",
		"Windows Live Messenger",
		"Y! Messenger",
		"Messenger",
		"Windows Live",
		"Yahoo!",
			"Pause",
			"In a Call",
			"On Vacation",
			"Be Right Back",
			"Not at my desk",
			"Not in the office",
			"Out to Lunch",
			"Not at home",
			"Idle",
			"Stepped out",
			"Gallery",
			"Clear Text",
			"+",
			"Not implemented!",
			"Perform Test",
			"Flush to File",
			"Info",
			"v. ",
			"Continue?",
			"You have not used the application for a while. Do you want to continue?",
			"Continue",
			"Email address already has a domain.",
			"AM",
			"PM",
			"a",
			"p",
			"Sun",
			"Mon",
			"Tue",
			"Wed",
			"Thr",
			"Fri",
			"Sat",
			"@live.com",
			"@hotmail.com",
			"@msn.com",
			"http://mid.live.com/privacy.aspx?client=true&wa=wsignin1.0",
			"http://m.yahoo.com/w/web/privacy",
			"Terms and Privacy",
			" http://m.yahoo.com",
			"Start File Logging",
			"End File Logging",
			"http://m.yahoo.com/w/web/legal/LegalLinks.bp",
			"GTalk",
			"Gtalk",
			"Google",
			"http://www.google.com/mobile/privacy.html",
			"http://www.google.com/accounts/TOS",
			"Terms and Privacy",
			"Scroll to top",
			"Scroll to bottom",
			"Scroll Lock",
			"facebook",
			"facebook",
			"facebook",
			"http://www.facebook.com/policy.php",
			"http://www.facebook.com/terms.php?ref=pf",
			"Terms and Privacy",
			"@gmail.com",
			"@chat.facebook.com",
			"@live.de",
			"@hotmail.de",
			"@msn.de",
	};

	/**
	 * Ids at or above this value index resourceStrings after subtracting it.
	 */
	protected static final int RESOURCE_OFFSET = 1000;

	private static String[] resourceStrings;
	
	static {
		// Runs once on first use of the class, so the language is fixed at that moment.
		loadResources();
	}
	
}
