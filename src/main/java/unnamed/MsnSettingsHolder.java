/*
 * Holds one ChatState, created when the class loads; get returns it.
 */
package unnamed;

public final class MsnSettingsHolder
{
	private final static ChatState instance = new ChatState();
	
	private MsnSettingsHolder() { }
	
	public final static ChatState get()
	{
		return instance;
	}
}
