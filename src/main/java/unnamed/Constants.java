package unnamed;

/**
 * Texts the app compares property and protocol values with.
 */
public final class Constants
{

	// The text of a set flag, in lower case (ByteUtil.readBooleanAt also accepts upper case).
	public static final String TRUE = "true";
	public static final String TRUE_STRING = TRUE;
	public static final String TRUE_VALUE = TRUE;
	public static final String YES = TRUE;
	public static final String enabledFlag = TRUE;
	public static final String UPGRADE_SEQ_VALUE = TRUE;
	public static final String TOKEN = TRUE;

	private Constants()
	{
	}
}
