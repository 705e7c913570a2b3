/*
 * Base screen for one chat sub-app. It keeps a contact store, a thread list, a message record
 * store and a group list (memberList) in step with connection events and user edits. The three
 * store getters return null here, so a subclass must supply them before any method that touches a
 * store runs. Callbacks change the stores, re-sort the groups through sortMembers when the screen
 * is shown and the contact store is not updating, then dispatch a numbered MessageEntry through
 * NotificationManager. Methods that save messages hold the LayerManager lock. The status field is
 * the user's own presence: it starts at code -2 and moves to -1 once a username and a usable
 * password exist.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

public abstract class ChatAppBase extends Screen implements ConnectionListener, ThreadIconProvider
{
    public ThreadList messageStore;
    public ContactStore contactStore;
    public MessageRecordStore threadStore;
    /**
     * Groups of contact ids. It starts null and must be set before applyContactChange,
     * sortMembers, openStores, closeStores or closeAll run, because each of them dereferences it.
     */
    public GroupList memberList;
    /**
     * The user's own presence, starting at code -2 with empty text. initStatus or
     * updateContactInfo raise it to -1 once credentials are present, and addItem overwrites it
     * field by field.
     */
    public ContactStatus status;
    /**
     * Typing tracker. addContactState does nothing while this is null.
     */
    public TypingTracker aliasHandler;
    public ContactIconCache updater;
    /**
     * Formats status lines for getDisplayLine, which dereferences it whenever the store holds a
     * status for the contact.
     */
    public ItemFormatter notifier;
    public Vector activeContacts;
    /**
     * When true, isAllowed refuses recipients whose status is missing or has code -2 or -1.
     * setEnabled sets it; the default is true.
     */
    private boolean autoRefresh;
    /**
     * When true, isAllowed lets blocked contacts through without reporting them. setVisible sets
     * it; the default is false.
     */
    private boolean suppressPrompt;
    
    public ChatAppBase(String screenTitle, int subAppId)
    {
        super(screenTitle, subAppId);
        this.memberList = null;
        this.status = new ContactStatus(-2, "", false, 0);
        this.aliasHandler = null;
        this.updater = null;
        this.notifier = null;
        this.autoRefresh = true;
        this.suppressPrompt = false;
        this.contactStore = null;
    }
    
    /**
     * Promotes the status from -2 to -1 only when hasValidTarget holds. Any other code, or missing
     * credentials, leaves the status unchanged.
     */
    public void initStatus()
    {
        if (this.getStatusCode() == -2 && this.hasValidTarget()) {
            this.setStatusCode(-1);
        }
    }
    
    /**
     * Only names that StringUtil.isEmpty flags are refused. The method is not final, so subclasses
     * can tighten the rule.
     */
    public boolean isValidName(final String name)
    {
        if (StringUtil.isEmpty(name)) {
            return false;
        }
        return true;
    }
    
    /**
     * Runs only when ServiceTimers.isState1Or4 is true for this sub-app. Each stored type-1
     * message whose thread still exists is resent through subApp.sendText; a message whose record
     * or thread cannot be found is deleted. Sub-apps 10007 and 10009 are then set inactive, and
     * messagesLoaded is set.
     */
    public final void onStart()
    {
        if (ServiceTimers.isState1Or4(this.subAppId)) {
            super.onStart();
            final AppStorage storage = Registry.getAppStorage(this.subAppId);
            final SubApp subApp = storage.getSubApp();
            final MessageRecordStore threadDb = this.getThreadDb();
            final ThreadList recordStore = this.getRecordStore();
            // A null id list skips the resend loop, but messagesLoaded is still set at the end.
            final Vector<Long> listIds = threadDb.listIds(1);
            if (listIds != null) {
                for (int i = 0; i < listIds.size(); ++i) {
                    final long messageId = listIds.elementAt(i);
                    final MessageDetails message = threadDb.getMessage(messageId, 1);
                    boolean orphaned = false;
                    if (message != null) {
                        ThreadInfo threadInfo;
                        if ((threadInfo = recordStore.findThread(message.threadId)) == null) {
                            orphaned = true;
                            threadInfo = null;
                        }
                        if (threadInfo != null) {
                            subApp.sendText(threadInfo, message);
                        }
                    }
                    else {
                        orphaned = true;
                    }
                    // stored messages without a known thread are dropped
                    if (orphaned) {
                        threadDb.removeMessage(messageId, 1);
                    }
                }
            }
            if (this.subAppId == 10007 || this.subAppId == 10009) {
                subApp.setActive(false);
            }
            storage.messagesLoaded = true;
        }
    }
    
    /**
     * Re-sorts every group with no contact selected and marks the members sorted, but only while
     * the screen is shown.
     */
    public final void refreshView()
    {
        Log.debug("IMBaseApp.onListsRefreshed");
        if (this.isShown()) {
            this.sortMembers(null, false, true);
        }
    }
    
    /**
     * Unlike refreshView, this sorts even when the screen is hidden. It then sets cleared, clears
     * messagesLoaded and pending in the app storage, and sends entry 22.
     */
    public final void clearView()
    {
        this.sortMembers(null, false, true);
        Registry.getAppStorage(this.subAppId).cleared = true;
        Registry.getAppStorage(this.subAppId).messagesLoaded = false;
        Registry.getAppStorage(this.subAppId).pending = false;
        NotificationManager.dispatchNotification(new MessageEntry(22, this, null));
    }
    
    /**
     * A non-null contact is regrouped by applyContactChange and, when shown, announced with entry
     * 18. Then, if the screen is shown and the store is not mid-update, the groups are sorted with
     * that contact's id selected (null for a null contact) and entry 26 is sent.
     */
    public final void addContact(final Contact contact)
    {
        // instanceof is false only for null, so this acts as a null check.
        if (contact instanceof Contact) {
            this.applyContactChange(contact);
            if (this.isShown()) {
                NotificationManager.dispatchNotification(new MessageEntry(18, contact, null));
            }
        }
        if (this.isShown() && !this.getContactStore().updating) {
            this.sortMembers(contact == null ? null : contact.getId(), true, false);
            NotificationManager.dispatchNotification(new MessageEntry(26, this, null));
        }
    }
    
    /**
     * Records typing only for other contacts. Ids that are null, empty or equal to the own
     * username (ignoring case) are skipped, and nothing happens while aliasHandler is null.
     */
    public final void addContactState(final Contact contact, final boolean typing)
    {
        if (this.aliasHandler != null && contact != null) {
            final String contactId = contact.getId();
            if (contactId != null && contactId.length() > 0 && !contactId.equalsIgnoreCase(this.getUsername())) {
                this.aliasHandler.setTyping(contactId, typing);
                NotificationManager.dispatchNotification(new MessageEntry(18, contact, null));
            }
        }
    }
    
    /**
     * Empties the given group's contacts and, when the screen is shown and the store is not
     * updating, re-sorts and sends entry 26. A null group does nothing.
     */
    public final void addChannel(final ContactGroup list)
    {
        if (list instanceof ContactGroup) {
            list.clearContacts();
            if (this.isShown() && !this.getContactStore().updating) {
                this.sortMembers(null, false, false);
                NotificationManager.dispatchNotification(new MessageEntry(26, this, null));
            }
        }
    }
    
    /**
     * Makes threadInfo the active thread. If a message is waiting in pendingMessage, it is bound
     * to this thread's id and sent. Entry 16 then carries the sub-app id under
     * NOTI_PROP_SUBAPP_ID.
     */
    public final void addMessage(final ThreadInfo threadInfo)
    {
        Registry.getAppStorage(this.subAppId).activeThread = threadInfo;
        final MessageDetails message = Registry.getAppStorage(this.subAppId).pendingMessage;
        if (message != null) {
            message.threadId = threadInfo.id;
            Registry.getAppStorage(this.subAppId).getSubApp().sendText(threadInfo, message);
        }
        final Hashtable<String, Integer> hashtable = new Hashtable<String, Integer>();
        hashtable.put("NOTI_PROP_SUBAPP_ID", new Integer(this.subAppId));
        NotificationManager.dispatchNotification(new MessageEntry(16, null, hashtable));
    }
    
    /**
     * Stamps the message with the thread id and the current time, removes the stored type-1 record
     * with the same messageId, sets the encoding to 1, saves the message and posts a non-incoming
     * thread update. All of this runs under the LayerManager lock, which finally releases even if
     * saving throws.
     */
    public final void addMessageWithStatus(final ThreadInfo threadInfo, final MessageDetails messageDetails)
    {
        LayerManager.getLock().lock();
        try {
            messageDetails.threadId = threadInfo.id;
            messageDetails.sentTime = System.currentTimeMillis();
            if (messageDetails instanceof MessageDetails) {
                // Sub-app 10005 with AppContext.strictReadStatus set removes and re-encodes only
                // when selectedIndex equals STATUS_READ. Sub-app 10005 without the flag, and every
                // other sub-app, always does both.
                if (this.subAppId == 10005) {
                    if (AppContext.strictReadStatus) {
                        if (messageDetails.selectedIndex == MessageDetails.STATUS_READ) {
                            this.getThreadDb().removeMessage(messageDetails.messageId, 1);
                            messageDetails.setEncoding((byte)1);
                        }
                    }
                    else {
                        this.getThreadDb().removeMessage(messageDetails.messageId, 1);
                        messageDetails.setEncoding((byte)1);
                    }
                }
                else {
                    this.getThreadDb().removeMessage(messageDetails.messageId, 1);
                    messageDetails.setEncoding((byte)1);
                }
            }
            // The save runs in every case, including when the removal branch was skipped.
            this.getThreadDb().save(messageDetails);
            this.postThreadChanged(messageDetails.threadId);
            Registry.getAlerter(this.subAppId).refresh();
        }
        finally {
            LayerManager.getLock().unlock();
        }
    }
    
    /**
     * Handles an incoming message under the LayerManager lock. It stamps the time, fills rule
     * results 0 and 1, saves the message, and replaces an earlier related message unless this one
     * is a temp push. It then posts an incoming thread update and may alert.
     */
    public final void addMessageFrom(final ThreadInfo threadInfo, final Contact contact, final MessageDetails messageDetails)
    {
        LayerManager.getLock().lock();
        try {
            messageDetails.sentTime = System.currentTimeMillis();
            if (messageDetails instanceof MessageDetails) {
                final RuleSet ruleSet = Registry.getRuleSet(this.subAppId);
                this.applyRule(messageDetails, ruleSet, 0);
                this.applyRule(messageDetails, ruleSet, 1);
            }
            this.getThreadDb().save(messageDetails);
            boolean isTruncated = false;
            MessageDetails deleteMessage = null;
            // an earlier related message is replaced unless this one stands alone
            if (!messageDetails.isTempPushMessage && (deleteMessage = this.getThreadDb().findRelated(messageDetails)) != null) {
                isTruncated = deleteMessage.isTruncated;
                this.getThreadDb().deleteMessage(deleteMessage.messageId, true);
            }
            this.postThreadUpdate(messageDetails.threadId, true);
            // Alerts only when nothing was replaced, the replaced message was truncated, or this
            // is a temp push. For example, when findRelated returns a message whose isTruncated is
            // false and this one is not a temp push, no alert or popup is shown.
            if (deleteMessage == null || isTruncated || messageDetails.isTempPushMessage) {
                Registry.getAlerter(this.subAppId).notifyIncoming(!AppContext.midlet.isInForeground());
                if (!AppContext.midlet.isInForeground()) {
                    // The popup appears only while the MIDlet is in the background. contact must
                    // be non-null on this path, because its display name is read.
                    Registry.getAlerter(this.subAppId).showMessagePopup(this.subAppId, contact.getDisplayName(), messageDetails.text, System.currentTimeMillis());
                }
            }
        }
        finally {
            LayerManager.getLock().unlock();
        }
    }
    
    /**
     * Evaluates rule index only while the stored cooked value for the rule key is 0, so a value
     * that is already set is kept.
     */
    private void applyRule(final MessageDetails messageDetails, final RuleSet ruleSet, final int index) {
        if (messageDetails.getCookedText(ruleSet.getRuleKey(), index) == 0) {
            messageDetails.setCookedText(ruleSet.getRuleKey(), index, ruleSet.evaluate(messageDetails, index));
        }
    }
    
    private void postThreadChanged(final long threadId) {
        this.postThreadUpdate(threadId, false);
    }
    
    /**
     * Sends entry 17 with the thread id, the sub-app id and whether the change is incoming.
     * postThreadChanged always passes false; addMessageFrom passes true.
     */
    private void postThreadUpdate(final long threadId, final boolean incoming) {
        final Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
        hashtable.put("NOTI_PROP_LONG_THREAD_ID", new Long(threadId));
        hashtable.put("NOTI_PROP_SUBAPP_ID", new Integer(this.subAppId));
        hashtable.put("NOTI_PROP_BOOL_IS_INCOMING", new Boolean(incoming));
        NotificationManager.dispatchNotification(new MessageEntry(17, this, hashtable));
    }
    
    /**
     * Copies a status that differs into this.status field by field, keeping the same object, and
     * sends entry 24. A status equal to the current one sends nothing.
     */
    public final void addItem(final ContactStatus contactStatus)
    {
        if (!this.status.equals(contactStatus)) {
            this.updateStatus(contactStatus.code, contactStatus.text, contactStatus.busy, contactStatus.deviceType, contactStatus.invisible);
            NotificationManager.dispatchNotification(new MessageEntry(24, this, null));
        }
    }
    
    public AutoCompleteModel getLayout()
    {
        return null;
    }
    
    /**
     * Casts getSettings to ChatSettings. If a subclass's settings are of another type, this cast
     * throws ClassCastException, and so do every getter and setter that uses it.
     */
    public final ChatSettings getChatState()
    {
        return (ChatSettings)this.getSettings();
    }
    
    public final boolean isHidingOffline()
    {
        return this.getChatState().isHidingOffline();
    }
    
    public final int getStatusCode()
    {
        return this.status.code;
    }
    
    /**
     * Returns a new copy whose code is replaced by computeStatusCode, so the live status is not
     * changed.
     */
    public final ContactStatus copyStatus()
    {
        final ContactStatus contactStatus;
        (contactStatus = new ContactStatus(this.status)).setCode(this.computeStatusCode());
        return contactStatus;
    }
    
    /**
     * While neither connected nor connecting, this reports -2 when the stored code is -2 and -1
     * for any other code; for example, a stored 0 while offline gives -1. When connected or
     * connecting, the stored code is returned as is.
     */
    public final int computeStatusCode()
    {
        final int statusCode = this.getStatusCode();
        boolean connecting = false;
        if (this.isConnecting()) {
            connecting = true;
        }
        if (!this.isConnected() && !connecting) {
            if (statusCode != -2) {
                return -1;
            }
            return -2;
        }
        else {
            return statusCode;
        }
    }
    
    public final String getStatusText()
    {
        return this.status.text;
    }
    
    public final void setStatusCode(final int code)
    {
        this.status.setCode(code);
    }
    
    public final void updateStatus(final int code, final String text, final boolean busy, final int deviceType, final boolean invisible)
    {
        this.status.setCode(code);
        this.status.setText(text);
        this.status.setBusy(busy);
        this.status.setDeviceType(deviceType);
        this.status.setInvisible(invisible);
    }
    
    public final boolean isMuted()
    {
        return this.getChatState().isMuted();
    }
    
    public final void setMuted(final boolean muted)
    {
        this.getChatState().setMuted(muted);
    }
    
    public final boolean isSignInInvisible()
    {
        return this.getChatState().isSignInInvisible();
    }
    
    public final void setSignInInvisible(final boolean invisible)
    {
        this.getChatState().setSignInInvisible(invisible);
    }
    
    public final void setHidden(final boolean hidden)
    {
        this.getChatState().setHidden(hidden);
    }
    
    /**
     * Hook that updateContactInfo calls after a username change. It is empty here.
     */
    public void onReset()
    {
    }
    
    public boolean isReady()
    {
        return false;
    }
    
    /**
     * Reports the invisible flag of the own status.
     */
    public final boolean isDirty()
    {
        return this.status.invisible;
    }
    
    public final ThreadList getMessageDb()
    {
        return this.getRecordStore();
    }
    
    /**
     * Null arguments and null stored values are treated as "", except a null password, which keeps
     * the stored one. A new name clears old data before the name is set, then marks settings
     * as a first run and calls onReset.
     */
    public final void updateContactInfo(String name, String password, final boolean savePassword)
    {
        String currentName = this.getUsername();
        String currentPassword = this.getPassword();
        boolean changed = false;
        if (currentName == null) {
            currentName = "";
        }
        if (currentPassword == null) {
            currentPassword = "";
        }
        if (name == null) {
            name = "";
        }
        if (password == null) {
            password = currentPassword;
        }
        if (name.compareTo(currentName) != 0) {
            changed = true;
            this.clearOldData();
            this.setUsername(name);
            this.getSettings().setPasswordSaved(savePassword);
            this.getSettings().setFirstRun(true);
            this.onReset();
        }
        // Any non-empty password counts as a change, even one equal to the stored password. For
        // example, a null argument with a stored "abc" becomes "abc", has length 3, and so clears
        // authentication. Only an empty password matching an empty stored one is not a change.
        if (password.length() > 0 || password.compareTo(currentPassword) != 0) {
            changed = true;
        }
        // The password is kept only when saving is enabled. For a new name, that is the
        // savePassword argument just applied.
        if (this.getSettings().isPasswordSaved()) {
            this.setPassword(password);
        }
        if (changed) {
            this.setAuthenticated(false);
        }
        // Same promotion as initStatus, now using the possibly new name and password.
        if (this.getStatusCode() == -2 && this.hasValidTarget()) {
            this.setStatusCode(-1);
        }
        // Saving last persists the name, the password and the flags together.
        this.getSettings().save();
    }
    
    /**
     * Reads storesOpened before super.clearOldData runs, and calls ensureOpen on the thread DB
     * only if the stores were open at that point. Failures are logged and not rethrown.
     */
    public final void clearOldData()
    {
        final boolean opened = this.storesOpened;
        super.clearOldData();
        try {
            if (!opened) {
                return;
            }
            this.getThreadDb().ensureOpen();
        }
        catch (Exception ex) {
            Log.debug("Message DB is not exists. Deleting failed.");
        }
    }
    
    /**
     * Loads the contact store when it is not ready, logging load errors and going on with whatever
     * it holds. It then writes each contact's status back into the store, regroups the contact,
     * and finally sorts all groups without marking them sorted.
     */
    public final void flushContacts()
    {
        ContactStore contactStore;
        if (!(contactStore = this.getContactStore()).isReady(true, true)) {
            try {
                contactStore.load(false, false);
            }
            catch (Exception ex) {
                Log.error(ex);
            }
        }
        for (Contact contact = contactStore.first(); contact != null; contact = contactStore.next()) {
            contactStore.setStatus(contact.getId(), contact.status);
            this.applyContactChange(contact);
        }
        this.sortMembers(null, false, false);
    }
    
    /**
     * Puts the contact into every group whose nickname matches one of its group names (ignoring
     * case) and removes it from all the others. A contact not in the list is removed from every
     * group, and a contact with a null id is ignored.
     */
    public final void applyContactChange(final Contact contact) {
        if (contact.getId() == null) {
            return;
        }
        String[] groups = contact.getGroups();
        // a listed contact without groups goes into the default group
        if (contact.inContactList && (groups == null || groups.length < 1)) {
            groups = new String[1];
            groups[0] = this.memberList.getDefaultGroupName();
            // The default group is created and handed to memberList.add each time such a contact
            // is regrouped.
            final ContactGroup defaultGroup = this.memberList.createGroup(groups[0]);
            this.memberList.add(defaultGroup);
        }
        final Enumeration elements = this.memberList.elements();
        while (elements.hasMoreElements()) {
            boolean added = false;
            final ContactGroup contactGroup = (ContactGroup)elements.nextElement();
            if (contactGroup != null) {
                if (contact.inContactList) {
                    // groups is non-null here: either the contact supplied at least one group, or
                    // the default array was just built.
                    for (int length = groups.length, j = 0; j < length; ++j) {
                        if (contactGroup.nickname.equalsIgnoreCase(groups[j])) {
                            contactGroup.addContact(contact.getId(), contact.alias);
                            added = true;
                        }
                    }
                }
                if (!added) {
                    contactGroup.removeContact(contact.getId());
                }
            }
        }
    }
    
    /**
     * Returns null here. The methods of this class dereference these store getters without a null
     * check, so subclasses must override this one, getContactStore and getThreadDb.
     */
    public ThreadList getRecordStore()
    {
        return null;
    }
    
    public ContactStore getContactStore()
    {
        return null;
    }
    
    public MessageRecordStore getThreadDb()
    {
        return null;
    }
    
    /**
     * Needs a non-empty username, plus either a non-empty password or allowsEmptyPassword. For
     * example, user "a" with a null password passes only when empty passwords are allowed.
     */
    public final boolean hasValidTarget()
    {
        final String username = this.getUsername();
        final String password = this.getPassword();
        final boolean passwordOptional = this.allowsEmptyPassword();
        return username != null && username.length() > 0 && ((password != null && !password.equals("")) || passwordOptional);
    }
    
    public final String resolveName(final MessageDetails messageDetails)
    {
        return this.resolveDisplayName(messageDetails.from);
    }
    
    /**
     * Falls back to the raw id when the store has no such contact.
     */
    public final String resolveDisplayName(final String contactId)
    {
        final Contact contact = this.getContactStore().getContact(contactId);
        if (contact == null) {
            return contactId;
        }
        return contact.getDisplayName();
    }
    
    /**
     * Connected gives 3. Offline gives 6 after a failed login, after a disconnect, or with a
     * pending error while minimized or hidden; any other offline state gives 0.
     */
    public final int getMode()
    {
        if (!this.isConnected()) {
            if (this.isLoginFailed() || this.isDisconnected() || (this.hasPendingError() && (this.isMinimized() || !this.isShown()))) {
                return 6;
            }
        }
        else {
            return 3;
        }
        return 0;
    }
    
    /**
     * Uses the cached unread count whenever the cache holds entries. Otherwise it opens both
     * stores and adds up countMatching with type 1 and flag false for each thread with a non-zero
     * id. A failure to open is logged and gives 0.
     */
    public final int countUnread()
    {
        if (this.getMessageDb().getCacheSize() > 0) {
            return this.getMessageDb().getCachedUnreadCount();
        }
        int unread = 0;
        final ThreadList recordStore = this.getRecordStore();
        final MessageRecordStore threadDb = this.getThreadDb();
        try {
            recordStore.open();
            threadDb.ensureOpen();
        }
        catch (Exception ex) {
            Log.error(ex);
            return 0;
        }
        // Resets the cursor so nextThread starts from the first thread; the loop then calls it
        // size() times.
        recordStore.resetIterator();
        for (int i = 0; i < recordStore.size(); ++i) {
            final ThreadInfo threadInfo = recordStore.nextThread();
            if (threadInfo != null) {
                final long threadId = threadInfo.id;
                if (threadId != 0L) {
                    unread += threadDb.countMatching((short)1, false, threadId, 0);
                }
            }
        }
        return unread;
    }
    
    /**
     * By default no icon is provided: the three icon getters return -1.
     */
    @Override
    public int getActiveIconId()
    {
        return -1;
    }
    
    @Override
    public int getUnreadIconId()
    {
        return -1;
    }
    
    @Override
    public int getReadIconId()
    {
        return -1;
    }
    
    public final ThreadList getStoreAlias()
    {
        return this.getMessageDb();
    }
    
    /**
     * Clears rather than closes: contacts, messages, groups, threads, the message cache and the
     * settings, plus the icon cache when one is set. Every store and memberList must be non-null.
     */
    @Override
    public void closeStores()
    {
        this.getContactStore().clear();
        this.getThreadDb().clearAll();
        this.memberList.clear();
        this.getRecordStore().clear();
        this.getMessageDb().clearCache();
        this.getSettings().clear();
        if (this.updater != null) {
            this.updater.reset();
        }
    }
    
    /**
     * Opens the message, contact and group stores in that order and lets errors propagate. It then
     * rebuilds the groups through flushContacts when the contact store has entries or is dirty.
     */
    public final void openStores() throws IOException, RecordStoreException
    {
        this.getThreadDb().ensureOpen();
        this.getContactStore().open();
        this.memberList.open();
        if (this.getContactStore().size() > 0 || this.getContactStore().isDirty()) {
            this.flushContacts();
        }
    }
    
    /**
     * After super.closeAll, failures closing the message DB or the contact DB are logged and
     * skipped, so the later stores still close. The thread list, group list and settings closes
     * have no guard.
     */
    public final void closeAll()
    {
        super.closeAll();
        try {
            this.getThreadDb().closeAll();
        }
        catch (Exception ex) {
            Log.debug("Message DB does not exists. Close failed.");
        }
        try {
            this.getContactStore().close();
        }
        catch (Exception ex2) {
            Log.debug("Contacts DB does not exists. Close failed.");
        }
        this.getRecordStore().close();
        this.memberList.close();
        this.getSettings().close();
    }
    
    /**
     * Removes the thread from the thread list when findNextMessage finds no message of the given
     * type in it. A null message does nothing.
     */
    public final void ensureThread(final MessageDetails messageDetails, final int type)
    {
        if (messageDetails == null) {
            return;
        }
        final long threadId = messageDetails.threadId;
        if (this.getThreadDb().findNextMessage(threadId, type) == null) {
            this.getMessageDb().removeThread(threadId);
        }
    }
    
    /**
     * Returns null when the store has no status for the contact. Otherwise it returns the
     * notifier's text with describeInvisible set to false.
     */
    public final String getDisplayLine(final Contact contact, final boolean selected, final boolean maskInvisible)
    {
        final ContactStatus contactStatus = this.getContactStore().getStatus(contact.getId());
        String formatItem = null;
        if (contactStatus != null) {
            formatItem = this.notifier.formatItem(contactStatus, selected, maskInvisible, false);
        }
        return formatItem;
    }
    
    /**
     * For example, name "Ann" with status line "Away" gives "Ann - Away". A null or empty status
     * line gives just the name, and a null contact gives "".
     */
    public final String buildLabel(final Contact contact, final boolean selected, final boolean maskInvisible)
    {
        if (contact == null) {
            return "";
        }
        final String displayLine = this.getDisplayLine(contact, selected, maskInvisible);
        String label;
        if (displayLine != null && displayLine.length() > 0) {
            label = new StringBuffer(String.valueOf(contact.getDisplayName())).append(" - ").append(displayLine).toString();
        }
        else {
            label = contact.getDisplayName();
        }
        return label;
    }
    
    /**
     * Sorts each non-null group through the contact store, hiding offline contacts when that is
     * set and passing contactId and select through. Thread.yield runs after each group. Any
     * exception ends the pass and is logged, but the finally block still sets membersSorted when
     * markSorted is true.
     */
    public final void sortMembers(final String contactId, final boolean select, final boolean markSorted)
    {
        try {
            final Enumeration groups = this.memberList.elements();
            final boolean hideOffline = this.isHidingOffline();
            while (groups.hasMoreElements()) {
                final ContactGroup list = (ContactGroup)groups.nextElement();
                if (list != null) {
                    this.getContactStore().sortGroup(list, hideOffline, contactId, select);
                }
                Thread.yield();
            }
        }
        catch (Exception ex) {
            Log.error("IMBaseApp.sortMember thread exception", ex);
            return;
        }
        finally {
            if (markSorted && !this.membersSorted) {
                this.membersSorted = true;
            }
        }
    }
    
    /**
     * Never returns null: a null or unknown name, or a missing status, gives a new status with
     * code -2.
     */
    public final ContactStatus getContactStatus(final String name)
    {
        ContactStatus contactStatus = null;
        if (name != null && this.getContactStore().contains(name)) {
            contactStatus = this.getContactStore().getStatus(name);
        }
        if (contactStatus == null) {
            contactStatus = new ContactStatus(-2);
        }
        return contactStatus;
    }
    
    /**
     * Removes the contact with userId through removeContact when the store has it; an unknown id
     * does nothing.
     */
    public final void addUser(final String userId, final String groupId, final String remoteId)
    {
        final ContactStore contactStore = this.getContactStore();
        final Contact contact = contactStore.getContact(userId);
        if (contact != null) {
            this.removeContact(contact, null);
        }
    }
    
    public final void addUserFull(final String groupId, final String groupNick, final String remoteId, final boolean adding)
    {
        Registry.getAlerter(this.subAppId).updateUser(groupId, groupNick, remoteId, adding);
    }
    
    /**
     * Marks the contact as not listed and removes it from the store. It re-sorts and sends entry
     * 26 only when the screen is shown and the store is not updating.
     */
    public final void removeContact(final Contact contact, final ContactGroup list)
    {
        contact.setListed(false);
        this.getContactStore().remove(contact);
        if (this.isShown() && !this.getContactStore().updating) {
            this.sortMembers(null, false, false);
            NotificationManager.dispatchNotification(new MessageEntry(26, this, null));
        }
    }
    
    /**
     * Reuses the record returned by findLast, which must be non-null. It sets the text from string
     * 1100 filled with the contact's display name, stamps both times with the same instant, binds
     * the record to the thread, flags it, saves it and posts a non-incoming update.
     */
    public final void addContactMessage(final ThreadInfo threadInfo, final Contact contact)
    {
        final MessageDetails last = this.getThreadDb().findLast();
        last.text = ByteUtil.fillPlaceholders(StringResources.getString(1100), new String[] { contact.getDisplayName() });
        final long currentTimeMillis = System.currentTimeMillis();
        last.timestamp = currentTimeMillis;
        last.sentTime = currentTimeMillis;
        last.threadId = threadInfo.id;
        last.flagged = true;
        this.getThreadDb().save(last);
        this.postThreadChanged(last.threadId);
    }
    
    /**
     * Only group threads are handled: one such message is added per member found in the contact
     * store. Members not in the store are skipped, and non-group threads do nothing.
     */
    public final void showMessageFrom(final ThreadInfo threadInfo, final Contact contact)
    {
        if (threadInfo.isGroup) {
            final String[] members = threadInfo.getMembers();
            for (int i = 0; i < members.length; ++i) {
                final Contact member = this.getContactStore().getContact(members[i]);
                if (member != null) {
                    this.addContactMessage(threadInfo, member);
                }
            }
        }
    }
    
    /**
     * Sets the state to idle, marks the settings disconnected, closes any open dialog, resets the
     * app storage and sends entry 23. It then shows string 1169 for reason 28 and 1089 for any
     * other reason, and also as a popup while in the background.
     */
    public final void onDisconnected(final int reason)
    {
        ServiceTimers.setIdle(this.subAppId);
        this.getSettings().setConnected(false);
        final ScreenWrapper wrapper;
        if ((wrapper = Registry.getScreenWrapper(this.subAppId)).dialog != null) {
            wrapper.closeDialog();
        }
        Registry.getAppStorage(this.subAppId).reset();
        NotificationManager.dispatchNotification(new MessageEntry(23, this, null));
        String text;
        if (reason == 28) {
            text = StringResources.getString(1169);
        }
        else {
            text = StringResources.getString(1089);
        }
        (new AlertDialog(null, text, this, 1010)).show();
        if (!AppContext.midlet.isInForeground()) {
            Registry.getAlerter(this.subAppId).showMessagePopup(this.subAppId, "", text, System.currentTimeMillis());
        }
    }
    
    public final void flush()
    {
        NotificationManager.dispatchNotification(new MessageEntry(19, this, null));
    }
    
    /**
     * Clears pending, then stores the given ids, or for null every non-empty contact id in the
     * store, as the entries list, and sends entry 25. If ids is null and the store returns no
     * enumeration, null is stored.
     */
    public final void setItems(Vector ids)
    {
        Registry.getAppStorage(this.subAppId).pending = false;
        Enumeration contacts;
        // without a given list, all stored contact ids are used
        if (ids == null && (contacts = this.getContactStore().elements()) != null) {
            ids = new Vector(10, 5);
            while (contacts.hasMoreElements()) {
                final Contact contact;
                final String contactId;
                if ((contact = (Contact)contacts.nextElement()) != null && (contactId = contact.getId()) != null && contactId.length() > 0) {
                    ids.addElement(contactId);
                }
            }
        }
        Registry.getAppStorage(this.subAppId).entries = ids;
        NotificationManager.dispatchNotification(new MessageEntry(25, this, null));
    }
    
    /**
     * These four failure callbacks show fixed string resources (1160, or 1162 for contacts)
     * whatever error code and message they receive.
     */
    public final void addUserEntry(final String userId, final String groupId, final int errorCode, final String message)
    {
        this.displayErrorText(1000, 1160);
    }
    
    public final void addChannelEntry(final ContactGroup list, final String userId, final int errorCode, final String message)
    {
        this.displayErrorText(1000, 1160);
    }
    
    public final void showUserEntry(final String userId, final String groupId, final int errorCode, final String message)
    {
        this.displayErrorText(1000, 1160);
    }
    
    public final void addContactDetailed(final Contact contact, final boolean adding, final int errorCode, final String message)
    {
        this.displayErrorText(1000, 1162);
    }
    
    /**
     * Clears pending and hides any progress first. Codes 10, 4 and 15 show the given message, code
     * 3 is shown as code 15 with "Already Ignored", and any other code shows string 1161.
     */
    public final void addUserLine(final String userId, final int errorCode, final String message)
    {
        Registry.getAppStorage(this.subAppId).pending = false;
        final FormListPage formListPage = Registry.getListPage(this.subAppId);
        if (formListPage != null) {
            formListPage.hideProgress();
        }
        if (errorCode == 10 || errorCode == 3 || errorCode == 4 || errorCode == 15) {
            if (errorCode == 3) {
                this.displayError(15, "Already Ignored");
            }
            else {
                this.displayError(errorCode, message);
            }
        }
        else {
            this.displayErrorText(1000, 1161);
        }
    }
    
    public final void addNotice(final int errorCode, final String message)
    {
        Registry.getAppStorage(this.subAppId).pending = false;
        final FormListPage formListPage = Registry.getListPage(this.subAppId);
        if (formListPage != null) {
            formListPage.hideProgress();
        }
        this.displayError(errorCode, message);
    }
    
    public final void showError(final int errorCode, final String message)
    {
        this.displayError(errorCode, message);
    }
    
    /**
     * Code 29 shows strings 1022 and 1042 joined by ": " under code 2000. Entry 45 is sent in
     * every case.
     */
    public final void showNotice(final int errorCode, final String message)
    {
        if (errorCode == 29) {
            this.displayError(2000, new StringBuffer(String.valueOf(StringResources.getString(1022))).append(": ").append(StringResources.getString(1042)).toString());
        }
        else {
            this.displayError(errorCode, message);
        }
        NotificationManager.dispatchNotification(new MessageEntry(45, this, null));
    }
    
    /**
     * After the error is shown, the type-1 record of a non-null message is removed.
     */
    public final void addMessageDetailed(final ThreadInfo threadInfo, final MessageDetails messageDetails, final int errorCode, final String message)
    {
        this.displayError(errorCode, message);
        if (messageDetails instanceof MessageDetails) {
            this.getThreadDb().removeMessage(messageDetails.messageId, 1);
        }
    }
    
    public final void showUserLine(final String userId, final int errorCode, final String message)
    {
        this.displayError(errorCode, message);
    }
    
    /**
     * Does nothing while logging in. Requests status 0, invisible when set to sign in invisible.
     * Returns true only when connect returns false; a true result sends the state back to idle.
     */
    public final boolean attemptSend()
    {
        boolean sent = false;
        if (!this.isLoggingIn()) {
            ServiceTimers.setState1(this.subAppId);
            final AppStorage appStorage = Registry.getAppStorage(this.subAppId);
            final ContactStatus contactStatus = new ContactStatus(0);
            if (this.isSignInInvisible()) {
                contactStatus.setInvisible(true);
            }
            if (appStorage.getSubApp().connect(contactStatus)) {
                ServiceTimers.setIdle(this.subAppId);
            }
            else {
                appStorage.requestSent = true;
                sent = true;
            }
        }
        return sent;
    }
    
    public final void retry()
    {
        this.attemptSend();
    }
    
    public final void onLoadingChanged(final boolean loaded)
    {
        super.onLoadingChanged(loaded);
        // Shown only when the loaded flag is true and both AppContext.firstRunNotice and
        // isFirstRun() hold. The first run is then marked over and the settings saved.
        if (AppContext.firstRunNotice && loaded && this.getSettings().isFirstRun()) {
            (new AlertDialog(null, StringResources.getString(1095), this, 1010)).show();
            this.getSettings().setFirstRun(false);
            this.getSettings().save();
        }
    }
    
    /**
     * Without a saved password, the signed-in flag and the stored password are cleared before
     * super.onRefresh. Afterwards the settings are marked disconnected, and any dialog is closed
     * unless AppContext.keepDialogs is set.
     */
    public final void onRefresh()
    {
        if (!this.getSettings().isPasswordSaved()) {
            this.getSettings().setSignedIn(false);
            this.getSettings().setStoredPassword("");
        }
        super.onRefresh();
        this.getSettings().setConnected(false);
        if (!AppContext.keepDialogs) {
            final ScreenWrapper wrapper = Registry.getScreenWrapper(this.subAppId);
            if (wrapper.dialog != null) {
                wrapper.closeDialog();
            }
        }
    }
    
    public final void setBusy(final boolean busy)
    {
        this.getChatState().setBusy(busy);
    }
    
    public final void setEnabled(final boolean autoRefresh)
    {
        this.autoRefresh = autoRefresh;
    }
    
    public final void setVisible(final boolean suppressPrompt)
    {
        this.suppressPrompt = suppressPrompt;
    }
    
    /**
     * Checks a ';'-separated recipient list; null input, a null split or an empty split is
     * refused. The loop stops at the first empty entry, at a blocked contact (unless
     * suppressPrompt), or, when autoRefresh is set, at a contact whose status is missing, -2 or
     * -1. The last two cases are reported. For example, "a;b" with b blocked calls
     * reportDenied("b") and returns false.
     */
    public final boolean isAllowed(final String recipients)
    {
        boolean allowed = true;
        if (recipients == null) {
            return false;
        }
        final String[] split = ByteUtil.split(recipients, ';');
        if (split == null) {
            return false;
        }
        final int length;
        if ((length = split.length) == 0) {
            return false;
        }
        Contact contact = null;
        for (int i = 0; i < length; ++i) {
            if (StringUtil.isEmpty(split[i])) {
                allowed = false;
                break;
            }
            // A stored contact that is neither in the list nor blocked is treated like an unknown
            // id, so no further check applies to it.
            if ((contact = this.getContactStore().getContact(split[i])) != null && !contact.inContactList && !contact.blocked) {
                contact = null;
            }
            if (contact != null && !this.suppressPrompt && contact.blocked) {
                allowed = false;
                this.reportDenied(split[i]);
            }
            else if (contact != null && this.autoRefresh && (contact.status == null || contact.status.code == -2 || contact.status.code == -1)) {
                allowed = false;
                this.reportNotFound();
            }
            if (!allowed) {
                break;
            }
        }
        return allowed;
    }
    
    public final void reportDenied(final String recipient)
    {
        ByteUtil.showNotice(null, StringResources.getString(1133), 1010);
    }
    
    public final void reportNotFound()
    {
        ByteUtil.showNotice(null, StringResources.getString(1132), 1010);
    }
}
