package unnamed;

/**
 * The group list of the MSN service ("msngroups").
 */
public final class MemberList extends GroupList
{
	public MemberList(String storeName, boolean persistent, String defaultGroupName)
	{
		super(storeName, persistent, defaultGroupName);
	}
}
