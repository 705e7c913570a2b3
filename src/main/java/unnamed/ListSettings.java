package unnamed;

/**
 * Look of list rows: 0 rows with a bottom line and a focus action, 1 plain rows.
 */
public final class ListSettings {
	public static int rowLayout = 0;

	private ListSettings() {
	}
}
