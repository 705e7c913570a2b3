package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The view the sign-in screen of a sub-app switches to once its service is signed in: it names
 * the service and the account signed in. While it is up, its screen (ContactsScreen) is shown
 * over the sign-in screen and the service counts as shown (onResume), so contact changes are
 * told (notifications 18 and 26).
 */
public class CredentialsView extends View {

	public final int id;

	private final TextLabel label = new TextLabel();

	public final ContactsScreen screen;

	public CredentialsView(int id) {
		this.id = id;
		setBackgroundColor(0xffffff);
		label.setTextPadding(8);
		label.setText(Screen.getDisplayName(id) + ": " + Screen.getInstance(id).getUsername());
		addChild(label);
		screen = new ContactsScreen(this);
	}

	public void onAttach() {
		LayerManager.getLock().lock();
		try {
			Screen.getInstance(id).onResume();
			screen.show();
		} finally {
			LayerManager.getLock().unlock();
		}
	}

	public void detach() {
		LayerManager.getLock().lock();
		try {
			super.detach();
			screen.close();
			Screen.getInstance(id).onPause();
		} finally {
			LayerManager.getLock().unlock();
		}
	}

	public void onLayout() {
		label.setPosition(0, 0);
		label.setWidth(getWidth());
	}

	/**
	 * Takes the view down from the screen it is shown over.
	 */
	public final void hide(boolean animated, boolean release) {
		detach();
	}

	/**
	 * The signed-in screen: the open conversations (ThreadView rows) and the contacts of the
	 * groups with their presence (IconTextRow rows), the own presence in the title. Fire on a row
	 * opens its conversation (DetailScreen). The left soft key (1118) opens the options: contact
	 * details (ContactFormView), add a contact (the request page of the factory) and sign out; the
	 * right soft key (1025) the own presence.
	 */
	public static final class ContactsScreen extends ScreenWrapper implements ListDataSource, ListEventListener {

		private static final int[] OPTIONS = { 1027, 1021, 1016 };

		/** The presences offered (1057 Available, 1036 Busy, 1059 Away) and their codes. */
		private static final int[] PRESENCES = { 1057, 1036, 1059 };
		private static final int[] CODES = { 0, 2, 9 };

		private final CredentialsView view;
		private ChatAppBase app = null;
		private ListView list = null;
		/** The open conversations, then per group its name and its contact ids. */
		private final Vector threads = new Vector();
		private final Vector groups = new Vector();
		private final Vector members = new Vector();
		private PopupMenu presence = null;

		public ContactsScreen(CredentialsView view) {
			this.view = view;
			setServiceId(view.id);
		}

		public void setServiceId(int id) {
			super.setServiceId(id);
			app = (ChatAppBase) Screen.getInstance(id);
		}

		public Container createContentView() {
			list = new ListView(this, this);
			list.setMode(1);
			return list;
		}

		public void adjustLayout(Container content) {
			list.reloadData();
		}

		public void onResume() {
			NotificationManager.addListener(this, 17, null);
			NotificationManager.addListener(this, 18, null);
			NotificationManager.addListener(this, 22, null);
			NotificationManager.addListener(this, 23, app);
			NotificationManager.addListener(this, 24, null);
			NotificationManager.addListener(this, 26, null);
			app.sortMembers(null, false, true);
			reload();
		}

		public void onPause() {
			NotificationManager.removeListener(this, 17, null);
			NotificationManager.removeListener(this, 18, null);
			NotificationManager.removeListener(this, 22, null);
			NotificationManager.removeListener(this, 23, app);
			NotificationManager.removeListener(this, 24, null);
			NotificationManager.removeListener(this, 26, null);
		}

		public void setKeys() {
			setLeftSoftKey(1118);
			setRightSoftKey(1025);
		}

		/**
		 * Reads the conversations and the groups again and rebuilds the rows; the title shows the
		 * own presence.
		 */
		public final void reload() {
			setTitle(app.getUsername() + " - " + app.notifier.formatItem(app.copyStatus(), true, true, true));
			threads.removeAllElements();
			ThreadList store = app.getRecordStore();
			store.ensureOpen();
			store.resetIterator();
			for (ThreadInfo t = store.nextThread(); t != null; t = store.nextThread()) {
				threads.addElement(t);
			}
			groups.removeAllElements();
			members.removeAllElements();
			for (Enumeration e = app.memberList.elements(); e.hasMoreElements();) {
				ContactGroup group = (ContactGroup) e.nextElement();
				Vector ids = new Vector();
				group.beginRead();
				try {
					Vector names = group.getContactNames();
					for (int i = 0; i < names.size(); i++) {
						ids.addElement(names.elementAt(i));
					}
				} finally {
					group.endRead();
				}
				groups.addElement(group.nickname);
				members.addElement(ids);
			}
			list.reloadData();
		}

		/**
		 * The contact of the selected row (for a conversation its first member), null when none.
		 */
		public final Contact getSelectedContact() {
			MenuItem cell = list.getSelectedCell();
			String address = null;
			if (cell instanceof ThreadView) {
				String[] m = ((ThreadView) cell).thread.getMembers();
				address = m.length > 0 ? m[0] : null;
			} else if (cell != null) {
				address = memberId(cell.section, cell.row);
			}
			if (address == null) {
				return null;
			}
			Contact contact = app.getContactStore().getContact(address);
			return contact != null ? contact : new Contact(address);
		}

		public void onNotification(MessageEntry note) {
			LayerManager.getLock().lock();
			try {
				if (note.type == 23) {
					// The service went offline: the sign-in screen shows again.
					ScreenWrapper owner = view.parent != null ? view.parent.getWrapper() : null;
					if (owner instanceof BaseViewController) {
						((BaseViewController) owner).dismissCurrentView();
					}
				} else {
					reload();
				}
			} finally {
				LayerManager.getLock().unlock();
			}
		}

		public void onLeftSoftKey() {
			PopupMenu options = new PopupMenu(null, this, OPTIONS, null, 1);
			options.show(getRootView(), getView().getHeight() / 4);
		}

		public void onRightSoftKey() {
			presence = new PopupMenu(StringResources.getString(1025), this, PRESENCES, null, 1);
			presence.show(getRootView(), getView().getHeight() / 4);
		}

		/**
		 * Back leaves the signed-in screen up; sign out takes it down.
		 */
		public void onBackPressed() {
		}

		public void onPopupResult(PopupMenu popup, int itemId) {
			if (popup == presence) {
				for (int i = 0; i < PRESENCES.length; i++) {
					if (PRESENCES[i] == itemId) {
						Registry.getAppStorage(subAppId).getSubApp().setPresence(new ContactStatus(CODES[i]));
					}
				}
				return;
			}
			switch (itemId) {
			case 1027: {
				Contact contact = getSelectedContact();
				if (contact != null) {
					ContactFormView form = new ContactFormView();
					form.setServiceId(subAppId);
					form.setSource(contact, app.notifier);
					form.show();
				}
				break;
			}
			case 1021: {
				ScreenWrapper page = (ScreenWrapper) Registry.getRequest(subAppId);
				page.setServiceId(subAppId);
				page.show();
				break;
			}
			case 1016:
				signOut();
				break;
			default:
				break;
			}
		}

		/**
		 * Signs out of the gateway (the transport ends the session once the sign-out is sent) and
		 * the service; the sign-in screen shows again.
		 */
		public final void signOut() {
			SessionHandler.logout(true, false, false);
			Registry.getAppStorage(subAppId).reset();
			app.onRefresh();
			((BaseViewController) view.parent.getWrapper()).dismissCurrentView();
		}

		public boolean handleAction(int keyCode, int action) {
			if (list.handleAction(keyCode, action)) {
				return true;
			}
			return super.handleAction(keyCode, action);
		}

		// ---- the list: section 0 the conversations, then one section per group ----

		public int getSectionCount(ListView l) {
			return 1 + groups.size();
		}

		public int getSectionRowCount(ListView l, int section) {
			return section == 0 ? threads.size() : ((Vector) members.elementAt(section - 1)).size();
		}

		public int getSectionHeight(ListView l, int section) {
			return FontUtil.fontHeight(0) + 4;
		}

		public int getRowHeight(ListView l, int section, int row) {
			return section == 0 ? 44 : 50;
		}

		public int getFooterHeight(ListView l, int section, int row) {
			return 0;
		}

		public String getSectionTitle(ListView l, int section) {
			if (section == 0) {
				return threads.isEmpty() ? null : StringResources.getString(1110);
			}
			return (String) groups.elementAt(section - 1);
		}

		/**
		 * The contact id of a row of a group section.
		 */
		private String memberId(int section, int row) {
			return (String) ((Vector) members.elementAt(section - 1)).elementAt(row);
		}

		public MenuItem createCell(ListView l, int section, int row) {
			if (section == 0) {
				ThreadView cell = (ThreadView) l.dequeueReusableCell("ThreadView");
				if (cell == null) {
					cell = new ThreadView("ThreadView", this);
				}
				cell.session = app;
				cell.setThread((ThreadInfo) threads.elementAt(row));
				return cell;
			}
			IconTextRow cell = (IconTextRow) l.dequeueReusableCell("ContactTableViewCell");
			if (cell == null) {
				cell = new IconTextRow("ContactTableViewCell", this);
			}
			String address = memberId(section, row);
			Contact contact = app.getContactStore().getContact(address);
			ContactStatus status = app.getContactStatus(address);
			cell.caption.setContent(app.notifier.getStatusIcon(status, false, true));
			cell.setText(contact != null ? contact.getDisplayName() : address);
			String line = app.notifier.formatItem(status, true, true, false);
			cell.setSubtitle(line != null ? line : address);
			cell.setIcon(contact != null ? app.updater.getSmallIconFor(contact) : null);
			return cell;
		}

		public boolean shouldSelectRow(ListView l, int section, int row) {
			return true;
		}

		/**
		 * A conversation row opens its thread, a contact row the conversation with the contact.
		 */
		public void onRowSelected(MenuItem cell, ListView l, int section, int row) {
			if (section == 0) {
				DetailScreen.open(subAppId, (ThreadInfo) threads.elementAt(row));
			} else {
				DetailScreen.open(subAppId, memberId(section, row));
			}
		}

		public void configureCell(ListView l, int section, int row) {
		}
	}
}
