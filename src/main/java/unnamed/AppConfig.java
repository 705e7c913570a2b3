package unnamed;

/**
 * The application state as the sign-in screen reads it: the fields of AppContext plus its own
 * two.
 */
public class AppConfig extends AppContext
{

	// A sign-in screen without the account list.
	public static boolean simpleMode;

	// Ticks while the sign-in screen is up.
	public static Ticker ticker = new Ticker();
}
