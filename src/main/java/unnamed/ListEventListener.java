package unnamed;

/**
 * The delegate half of the list protocol: which rows may be selected, what happens on selection,
 * and the hook run on each cell after the list has built it. ListEvents and TableDelegate are
 * other names of it.
 */
public interface ListEventListener {
	boolean shouldSelectRow(ListView list, int section, int row);

	void onRowSelected(MenuItem cell, ListView list, int section, int row);

	void configureCell(ListView list, int section, int row);
}
