package unnamed;

/**
 * A labelled list entry; its state reference and action id are not kept.
 */
public class ListEntry
{
	public String label;

	public ListEntry(String label, int stateRef, int action)
	{
		this.label = label;
	}
}
