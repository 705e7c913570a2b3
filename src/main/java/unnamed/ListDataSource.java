package unnamed;

/**
 * The data half of the list protocol: sections, rows, their heights and titles, and the cells.
 * TableDataSource is another name of it; TableViewDelegate joins it with ListEventListener. The
 * form pages answer under other names, which FormScreen passes on.
 */
public interface ListDataSource {
	int getSectionCount(ListView list);

	int getSectionRowCount(ListView list, int section);

	int getSectionHeight(ListView list, int section);

	int getRowHeight(ListView list, int section, int row);

	int getFooterHeight(ListView list, int section, int row);

	String getSectionTitle(ListView list, int section);

	MenuItem createCell(ListView list, int section, int row);
}
