package unnamed;

/**
 * A labelled list entry with a state reference and an action id.
 */
public class ListEntry
{
	public String label;
	public int stateRef;
	public int action;

	public ListEntry(String label, int stateRef, int action)
	{
		this.label = label;
		this.stateRef = stateRef;
		this.action = action;
	}
}
