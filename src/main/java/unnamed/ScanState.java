package unnamed;

/**
 * Base for scanner state: a scratch buffer plus counters,
 * reset by {@link #close()}.
 */
public abstract class ScanState
	implements TokenMatcher {
	/**
	 * Scratch space for building up strings bit-by-bit
	 */
	public StringBuffer buffer;
	public int start;	
	public int end;
	public int count;
	public int maxCount;
	public int minCount;

	public abstract int lookup(String boolExpr, int valueOnTrue);
	
	public ScanState () {
		buffer = new StringBuffer();
		start = -1;
		end = -1;
		count = 1;
		maxCount = 255;
		minCount = 1;
	}

	public final int getCount() {
		return count;
	}
	
	/**
	 * Resets the ScanState.
	 */
	public void close() {
		// Restores start, end and count to their constructor values and empties buffer; maxCount
		// and minCount keep whatever was set.
		buffer.delete(0, buffer.length());
		// Reset
		count = 1;
		start = -1;
		end = -1;
	}
	public abstract Drawable getSource();
}
