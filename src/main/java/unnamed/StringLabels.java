package unnamed;

/**
 * Provides label strings from the string resources.
 *
 */
public final class StringLabels {
	
	public static final StringLabels getInstance() {
		return LabelsHolder.get();
	}
	
	public final String getShortAmPmLabel(boolean morning) {
		// Morning uses id 36; otherwise 37.
		return StringResources.getString(morning ? 36 : 37);
	}
	
	public final String getAmPmLabel(boolean morning) {
		return StringResources.getString(morning ? 34 : 35);
	}

	public final String getShortDayLabel(int day) {
		// Day 1 maps to id 38, so day 3 gives id 40. Day 0 or below reaches ids below 38.
		return StringResources.getString(38 + (day - 1));
	}

	public final String getDayLabel(int day) {
		return StringResources.getString(38 + (day - 1));
	}

	public final String getShortMonthLabel(int month) {
		return "";
	}
	
	public final String getMonthLabel(int month) {
		return "";
	}
}
