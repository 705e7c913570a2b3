/*
 * Decides whether a newer build of the running MIDlet is offered, by querying an update server
 * over HTTP and keeping its answer in settings. checkForUpgradeIfDue chooses whether to query and
 * whether to do it on the caller's thread or a new one. queryServer builds the request through
 * buildCheckUrl and lets parseUpgradeInfo store version, download URL, description and a flag.
 * notifyListener then tells listener to show or hide the upgrade, so settings must be set before
 * checking and productInfo before a request can be built.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class UpgradeChecker {
	public UmxSettings settings = null;
	public SessionHandler productInfo = null;
	public Settings listener = null;
	/**
	 * True only when a download URL is stored and the stored version differs from this MIDlet's
	 * MIDlet-Version property; false when settings is null.
	 */
	private boolean isUpgradeAvailable() {
		boolean hasUpgrade = false;
		if (settings != null) {
			String upgradeVersion = settings.getUpgradeVersion();
			String downloadUrl = settings.getUpgradeDownloadUrl();
			String midletVersion =
					((MIDlet) AppContext.midlet).getAppProperty("MIDlet-Version");
			if (StringUtil.isNotEmpty(downloadUrl) && !StringUtil.isEqual(upgradeVersion,
					midletVersion)) {
				hasUpgrade = true;
			}
		}
		return hasUpgrade;
	}

	public final boolean checkForUpgrade(boolean showProgress) {
		return checkForUpgradeIfDue(showProgress, true);
	}
	/**
	 * Returns whether upgrade info should be shown now. When isFirstRunDone is true the server is
	 * queried synchronously; otherwise, without showProgress, a check within 24 hours (24 *
	 * 3600000 = 86,400,000 ms) of the last sync time is skipped.
	 */
	public final boolean checkForUpgradeIfDue(boolean showProgress, boolean showUpgradeInfo) {
		boolean showUpgradeInfoNow = false;
		boolean doUpgradeCheck = true;

		if (settings == null) {
			return false;
		}

		isUpgradeAvailable();

		if (settings.isFirstRunDone()) {
			showUpgradeInfoNow = true;
		} else if (!showProgress) {
			long now = System.currentTimeMillis();
			long lastSync = settings.getLastSyncTime();
			if (now < lastSync + 24 * 3600000L) {
				doUpgradeCheck = false;
			}
		}
		if (doUpgradeCheck) {
			long now = System.currentTimeMillis();
			// The time is stored before querying, so a failed query still holds off the next
			// unforced check for 24 hours.
			settings.setLastSyncTime(now);
			if (showUpgradeInfoNow) {
				try {
					queryServer();
				} catch (Exception ex) {
					Log.error(ex);
				}

				isUpgradeAvailable();
				if (!settings.isFirstRunDone()) {
					showUpgradeInfoNow = false;
				}
			} else {
				// A synchronous query happens when info is wanted or the umx-do-upgrade-seq
				// property equals Constants.UPGRADE_SEQ_VALUE; otherwise a new thread runs it and
				// this method returns false, leaving the result to notifyListener.
				if (showUpgradeInfo || Constants.UPGRADE_SEQ_VALUE.equals(
						((MIDlet) AppContext.midlet).getAppProperty("umx-do-upgrade-seq"))) {
					try {
						queryServer();
						showUpgradeInfoNow = settings.isFirstRunDone();
					} catch (Exception e) {
						notifyListener();
						Log.error(e);
					}
				} else {
					Thread upgradeThread = new Thread(
							"SessionHandler.checkForUpgradeUsingOurServer(boolean)") {
						public final void run() {
							try {
								runQuery(UpgradeChecker.this);
							} catch (Exception e) {
								notifyListener();
								Log.error(e);
							}
						}
					};
					upgradeThread.start();
				}
			}
		}
		return showUpgradeInfoNow;
	}
	private String buildCheckUrl() {
		if (settings != null && productInfo != null) {
			String url = null;
			String productName = HttpUtil.encode(productInfo.getAppVersion());
			String urlPort = "";
			String urlPortSpec = settings.getUpgradePort();
			if (urlPortSpec != null && urlPortSpec.length() > 0) {
				urlPort = ":" + urlPortSpec;
			}
			String urlHost = settings.getUpgradeUrl();
			String localeFormatted = HttpUtil.encode(DsProvider.getInstance().getLocale());
			if (localeFormatted == null) localeFormatted = "en-US";
			String mcc = HttpUtil.encode(DsProvider.getInstance().getMcc());
			url = "http://" + urlHost + urlPort +
					"/updatecheck/swupdate?updatecommand=request_update&clientver=" +
					((MIDlet) AppContext.midlet).getAppProperty("MIDlet-Version") +
					"&response_format=string" + "&product_name=" + productName + "&locale=" +
					localeFormatted;
			if (StringUtil.isNotEmpty(mcc)) {
				url += ("&mcc=" + mcc);
			}
			// Appending the current time makes each request URL differ from the previous one, so a
			// cached response is not reused.
			long utcNow = System.currentTimeMillis();
			String u = url + "&.rand=" + utcNow;
			return u;
		}
		return null;
	}

	private void queryServer() {
		boolean cont = true;
		// At most two attempts: a server response ends the loop, while an exception or no response
		// leads to a second try. A null URL returns at once without notifying the listener.
		for (int i = 0; (i < 2) && cont; i++) {
			try {
				String httpUrl = buildCheckUrl();
				if (StringUtil.isEmpty(httpUrl)) {
					return;
				}
				Log.debug("upgrade check URL = " + httpUrl);
				String upgradeInfo = null;

				boolean responseAvail = HttpUtil.httpGet(httpUrl, "*/*");
				if (responseAvail) {
					cont = false;
					Log.debug("server responded");
					byte[] b = HttpUtil.readResponse();
					if (b != null) {
						upgradeInfo = ByteUtil.readUtfString(b, 0, b.length);
					}
					if (upgradeInfo != null) {
						Log.debug("parsing upgradeInfo = " + upgradeInfo);
						// A reply that fails to parse clears the stored version, URL and
						// description, so isUpgradeAvailable then reports false.
						if (!parseUpgradeInfo(upgradeInfo)) {
							// set null
							settings.setUpgradeDescription(null);
							settings.setUpgradeDownloadUrl((String) null);
							settings.setUpgradeVersion((String) null);
							settings.setFirstRun(false);
						}
					}
				}
				// Runs after every attempt, so the listener may be told twice when the first
				// attempt gets no response.
				notifyListener();
			} catch (Exception ex) {
				notifyListener();
				Log.error(ex);
			}
		}
	}
	private void notifyListener() {
		boolean isUpgradeAvailable = isUpgradeAvailable();
		if (listener != null) {
			if (isUpgradeAvailable) {
				if (settings != null) {
					listener.showUpgrade(settings.getUpgradeVersion(), settings.getUpgradeDownloadUrl(),
							settings.getUpgradeDescription(), !settings.isFirstRunDone());
				} else {
					listener.hideUpgrade();
				}
			} else {
				listener.hideUpgrade();
			}
		}
	}
	/**
	 * Tags are found in a lower-cased copy while values are cut from the original, so tags match
	 * in any case and values keep theirs. Every search starts just after <response>. A <ver>
	 * element inside the response is required, and the URL must be a full <url>...</url> pair not
	 * overlapping it, or an empty <url/>. Any failure returns false before settings are written.
	 */
	private boolean parseUpgradeInfo(String res) {
		if (res != null && settings != null) {
			String lcRes = null;
			String version = null;
			String url = null;
			String desc = "";
			int start = -1;
			int end = -1;
			int verStart = -1;
			int verEnd = -1;
			int urlStart = -1;
			int urlEnd = -1;
			int descStart = -1;
			int descEnd = -1;
			int upgSeqStart = -1;
			int upgSeqEnd = -1;
			String response = "<response>";
			String responseEnd = "</response>";
			String lcVer = "<ver>";
			String lcVerEnd = "</ver>";
			String lcUrl = "<url>";
			String lcUrlEnd = "</url>";
			String lcUrlEmpty = "<url/>";
			String lcDesc = "<description>";
			String lcDescEnd = "</description>";
			String lcUpgSeq = "<optional>";
			String lcUpgSeqEnd = "</optional>";
			String lcUpgSeqTxt = Constants.UPGRADE_SEQ_VALUE;
			boolean upgSeq = false;
			lcRes = res.toLowerCase();
			int resLen = res.length();
			start = lcRes.indexOf(response);
			if (start > -1 && start + response.length() < resLen) {
				end = lcRes.indexOf(responseEnd, start + response.length());
			}
			if (end > start) {
				verStart = lcRes.indexOf(lcVer, start + response.length());
				verEnd = lcRes.indexOf(lcVerEnd, start + response.length());
				urlStart = lcRes.indexOf(lcUrl, start + response.length());
				urlEnd = lcRes.indexOf(lcUrlEnd, start + response.length());
				descStart = lcRes.indexOf(lcDesc, start + response.length());
				descEnd = lcRes.indexOf(lcDescEnd, start + response.length());
				upgSeqStart = lcRes.indexOf(lcUpgSeq, start + response.length());
				upgSeqEnd = lcRes.indexOf(lcUpgSeqEnd, start + response.length());

				if (verStart < 0 || verEnd < 0) {
					return false;
				}

				// With no <url> pair the empty <url/> form is tried; urlEnd stays -1, which later
				// yields a null url.
				if (urlStart < 0 && urlEnd < 0) {
					urlStart = lcRes.indexOf(lcUrlEmpty, start + response.length());
				} else {
					if (urlStart < 0 || urlEnd < 0) {
						return false;
					}
				}

				if (urlStart < 0 && urlEnd < 0) {
					return false;
				}

				if (verStart <= start || verEnd <= verStart + lcVer.length() || verEnd >= end
						|| (urlStart > verStart && urlStart < verEnd)
						|| (urlEnd > verStart && urlEnd < verEnd)) {
					return false;
				}
				version = res.substring(verStart + lcVer.length(), verEnd);
				if (urlStart > start && urlEnd > urlStart + lcUrl.length() && urlEnd < end
						&& (verStart <= urlStart || verStart >= urlEnd)
						&& (verEnd <= urlStart || verEnd >= urlEnd)) {
					url = res.substring(urlStart + lcUrl.length(), urlEnd);
				} else if (urlStart <= 0 || urlEnd <= 0) {
					url = null;
				} else {
					return false;
				}

				// desc stays an empty string unless a well-formed <description> element is inside
				// the response.
				if (descStart > start && descEnd > descStart + lcDesc.length() && descEnd < end) {
					desc = res.substring(descStart + lcDesc.length(), descEnd);
					if (StringUtil.isEmpty(desc)) {
						desc = StringResources.getString(1140);
					}
				}

				if (upgSeqStart > start && upgSeqEnd > upgSeqStart + lcUpgSeq.length() &&
						upgSeqEnd < end) {
					String upgradeSeq = lcRes.substring(upgSeqStart + lcUpgSeq.length(), upgSeqEnd);
					String tempUpgradeSeq = upgradeSeq.trim();

					upgSeq = StringUtil.matches(lcUpgSeqTxt, tempUpgradeSeq);
				}

				if (version != null) {
					version = version.trim();
					if (version.length() > 0) {
						settings.setUpgradeVersion(version);
					}
					if (url != null) {
						url = url.trim();
					}
					// Example: <response><ver>2.0</ver><url/></response> stores version 2.0 and an
					// empty download URL, and passes false to setFirstRun, because an empty URL
					// forces upgSeq to true.
					if (StringUtil.isEmpty(url)) {
						upgSeq = true;
						settings.setUpgradeDownloadUrl("");
					} else {
						settings.setUpgradeDownloadUrl(url);
					}

					settings.setFirstRun(!upgSeq);
					settings.setUpgradeDescription(desc);
				} else {
					return false;
				}
			} else {
				return false;
			}
			return true;
		}
		return false;
	}

	public static final void runQuery(UpgradeChecker checker) {
		checker.queryServer();
	}

	public static final void notifyResult(UpgradeChecker checker) {
		checker.notifyListener();
	}
}
