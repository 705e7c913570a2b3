package unnamed;

/**
 * Operations a chat view exposes to its owner. isActive reports whether such a view is currently
 * on top.
 */
public interface UiController {

	/** Refreshes the visible item */
	void refresh();

	/** Sets the visible item's progress value */
	void setProgress(int progress);

	/** Clears the selected state of the visible item */
	void clear();

	/** Sets the visible item */
	void setItem(ChatListener c);

	/** Sets attributes of the visible item (i.e. theme) */
	void setTheme(Settings a);

	/** Updates the visible item's status display */
	void setStatus(String status);

	/** Updates the visible item's heading display */
	void setHeading(String heading);

	/** Shows this instance */
	void show();

	/** Sets the busy state */
	void setBusy(boolean busy);

	/** Sets enabled flags */
	void setEnabledFlags(boolean enabledTab, boolean  enabledHeader);

	/** Sets visible flag */
	void setVisibleFlag(boolean visible);
	
	/** Is there a visible ui (top view)? */
	boolean isActive();
}
