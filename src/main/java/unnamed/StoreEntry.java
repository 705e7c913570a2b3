/*
 * Per-name entry: handle, RecordStore (null when evicted), and open count.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class StoreEntry
{
	StoreEntry()
	{
	}
	
	public DatabaseManager handle = null;
	public RecordStore store = null;
	public int openCount = 0;
	
}
