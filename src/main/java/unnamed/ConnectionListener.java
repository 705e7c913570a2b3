/*
 * Callback contract built on ChatListener. Its implementer is told to refresh, clear or flush its
 * view and to change its busy, enabled and visible state. It also receives notices and errors as
 * an int code plus text, along with contacts, channels, messages and user entries.
 */
package unnamed;

import java.util.Vector;

public interface ConnectionListener extends ChatListener {
  public void refreshView();

  public void showNotice(int noticeCode, String noticeMessage);

  public void clearView();

  public void showError(int errorCode, String errorMessage);

  public void addContact(Contact contact);

  public void addContactState(Contact contact, boolean available);

  public void addChannel(ContactGroup channel);

  public void addMessage(ThreadInfo chatInfo);

  public void addMessageWithStatus(ThreadInfo chatInfo, MessageDetails message);

  /**
   * Unlike addMessage and addMessageWithStatus, this also carries a status code and an error text
   * for the message.
   */
  public void addMessageDetailed(ThreadInfo chatInfo, MessageDetails message, int chatStatus, String chatErrorMsg);

  public void addMessageFrom(ThreadInfo chatInfo, Contact contact, MessageDetails message);

  public void addItem(ContactStatus statusEntry);

  public void addChannelEntry(
          ContactGroup channelInfo, String entryID, int entryAuth, String senderID);

  public void showUserEntry(
          String userID, String messageData, int statusCode, String statusMessage);

  public void addUserEntry(
          String userID, String messageData, int statusCode, String statusMessage);

  /**
   * Uses the same int code plus String text pairing as addMessageDetailed, here for a contact with
   * a boolean state.
   */
  public void addContactDetailed(
          Contact contact, boolean stateData, int contactError, String errorMessage);

  public void addUserLine(String userID, int statusCode, String statusMessage);

  public void showUserLine(String userID, int statusCode, String statusMessage);

  public void addUserFull(String first, String second, String third, boolean flag);

  public void addUser(String first, String second, String third);

  public void showMessageFrom(ThreadInfo threadInfo, Contact contactInfo);

  /**
   * Takes a raw Vector, so the compiler does not check element types.
   */
  public void setItems(Vector chatItems);

  public void addNotice(int noticeCode, String noticeText);

  public void flush();

  public void setBusy(boolean busyState);

  public void setEnabled(boolean enableState);

  public void setVisible(boolean visibleState);
}
