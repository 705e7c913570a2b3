/*
 * Draws one conversation row as a menu item. The first line shows a state icon, the contact's
 * status icon and a recipient label; the second line shows the time and text of a message found
 * through findPrevInbox. An anonymous container computes the text width during layout and does all
 * painting from the current thread and session. setThread swaps the thread and, when it has
 * exactly one recipient known to the contact store, registers for contact events (18) and session
 * events (17). onNotification repaints the row on matching events, and onBlur detaches the
 * listeners and clears the thread. The session field must be set before setThread or painting,
 * because both use it without a null check.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import javax.microedition.lcdui.Graphics;

public final class ThreadView extends MenuItem
implements NotificationListener {
    /**
     * The anonymous container below does the layout and all painting for this row.
     */
    private Container rootPanel = null;
    public ChatAppBase session = null;
    public ThreadInfo thread = null;
    /**
     * Set only for a single-recipient thread whose address is in the contact store. Listeners are
     * registered only while it is non-null.
     */
    private Contact selectedContact = null;

    public ThreadView(String title, ViewOwner context) {
        super(title);
        this.context = context;
        this.rootPanel = new Container(){
            // Right edge available for text, set in onLayout and used to limit the label and
            // message widths when painting.
            private int contentWidth;
            public final ThreadView view;
            {
                this.view = ThreadView.this;
                this.contentWidth = 0;
            }

            public final void onLayout() {
                super.onLayout();
                // The panel fills its parent, placed at the parent's own origin.
                Rect rect = this.parent.getBounds();
                rect.origin.posX = 0;
                rect.origin.posY = 0;
                this.setBounds(rect);
                // Finds the key label that the constructor adds when labels are shown, using the
                // same id.
                Container container = this.findById(8127645);
                if (container != null) {
                    Rect labelBounds = container.getBounds();
                    // Places the label 4 pixels from the right and ends the text area at the
                    // label's left edge. For example, a width of 240 and a label width of 30 give
                    // x 206 and contentWidth 206.
                    labelBounds.origin.posX = rect.size.width - labelBounds.size.width - 4;
                    this.contentWidth = labelBounds.origin.posX;
                    labelBounds.origin.posY = (rect.size.height - labelBounds.size.height) / 2;
                    container.setBounds(labelBounds);
                } else {
                    // Without the label, the text stops rightInset before the panel's right edge.
                    this.contentWidth = this.getWidth() - rightInset;
                }
            }

            @Override
            public final void relayout() {
                // The row height is fixed at 42 pixels; position and width are kept.
                int height = 42;
                height = Math.max(height, height);
                Rect rect = this.getBounds();
                rect.size.height = height;
                this.setBounds(rect);
            }

            public final void paint(Graphics graphics, Rect rect) {
                if (this.view.thread == null) {
                    return;
                }
                this.paintContent(graphics);
            }

            public final void paintContent(Graphics graphics) {
                if (this.view.thread == null) {
                    return;
                }
                // Joins all recipients with commas, for example ["a","b"] becomes "a,b". This
                // joined string is the key looked up in activeContacts and the contact store.
                String[] recipients = this.view.thread.getRecipients();
                String address = "";
                int count;
                if ((count = recipients.length) > 0) {
                    address = recipients[0];
                }
                for (int k = 1; k < count; ++k) {
                    address = new StringBuffer(String.valueOf(address)).append(",").append(recipients[k]).toString();
                }
                int rowHeight = 42;
                // The two lines of text take lineHeight - 2 + smallLineHeight and are centred in
                // the 42-pixel row. For example, heights 16 and 12 give 26, so top is (42 - 26) /
                // 2 = 8.
                int top = FontUtil.lineHeight - 2 + FontUtil.smallLineHeight;
                rowHeight = Math.max(rowHeight, rowHeight);
                top = (rowHeight - top) / 2;
                int x = this.view.textBlock.getLeft() + this.view.textBlock.paddingLeft + this.view.rootPanel.paddingLeft;
                boolean active = false;
                // The active icon is kept only while the joined address is in activeContacts.
                // Otherwise the unread icon wins when countMatching with false finds entries, then
                // the read icon with true, and otherwise -1 draws nothing.
                int iconId = this.view.session.getActiveIconId();
                if (iconId != -1 && this.view.session.activeContacts != null) {
                    active = this.view.session.activeContacts.contains(address);
                }
                if (!active) {
                    if (this.view.session.getThreadDb().countMatching( (short)1, false, this.view.thread.id, 0) > 0) {
                        iconId = this.view.session.getUnreadIconId();
                    } else if (this.view.session.getThreadDb().countMatching( (short)1, true, this.view.thread.id, 0) > 0) {
                        iconId = this.view.session.getReadIconId();
                    } else {
                        iconId = -1;
                    }
                }
                Picture picture = Bootstrap.getInstance().getImage(iconId);
                // x moves past the icon plus a 6-pixel gap only when an image exists.
                if (picture != null) {
                    picture.draw(graphics, x, top + (FontUtil.lineHeight - picture.getHeight()) / 2);
                    x += picture.getWidth() + 6;
                }
                Contact contact = this.view.session.getContactStore().getContact(address);
                // The status icon is drawn at x without moving it; the fixed 20-pixel step after
                // this block leaves room for it.
                if (contact != null) {
                    Picture statusPicture;
                    boolean available = contact.available;
                    ContactStatus contactStatus = this.view.session.getContactStatus(contact.getAddress());
                    int statusIcon = this.view.session.notifier.getStatusIcon(contactStatus, available, false);
                    if ((statusPicture = Bootstrap.getInstance().getImage(statusIcon)) != null) {
                        statusPicture.draw(graphics, x, top + (FontUtil.lineHeight - statusPicture.getHeight()) / 2);
                    }
                }
                // The label is bold when the contact has unread items or the session reports
                // itself dirty.
                boolean bold = (contact != null && contact.hasUnread()) || this.view.session.isDirty();
                x += 20;
                Rect rect = this.getBounds();
                String label = null;
                if (contact != null) {
                    label = this.view.session.buildLabel(contact, true, true);
                } else {
                    // With no known contact, a sent thread lists display names. A draft, or a
                    // thread with no recipients, uses string 1109.
                    if (!this.view.thread.isDraft() && recipients.length != 0) {
                        String names = StringResources.getString(1110);
                        StringBuffer stringBuffer = new StringBuffer();
                        for (int k = 0; k < recipients.length; ++k) {
                            String candidate;
                            int left;
                            if (stringBuffer.length() > 0) {
                                stringBuffer.append(", ");
                            }
                            stringBuffer.append(this.view.session.resolveDisplayName(recipients[k]));
                            candidate = stringBuffer.toString();
                            // Mention how many recipients do not fit
                            if ( (left = recipients.length - (k + 1)) > 0) {
                                candidate = ByteUtil.fillPlaceholders(StringResources.getString(1111), new String[]{candidate, String.valueOf( left )});
                            }
                            // Stops at the first candidate wider than the space left, so names
                            // keeps the last one that fit. If even the first name is too wide, it
                            // stays string 1110. For example, with three recipients the first
                            // candidate is string 1111 filled with the first name and "2".
                            if (FontUtil.stringWidth(candidate, 1) > rect.size.width - x) break;
                            names = candidate;
                        }
                        label = names;
                    } else {
                        label = StringResources.getString(1109);
                    }
                }
                int textColor = 0;
                int fontStyle = 1;
                if (bold) {
                    // Bold is marked by setting the sign bit of the style passed to FontUtil.
                    fontStyle |= Integer.MIN_VALUE;
                }
                int maxWidth = this.contentWidth - x;
                int timeColor = 255;
                // Selected rows, or rows in state 3, draw both texts in 16777215 (0xFFFFFF);
                // otherwise the label uses 0 and the time 255.
                if (this.parent.selected || this.parent.hasState(3)) {
                    timeColor = 16777215;
                    textColor = 16777215;
                }
                label = FontUtil.truncate(label, maxWidth, 1, fontStyle);
                FontUtil.drawString(graphics, label, x, top, 20, fontStyle, false, textColor);
                // Without a message from findPrevInbox the second line stays empty.
                MessageDetails messageDetails = this.view.session.getThreadDb().findPrevInbox(this.view.thread.id);
                // The second line starts lineHeight - 2 below top, the same sum used to centre the
                // block.
                int secondRow = top + (FontUtil.lineHeight - 2);
                int smallOffset = (FontUtil.smallLineHeight - FontUtil.smallBaseline) / 2;
                if (messageDetails != null) {
                    int timeX = this.view.textBlock.getLeft() + this.view.textBlock.paddingLeft + this.view.rootPanel.paddingLeft;
                    String time = this.view.formatDate(messageDetails.timestamp);
                    int timeWidth = FontUtil.stringWidth(time, 0);
                    FontUtil.drawString(graphics, time, timeX, secondRow + smallOffset, 20, 0, false, timeColor);
                    // The message text starts 2 pixels after the time and may run up to 2 pixels
                    // past contentWidth.
                    int textX = timeX + (timeWidth + 2);
                    int textWidth = this.contentWidth - textX + 2;
                    // Text that is too wide is truncated and drawn with drawScrolling; shorter
                    // text is drawn plainly.
                    if (FontUtil.stringWidth(messageDetails.getText(), 1) > textWidth) {
                        FontUtil.drawScrolling(FontUtil.truncate(messageDetails.getText(), textWidth, 1, 1), 1, graphics, textX, secondRow, textColor);
                    } else {
                        FontUtil.drawString(graphics, messageDetails.getText(), textX, secondRow, 20, 1, false, textColor);
                    }
                }
            }
        };
        this.rootPanel.setPadding(6);
        this.rootPanel.setSpacing(4);
        // The label exists only when labels are shown; onLayout finds it by the id set here.
        if (AppContext.showLabels) {
            Label label = new Label();
            label.addKey(66, 0);
            label.addKey(83, 1);
            label.setContext(this.context);
            label.id = 8127645;
            label.alignment = 2;
            label.relayout();
            this.rootPanel.addChild(label);
        }
        this.addChild(this.rootPanel);
    }

    public final void setThread(ThreadInfo threadInfo) {
        // The old listeners are removed before the thread changes. They exist only when a contact
        // was selected, which matches the registration below.
        if (this.selectedContact != null) {
            NotificationManager.removeListener(this, 18, this.selectedContact);
            NotificationManager.removeListener(this, 17, this.session);
        }
        this.selectedContact = null;
        this.thread = threadInfo;
        if (this.thread != null) {
            String[] recipients;
            // A thread with no recipients, or with more than one, leaves selectedContact null, so
            // no listeners are registered.
            if (this.thread != null && (recipients = this.thread.getRecipients()) != null && recipients.length == 1) {
                this.selectedContact = this.session.getContactStore().getContact(recipients[0]);
            }
            this.invalidate();
        }
        if (this.selectedContact != null) {
            NotificationManager.addListener(this, 18, this.selectedContact);
            NotificationManager.addListener(this, 17, this.session);
        }
    }

    public final void layout() {
        super.layout();
        this.rootPanel.layout();
    }

    /**
     * The item and its text block take the root panel's bounds after the panel fixes its height at
     * 42.
     */
    public final void relayout() {
        this.rootPanel.relayout();
        Rect rect = this.rootPanel.getBounds();
        this.textBlock.setBounds(rect);
        this.setBounds(rect);
    }

    /**
     * Compares the year, month and day of now with the timestamp in the default calendar. The same
     * day uses format 1005 and any other day uses 1006.
     */
    private String formatDate(long l) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int year = calendar.get(Calendar.YEAR);
        calendar.setTime(new Date(l));
        // A different format is used when the time is not today
        int formatId = 1005;
        if (year != calendar.get(Calendar.YEAR) || month != calendar.get(Calendar.MONTH) || day != calendar.get(Calendar.DAY_OF_MONTH)) {
            formatId = 1006;
        }
        return DateFormatter.format(StringResources.getString(formatId), calendar, StringLabels.getInstance());
    }

    public final void onNotification(MessageEntry messageEntry) {
        long l;
        Hashtable hashtable;
        Object object;
        switch (messageEntry.type) {
            case 17: {
                l = 0;
                // Only a Long thread id is used, and only an incoming message for this row's
                // thread triggers a repaint.
                if ((hashtable = messageEntry.headers) != null && (object = hashtable.get("NOTI_PROP_LONG_THREAD_ID")) instanceof Long) {
                    l = (Long)object;
                    object = hashtable.get("NOTI_PROP_BOOL_IS_INCOMING");
                    if (object instanceof Boolean && this.thread != null && this.thread.id == l && ((Boolean)object).booleanValue()) {
                        this.repaint();
                    }
                }
                break;
            }
            case 18: {
                // Events for other contacts, or with no payload, are ignored. A matching event
                // clears cached layout and repaints.
                if ((object = messageEntry.payload) == null || !messageEntry.payload.equals(this.selectedContact)) break;
                this.invalidate();
                this.repaint();
            }
        }
    }

    /**
     * Removes both listeners and clears the thread, so a row that has lost focus receives no
     * further notifications.
     */
    public final void onBlur() {
        super.onBlur();
        NotificationManager.removeListener(this, 18, this.selectedContact);
        NotificationManager.removeListener(this, 17, this.session);
        this.setThread((ThreadInfo)null);
    }
}
