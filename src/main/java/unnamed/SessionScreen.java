package unnamed;

/**
 * Screen for one chat session, identified by subAppId. Its item callbacks idle the session timer
 * and post notifications. Message 37 closes the pending edit screens and views of all sessions.
 */
public final class SessionScreen extends Screen
   implements Focusable, DialogListener {

   /**	Constructor.*/
   public SessionScreen() {
      super("Session", 10000);
      initialize();
   }


   // Nothing to do when the screen is shown.
   public final void onShow() {
   }


   /**
    * Returns the properties shared by all session screens.
    *
    * @return The shared properties.
    */
   public final PreferenceItem getAppProperties() {
      return SessionScreenProperties.getProperties();
   }


   /**
    * @return Always false.
    */
   public final boolean canGoBack() {
      return false;
   }


   public final void onItemAdded(int index, String text) {
   }


   /**
    * Idles the session timer, shows a notice and asks for the session to be closed.
    */
   public final void onItemRemoved(int index) {

      // Idle any session timer associated with this contact.
      ServiceTimers.setIdle(subAppId);
      // The notice reports back to this screen, but its dialog callbacks do nothing. Message 36 is
      // dispatched as soon as show() returns, not after the user responds.
      AlertDialog theDialog;
      String message = StringResources.getString(1046);
      theDialog = new AlertDialog(null, message, this, 1010);
      theDialog.show();
      MessageEntry closeRequestMessage = new MessageEntry(36, this, null);
      NotificationManager.dispatchNotification(closeRequestMessage);
   }


   /**
    * Clears the busy flag, shows the given message if there is one and idles the session timer.
    */
   public final void onItemUpdated(int index, String text) {
      // Clear the work in progress flag.
      SessionEntry theSession = Registry.getSession(subAppId);
      // There is no null check on the lookup, so an entry must exist for subAppId when this runs.
      theSession.busy = false;

      // Display the error message onscreen if we have one.
      if (!StringUtil.isEmpty(text)) {
         // Only a non-empty text gets a dialog. Message 35 is posted either way.
         AlertDialog theDialog = new AlertDialog(null, text, this, 1010);
         theDialog.show();
      }

      // Idle the contact timer
      ServiceTimers.setIdle(subAppId);

      MessageEntry message = new MessageEntry(35, this, null);
      NotificationManager.dispatchNotification(message);

   }


   /**
    * Notifies the screen that it has started.
    */
   public final void onStart() {
      // Clear the work in progress flag.
      SessionEntry theSession = Registry.getSession(subAppId);
      // As in onItemUpdated, getSession must not return null here.
      theSession.busy = false;

      ServiceTimers.setState7(subAppId);

      // Force a refresh
      MessageEntry refreshMessage = new MessageEntry(20, this, null);
      NotificationManager.dispatchNotification(refreshMessage);
   }


   /**
    * This screen ignores dialog outcomes.
    */
   public final void onDialogDismiss(AlertDialog dialog, int value) {
   }


   public final void onDialogResult(AlertDialog dialog, int value) {
   }


   // Closes the pending edit screens and views of all chat sessions.
   public final void closeAll() {
      int sessionID = 0;
      // Ids with no session entry are skipped. Each flag is cleared only when the matching edit
      // screen or view exists, so a flag set without one stays set for the next pass.
      for (int i = 0; i < AppContext.screens.size; i++) {
         sessionID = AppContext.screens.elementAt(i);
         SessionEntry disp_session = Registry.getSession(sessionID);
         if (disp_session != null) {
            ConversationSession theSession = disp_session.session;
            // Close the session edit screen
            if (theSession.hasAttachment && (disp_session.getEditScreen() != null)) {
               disp_session.getEditScreen().close();
               theSession.hasAttachment = false;
            }
            if (theSession.deleted && (disp_session.getView() != null)) {
               disp_session.getView().hide(true, true);
               ServiceTimers.setIdle(sessionID);
               theSession.deleted = false;
            }
         }


      }
   }


   /**
    * Handle an enqueued message.
    *
    * @param message the notification details.
    */
   public final void handleEvent(MessageEntry message) {
      // The base class sees every message first, including null.
      super.handleEvent(message);
      if (message != null) {
         switch (message.type) {
            case 37:
               closeAll();
               break;
            default:
               break;
         }
      }

   }
}
