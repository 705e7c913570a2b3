/*
 * Form page with one section holding one labelled field row; on submission it normalises the
 * entered user name and passes it, with the selected user, domain and password, to the
 * sub-application's addToNewGroup.
 */
package unnamed;

public final class RowModel extends AbstractFormPage {

	public final int getValidationError() {
		return 1163;
	}

	public final String getRowTitle(ListView lv, int index) {
		String title;
		switch (index) {
		case 0:
			title = StringResources.getString(10);
			break;
		default:
			title = null;
		}
		return title;
	}

	public final int getSectionCount(ListView lv) {
		return 1;
	}

	public final int getRowCount(ListView lv, int section) {
		int retval = 0;
		switch (section) {
		case 0:
			retval = 1;
			break;
		}
		return retval;
	}

	public final int getRowType(ListView lv, int section, int index) {
		return 58;
	}

	/**
	 * Any section or index other than 0 returns null, matching the single row that getRowCount
	 * reports.
	 */
	public final LabeledFieldRow createCell(ListView lv, int section, int index) {
		LabeledFieldRow item = null;
		switch (section) {
		case 0:
			item = null;
			switch (index) {
			case 0:
				item = getOrCreateField(StringResources.getString(1068));
				break;
			}
			break;
		}
		return item;
	}

	public final void fillCell(ListView lv, int section, int index) {
	}

	public final void sendRequest() {
		String username = TextUtil.normalizeUser(userInput);

		((AppStorage) storage).getSubApp().addToNewGroup(selectedUser, username, domainInput, password);
	}

	public final boolean canSelectRow(ListView lv, int section, int index) {
		return true;
	}
}
