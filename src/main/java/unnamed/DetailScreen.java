package unnamed;

import java.util.Vector;

/**
 * The conversation screen, one per sub-app (Registry.getScreen): the header panel of
 * ContentLayoutBase, whose prev/next go through the open conversations, the messages of the
 * thread, oldest first, and the message entry. Fire starts typing in the entry, and fire again
 * sends the text. The left soft key opens the quick texts (TableListScreen), which hand the chosen
 * text back with setDetailText.
 */
public class DetailScreen extends ContentLayoutBase implements TextFieldDelegate {
	public ThreadInfo thread = null;
	/** The lines of the messages, one TextLabel each. */
	public Container messages = null;
	/** Tells that the contact is typing; hidden while not. */
	public TextLabel typing = null;
	public TextField entry = null;

	public DetailScreen() {
	}

	/**
	 * Opens the conversation with the contact, its 1:1 thread made first when there is none. The
	 * signed-in view (CredentialsView) calls this to open a conversation with a contact.
	 */
	public static DetailScreen open(int subAppId, String contactId) {
		ChatAppBase app = (ChatAppBase) Screen.getInstance(subAppId);
		Contact contact = app.getContactStore().getContact(contactId);
		if (contact == null) {
			contact = new Contact(contactId);
		}
		ThreadInfo thread = app.getRecordStore().findByKey(ThreadInfo.keyOf(contact.getAddress()));
		if (thread == null) {
			// The sub-app makes the thread and makes it the active one.
			AppStorage storage = Registry.getAppStorage(subAppId);
			storage.getSubApp().startThread(contact);
			thread = storage.activeThread;
		}
		return open(subAppId, thread);
	}

	/**
	 * Opens the conversation of the thread. The signed-in view (CredentialsView) calls this for
	 * its conversation rows.
	 */
	public static DetailScreen open(int subAppId, ThreadInfo thread) {
		DetailScreen screen = Registry.getScreen(subAppId);
		screen.setServiceId(subAppId);
		screen.setThread(thread);
		screen.show();
		return screen;
	}

	/**
	 * Shows the thread: its title, its messages, and marks it read.
	 */
	public final void setThread(ThreadInfo thread) {
		this.thread = thread;
		Registry.getAppStorage(serviceId).activeThread = thread;
		String[] members = thread.getMembers();
		String title = StringResources.getString(1110);
		if (members.length > 0) {
			title = ((ChatAppBase) service).resolveDisplayName(members[0]);
		}
		setTitle(title);
		getView();
		entry.setText("");
		typing.setHidden(true);
		reload();
	}

	/**
	 * A quick text lands in the message entry.
	 */
	public final void setDetailText(String text) {
		getView();
		entry.insertText(text);
	}

	public Container createTableView() {
		// A tap on the entry reaches the screen through the content view.
		Container content = new Container() {
			public void onChildSelected(Container child) {
				DetailScreen.this.onChildSelected(child);
			}
		};
		messages = new Container();
		content.addChild(messages);
		typing = new TextLabel();
		typing.setFont(0);
		typing.setTextPadding(2);
		typing.setHidden(true);
		content.addChild(typing);
		entry = new TextField(this);
		entry.selectable = true;
		content.addChild(entry);
		return content;
	}

	public void showLoginOrList() {
		setLeftSoftKey(1102);
		showStringMessage(1008);
	}

	public void onLayoutRequested(Container content) {
		super.onLayoutRequested(content);
		int w = content.getWidth();
		int h = content.getHeight();
		int top = content.findById(203).getBottom();
		int entryHeight = FontUtil.fontHeight(1) + 8;
		entry.setBounds(2, h - entryHeight - 2, w - 4, entryHeight);
		int bottom = entry.getY() - 2;
		if (!typing.hidden) {
			typing.setWidth(w);
			bottom -= typing.getHeight();
			typing.setPosition(0, bottom);
		}
		messages.setBounds(0, top, w, Math.max(0, bottom - top));
		layoutMessages();
	}

	/**
	 * Stacks the messages from the bottom of their area up; those that no longer fit are left out.
	 */
	private void layoutMessages() {
		int y = messages.getHeight();
		for (int i = messages.children.size() - 1; i >= 0; i--) {
			TextLabel line = (TextLabel) messages.children.elementAt(i);
			line.setWidth(messages.getWidth());
			y -= line.getHeight();
			line.setPosition(0, y);
			line.setHidden(y < 0);
		}
		messages.repaint();
	}

	/**
	 * Reads the thread's messages again from the store and marks the thread read.
	 */
	private void reload() {
		ChatAppBase app = (ChatAppBase) service;
		MessageRecordStore db = app.getThreadDb();
		Vector ids = db.listChildIdsInbox(thread.id);
		while (messages.children.size() > 0) {
			messages.removeChild((Container) messages.children.elementAt(0));
		}
		for (int i = 0; ids != null && i < ids.size(); i++) {
			MessageDetails message = db.getInboxMessage(((Long) ids.elementAt(i)).longValue());
			if (message != null) {
				TextLabel line = new TextLabel();
				line.setTextPadding(2);
				line.setText(app.resolveName(message) + ": " + message.getText());
				messages.addChild(line);
			}
		}
		db.setStatus(thread.id, (short) 1);
		db.commitAll();
		if (messages.getWidth() > 0) {
			layoutMessages();
		}
	}

	private void send() {
		String text = entry.getText();
		if (StringUtil.isEmpty(text)) {
			return;
		}
		ChatAppBase app = (ChatAppBase) service;
		MessageDetails message = app.getThreadDb().findLast();
		message.setFrom(app.getUsername());
		message.text = text;
		message.setEncoding((byte) 0);
		message.threadId = thread.id;
		app.getThreadDb().save(message);
		entry.setText("");
		Registry.getAppStorage(serviceId).getSubApp().sendText(thread, message);
		tellTyping("");
	}

	/**
	 * Tells the contact whether the user is typing, that is whether the entry holds text.
	 */
	private void tellTyping(String text) {
		String[] recipients = thread.getRecipients();
		if (recipients.length > 0) {
			Registry.getAppStorage(serviceId).getSubApp().sendTyping(recipients[0], text);
		}
	}

	/**
	 * The open conversation before or after this one in the thread list, wrapping round.
	 */
	private void step(int by) {
		ThreadList threads = ((ChatAppBase) service).getRecordStore();
		Vector open = new Vector();
		threads.resetIterator();
		for (int i = threads.size(); i > 0; i--) {
			ThreadInfo t = threads.nextThread();
			if (t != null && !t.isDraft()) {
				open.addElement(t);
			}
		}
		int at = open.indexOf(thread);
		if (open.size() > 1 && at >= 0) {
			setThread((ThreadInfo) open.elementAt((at + by + open.size()) % open.size()));
			show();
		}
	}

	public void onPrevSelected() {
		step(-1);
	}

	public void onNextSelected() {
		step(1);
	}

	public void onLeftSoftKey() {
		TableListScreen quickTexts = new TableListScreen();
		quickTexts.setServiceId(serviceId);
		quickTexts.show();
	}

	public boolean handleAction(int keyCode, int action) {
		if (action == 4) {
			return entry.beginEditing();
		}
		return super.handleAction(keyCode, action);
	}

	public void onChildSelected(Container c) {
		super.onChildSelected(c);
		if (c == entry) {
			entry.beginEditing();
		}
	}

	public void onResume() {
		super.onResume();
		NotificationManager.addListener(this, 7, null);
	}

	public void onPause() {
		super.onPause();
		NotificationManager.removeListener(this, 7, null);
	}

	/**
	 * A change of this thread (17) shows its messages again; typing (7) of the thread's contact
	 * shows under the messages.
	 */
	public void onNotification(MessageEntry note) {
		if (note != null && thread != null) {
			if (note.type == 17 && note.headers != null
				&& new Long(thread.id).equals(note.headers.get("NOTI_PROP_LONG_THREAD_ID"))) {
				reload();
			}
			else if (note.type == 7 && note.headers != null) {
				String name = (String) note.headers.get("NOTI_PROP_USER_NAME");
				String[] members = thread.getMembers();
				if (members.length > 0 && members[0].equalsIgnoreCase(name)) {
					boolean isTyping = ((Boolean) note.headers.get("NOTI_PROP_IS_TYPING")).booleanValue();
					typing.setText(((ChatAppBase) service).resolveDisplayName(name) + " ...");
					typing.setHidden(!isTyping);
					onLayoutRequested(getContentView());
					getContentView().repaint();
				}
			}
		}
		super.onNotification(note);
	}

	// ---- the message entry ----

	public void onEditBegin(TextField field) {
	}

	public boolean shouldBeginEditing(TextField field) {
		return true;
	}

	public void onEditEnd(TextField field) {
	}

	public void onEditFocus(TextField field, boolean focused) {
	}

	/**
	 * Fire ends the typing and sends the text.
	 */
	public void onEditCommit(TextField field, int reason) {
		if (reason == 4) {
			send();
		}
	}

	/**
	 * Each change tells the contact whether the user is typing.
	 */
	public boolean shouldChangeText(TextField field, int position, int range, String text) {
		tellTyping(field.getText().substring(0, position) + text + field.getText().substring(position + range));
		return false;
	}
}
