/*
 * Gives a sub-application a set of contact, presence and messaging actions. Most methods cast the
 * inherited app to MessagingApp and forward to it. Before forwarding they turn Contact and
 * ContactGroup arguments into an address or group name, and drop calls whose contact is null.
 * startThread and sendText also work with the thread store and the session store. sendText parses
 * the thread key that startThread writes. connect hands a status to a newly created transport
 * module and sets the service timers.
 */
package unnamed;

public class MessageActions
extends SubApp {
    public MessageActions(int id) {
        super(id);
    }

    public final void addHeader(String name, String value) {
        ((MessagingApp)this.app).addHeader(name, value);
    }

    /**
     * Raises UnsupportedException, so an action such as ignore fails loudly instead of doing
     * nothing.
     */
    private void unsupported() {
        throw new UnsupportedException();
    }

    public final void ignore(String address) {
        this.unsupported();
    }

    /**
     * Reports the feature as disabled; the value is a constant and does not depend on any state.
     */
    public final boolean isEnabled() {
        return false;
    }

    public final void onEvent(Settings settings) {
    }

    public final void block(Contact contact) {
        // A null contact forwards nothing. The String overloads below pass the address on without
        // any null check.
        if (contact != null) {
            ((MessagingApp)this.app).block(contact.getAddress());
        }
    }

    public final void unblock(Contact contact) {
        if (contact != null) {
            ((MessagingApp)this.app).unblock(contact.getAddress());
        }
    }

    public final void block(String address) {
        ((MessagingApp)this.app).block(address);
    }

    public final void unblock(String address) {
        ((MessagingApp)this.app).unblock(address);
    }

    /**
     * Passes an empty string as the group and as the third argument, and false as the last flag.
     * addToNewGroup differs only in passing a group name and true.
     */
    public final void addToContacts(String address, String domain, String password) {
        ((MessagingApp)this.app).addContact(address, "", "", domain, password, false);
    }

    public final void addToGroup(ContactGroup group, String address, String domain, String password) {
        String groupName = null;
        // A null group becomes a null group name, so the contact is added without a group.
        if (group != null) {
            groupName = group.name;
        }
        ((MessagingApp)this.app).addContact(address, groupName, "", domain, password, false);
    }

    public final void addToNewGroup(String group, String address, String domain, String password) {
        ((MessagingApp)this.app).addContact(address, group, "", domain, password, true);
    }

    public final void answerRequest(Contact contact, boolean allow) {
        // Only the address and the allow decision are forwarded; the second argument is always
        // null here.
        if (contact != null) {
            ((MessagingApp)this.app).answerRequest(contact.getAddress(), null, allow);
        }
    }

    public final void sendTyping(String to, String text) {
        ((MessagingApp)this.app).sendTyping(to, text);
    }

    public final void startThread(Contact contact) {
        // The contact must be non-null because its address is dereferenced. The key is the decimal
        // form of the address hash code, for example "-5" for a hash of -5. That form stays
        // parseable by Long.parseLong in sendText. The key and contact are set before save, so the
        // stored record is complete before it reaches the session store.
        ThreadInfo threadInfo = this.threadStore.createThread();
        threadInfo.setKey(Integer.toString(contact.getAddress().hashCode()));
        threadInfo.addContact(contact);
        this.threadStore.save(threadInfo);
        this.getSessionStore().addMessage(threadInfo);
    }

    /**
     * Refreshes with no folder and no filter; this is the only caller here that passes true as the
     * third argument.
     */
    public final void resetContactList() {
        ((MessagingApp)this.app).refresh(null, null, true, false, null);
    }

    public final void reload(boolean reset) {
        // true drops the folder and filter; false reuses the folder id and filter from the app's
        // current state.
        if (reset) {
            ((MessagingApp)this.app).refresh(null, null, false, false, null);
        } else {
            ((MessagingApp)this.app).refresh(((MessagingApp)this.app).getState().getFolderId(), ((MessagingApp)this.app).getState().getFilter(), false, false, null);
        }
    }

    public final void assignGroup(Contact contact, ContactGroup group) {
        String groupName = null;
        if (group != null) {
            groupName = group.name;
        }
        // The group name is resolved first, but nothing is sent when the contact is null. A null
        // group passes a null name.
        if (contact != null) {
            ((MessagingApp)this.app).assignGroup(contact.getAddress(), groupName);
        }
    }

    public final void sendText(ThreadInfo threadInfo, MessageDetails messageDetails) {
        String text;
        String[] recipients;
        // Sends nothing unless a thread, its details and a non-empty text all exist and the thread
        // has at least one recipient.
        if (threadInfo != null && messageDetails != null && (text = messageDetails.text) != null && text.length() > 0 && (recipients = threadInfo.getRecipients()).length > 0) {
            // Only the first recipient gets the text, even when the thread lists several.
            String recipient = recipients[0];
            long threadKey = 0;
            // A null or empty key sends thread key 0. A non-numeric key makes Long.parseLong throw
            // NumberFormatException before anything is sent.
            if (threadInfo.key != null && threadInfo.key.length() > 0) {
                threadKey = Long.parseLong(threadInfo.key);
            }
            String messageId = Long.toString(messageDetails.messageId);
            // An empty first recipient skips both the status record and the send.
            if (recipient.length() > 0) {
                // When status tracking is on, the message is stored as STATUS_NONE before sending,
                // so the session store holds it before any reply can arrive.
                if (AppContext.trackStatus) {
                    messageDetails.selectedIndex = MessageDetails.STATUS_NONE;
                    this.getSessionStore().addMessageWithStatus(threadInfo, messageDetails);
                }
                ((MessagingApp)this.app).send(recipient, messageId, null, null, null, null, text, false, null, null, threadKey);
            }
        }
    }

    public final void setPresence(ContactStatus contactStatus) {
        // A null status is ignored. Otherwise it is kept as pending before being applied or
        // cleared.
        if (contactStatus != null) {
            ((MessagingApp)this.app).pendingStatus = contactStatus;
            // A default status clears the current status instead of applying its code, text and
            // extra.
            if (!contactStatus.isDefault) {
                ((MessagingApp)this.app).applyStatus(contactStatus.code, contactStatus.text, contactStatus.extra);
            } else {
                ((MessagingApp)this.app).clearStatus();
            }
        }
    }

    public final boolean connect(ContactStatus contactStatus) {
        Service module;
        // The timer state is set before the module is created. It returns to idle if the module is
        // missing, closed or inactive. The pending status is handed over only when the app is not
        // busy, and the method returns false on its only return path.
        ServiceTimers.setState1(this.appId);
        if ((module = TransportFactory.createProperties(this.appId)) != null && !((MessagingApp)this.app).getState().isBusy()) {
            ((MessagingApp)module).pendingStatus = contactStatus;
        }
        if (module == null || module.isClosed() || !module.isActive()) {
            ServiceTimers.setIdle(this.appId);
        }
        return false;
    }

    /**
     * The cast throws ClassCastException if the session store does not implement
     * ConnectionListener.
     */
    public final ConnectionListener getSessionStore() {
        return (ConnectionListener)this.sessionStore;
    }
}
