package unnamed;

/**
 * Settings of the MSN sub-app 10005.
 */
public final class ChatState extends ChatSettings
{
	public ChatState()
	{
		super("msnsettings", (short)10005);
	}
}
