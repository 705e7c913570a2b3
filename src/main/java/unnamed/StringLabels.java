package unnamed;

/**
 * Provides label strings from the string resources.
 *
 */
public final class StringLabels {
	
	public static final StringLabels getInstance() {
		return LabelsHolder.get();
	}
	
	public final String getFirstLabel(boolean rtl) {
		// Right-to-left uses id 36; otherwise 37.
		return StringResources.getString(rtl ? 36 : 37);
	}
	
	public final String getSecondLabel(boolean rtl) {
		return StringResources.getString(rtl ? 34 : 35);
	}

	public final String getIndexedLabel(int index) {
		// Index 1 maps to id 38, so index 3 gives id 40. Index 0 or below reaches ids below 38.
		return StringResources.getString(38 + (index - 1));
	}

	public final String getIndexedLabelAlt(int index) {
		return StringResources.getString(38 + (index - 1));
	}

	public final String getEmptyLabel(int index) {
		return "";
	}
	
	public final String getEmptyLabelAlt(int index) {
		return "";
	}
}
