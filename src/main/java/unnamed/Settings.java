package unnamed;

import com.bridatix.publics.BaseMidlet;

/**
 * The application's preferences screen entry: it keeps the upgrade the update check offers
 * (showUpgrade / hideUpgrade) and open() prompts for it; with no upgrade offered it shows the
 * version box.
 */
public final class Settings implements DialogListener {

	private String version = null;
	private String url = null;
	private String description = null;
	private boolean optional = true;

	/**
	 * store is the application's property store; the upgrade offer is kept for the run only.
	 */
	public Settings(PropertyStore store) {
	}

	public final void showUpgrade(String version, String url, String description, boolean optional) {
		this.version = version;
		this.url = url;
		this.description = description;
		this.optional = optional;
		// A mandatory upgrade stops the sign-in (UpgradeChecker), so it is offered at once.
		if (!optional) {
			open();
		}
	}

	/**
	 * The download address of the offered upgrade, null when none is offered.
	 */
	public final String getUpgradeUrl() {
		return url;
	}

	public final void hideUpgrade() {
		version = null;
		url = null;
		description = null;
		optional = true;
	}

	public final void open() {
		if (StringUtil.isEmpty(url)) {
			LayerManager.getInstance().showVersionForm();
			return;
		}
		AlertDialog dialog = new AlertDialog(version, description, this, AlertDialog.CONFIRM);
		dialog.show();
	}

	/**
	 * Yes (1074) opens the download; a mandatory upgrade also ends the application.
	 */
	public final void onDialogResult(AlertDialog dialog, int result) {
		if (result == 1074) {
			BaseMidlet midlet = AppContext.midlet;
			midlet.setPlatformUrl(url);
			midlet.launchPlatformUrl(!optional);
		}
	}

	public final void onDialogDismiss(AlertDialog dialog, int result) {
	}
}
