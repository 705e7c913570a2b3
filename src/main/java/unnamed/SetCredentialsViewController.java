/*
 * Runs a sign-in form for a chat account as a four-section list view with id 12, which holds an
 * optional upgrade row, an optional domain row, username and password fields, and option
 * checkboxes. onResume starts a static ticker thread, loads the saved settings into flags,
 * registers for notifications and checks the clock and push registration, which can start sign-in
 * on its own. resetState removes the same listeners, drops the cached rows and stops the ticker.
 * doSignIn builds the username with its domain suffix and the password, writes them through
 * applyCredentials, starts the session login and shows a progress dialog guarded by a three-minute
 * watchdog thread. Notifications then close that progress, resize the list or report errors, while
 * cancelSignIn either exits the app or clears the form, depending on the pendingAction that
 * confirmAction stored.
 */
package unnamed;

import com.bridatix.common.CommonAppMidlet;
import com.samsung.spp.PushReceiver;

import java.util.Calendar;


public abstract class SetCredentialsViewController extends BaseViewController implements NotificationListener, DialogListener, TableViewDelegate, CheckBoxListener, TextFieldDelegate
{
  /**
   * Label for the username row; createCell reads it only when it first builds that row, so it must
   * be set before the list first loads.
   */
  public String title = null;

  /**
   * Created lazily from getDomainKeys() and then reused; onPopupResult recognises its results by
   * comparing the popup instance against this field.
   */
  private PopupMenu suggestionPopup = null;

  /**
   * Cached rows: once createCell fills them it returns these same instances instead of dequeued
   * ones, and resetState and cancelSignIn set them to null so the next load rebuilds them from
   * stored settings.
   */
  public LabeledFieldRow usernameCell = null;
  public LabeledFieldRow passwordCell = null;
  public CheckBoxRow passwordCheckbox = null;
  /**
   * Mirrors the save-password checkbox; it is loaded in onResume, changed in onEvent and its
   * handlers, and written to the app context by applyCredentials.
   */
  public boolean passwordChecked = false;
  public CheckBoxRow invisibleCheckbox = null;
  public CheckBoxRow autoSignInCheckbox = null;
  /**
   * Loaded from isReady() in onResume and handed to onVisibilityChanged by applyCredentials.
   */
  public boolean autoSignIn = false;
  public CheckBoxRow pushEnableCheckbox = null;
  public boolean pushEnabled = false;
  /**
   * Set by confirmAction; cancelSignIn exits the app when it is 0 and otherwise clears the form,
   * refreshFields reloads only when it is 1, and both reset it to 0.
   */
  private int pendingAction = 0;
  /**
   * Counts action 2 in handleAction, and any action other than 0, 1, 2 or 4 resets it; with debug
   * on it wraps, so the eleventh press makes it 11, which is over 10, and it becomes 0.
   */
  private int retryCount = 0;
  public static boolean initialized = true;
  /**
   * Set by doSignIn and passed to applyCredentials and the session login; savedPassword is null
   * when the stored-password placeholder was left untouched.
   */
  private String savedUsername = null;
  private String savedPassword = null;

  /**
   * Set when the signing-in dialog appears; every notification handled while the list exists
   * clears it, so the watchdog then does nothing.
   */
  private boolean waitingForSignIn = false;
  /**
   * Latest watchdog thread; an older watchdog finds it no longer matches and does nothing when it
   * wakes.
   */
  private Thread watchdog = null;
  /**
   * Static, so it is shared by every instance; the ticker loop runs only while it is true.
   */
  private static boolean running;
  /**
   * Only the thread stored here keeps looping, because each loop pass checks ticker == this.
   */
  private static Thread ticker = null;

  static
  {
    running = false;
  }

  public SetCredentialsViewController()
  {
    setHeader(StringResources.getString(1015));
  }

  public final void setTitle(int titleId)
  {
    switch(id)
    {
      case 10001:
      {
        title = StringResources.getString(1069);
        break;
      }
      case 10005:
      {
        title = StringResources.getString(1068);
        break;
      }
      case 10007:
      {
        title = StringResources.getString(1219);
        break;
      }
      case 10009:
      {
        title = StringResources.getString(1210);
        break;
      }
      default:
      {
      }
    }
  }

  public final boolean isAvailable()
  {
    return true;
  }

  /**
   * Returning true adds one row to section 3 in getSectionRowCount.
   */
  public boolean hasExtraOptions() {
      return false;
  }

  /**
   * When true, section 1 shows the domain row, and updateDomain and onPopupResult split the
   * username at '@' into field text plus a suffix.
   */
  public boolean requiresDomain()
  {
    return false;
  }

  /**
   * Null here makes isUsernameComplete return false, so no domain popup opens from typing, and
   * matchesDomain finds nothing.
   */
  public int[] getDomainKeys()
  {
    return null;
  }

   /**
    * Hook that applyCredentials calls with the autoSignIn flag; it does nothing by default.
    */
   public void onVisibilityChanged(boolean check)
  {
  }

  public abstract int[] computeKeyIds();

  public final int[] getKeyList()
  {
    return computeKeyIds();
  }

  /**
   * Builds the ListView with id 12 that the other methods look up with findViewById(12), and gives
   * it an empty footer container that adjustLayout sizes later.
   */
  public final boolean setupScreen()
  {
    super.setupScreen();
    Container parent = getView();

    ListView table = null;

    table = new ListView(this, this);
    table.id = 12;
    table.setMode(1);
    parent.addSubview(table);
    Container footer = null;
    footer = new Container();
    table.footerView = footer;

    return true;
  }

  /**
   * In simple mode there is no content view to return.
   */
  public final Container getContentView()
  {
    if (!AppConfig.simpleMode)
    {
      return getView().findViewById(12);
    }
    return null;
  }

  public final void setKeys()
  {
    System.out.println("setKeys");
    if (AppConfig.simpleMode)
    {
      setLeftSoftKey(1015);
      setRightSoftKey(1135);
    }
    else
    {
      setLeftSoftKey(1118);
      setRightSoftKey(1015);
    }
  }

  /**
   * y stays 0, so the list covers the whole container; for example, a 240 by 300 container gives
   * the list the frame (0, 0, 240, 300), and the footer gets the full width and contentHeight.
   */
  public final void adjustLayout(Container container)
  {
    Rect bounds = container.getFrame();
    int y = 0;
    Container view = null;
    if ((view = getRootView().findViewById(12)) != null)
    {
      ListView list = (ListView) view;
      Rect frame = view.getFrame();
      frame.origin.posX = 0;
      frame.origin.posY = y;
      frame.size.width = bounds.size.width;
      frame.size.height = bounds.size.height - y;
      list.setFrame(frame);
      view = list.footerView;
      if (view != null)
        view.setSize(bounds.size.width, contentHeight);
      list.setContentHeight(contentHeight);
    }
  }

  public final void onResume()
  {
      // Ticks every 200 ms until resetState or cancelSignIn clears running, or a later resume
      // starts the next ticker.
      running = true;
      (ticker = new Thread()
      {
          public final void run()
          {
              while (isRunning() == true && ticker == this)
              {
                  AppConfig.ticker.tick();
                  try {
                      Thread.sleep(200);
                  } catch (InterruptedException e) {e.printStackTrace();}
              }
          }
      }).start();

      // Closes leftover progress unless a sign-in is still running.
      if (!storage.signingIn)
    {
      dismissProgress();
    }
    super.onResume();
    // The flags are read before reloadData, so rows that createCell builds fresh take their
    // checked state from these values.
    autoSignIn = ((ChatAppBase) appContext).isReady();
    pushEnabled = appContext.isPushEnabled();
    passwordChecked = appContext.isPasswordSaved();
    Container c = getRootView().findViewById(12);
    if (c != null)
    {
      ((ListView) c).reloadData();
    }
    // resetState removes exactly these nine type and sender pairs, so both lists must be changed
    // together.
    NotificationManager.addListener(this, 36, null);
    NotificationManager.addListener(this, 35, null);
    NotificationManager.addListener(this, 20, appContext);
    NotificationManager.addListener(this, 21, appContext);
    NotificationManager.addListener(this, 23, appContext);
    NotificationManager.addListener(this, 9, null);
    NotificationManager.addListener(this, 11, null);
    NotificationManager.addListener(this, 46, null);
    NotificationManager.addListener(this, 48, null);

    // When the clock check fails, an alert is shown and the push check and any automatic sign-in
    // are skipped.
    if (checkClockValid()) {
        checkPushRegistration();
    }
  }

  /**
   * Fails only when the provider reports the time as not synced and the year is before 2011; an
   * unsynced clock at year 2000 shows the alert and returns false, while a synced clock returns
   * true for any year.
   */
  public boolean checkClockValid()
  {
      Calendar cal = Calendar.getInstance();
      int year = cal.get(Calendar.YEAR);

      if (!DsProvider.getInstance().isTimeSynced() && year < 2011) {
          AlertDialog dialog = new AlertDialog(null, StringResources.getString(1183), this, 1010);
          dialog.show();
          return false;
      }

      return true;
  }

  /**
   * registered starts as the session's signedOut flag and then decides between two paths:
   * resetting push and the transport, or attempting automatic sign-in.
   */
  private void checkPushRegistration()
  {
    boolean configured = appContext.isConfigured();
    boolean handled = false;
    BaseFactory factory = Registry.getFactory(id);
    boolean registered = false;
    if (configured)
    {
      SessionState state = storage.sessionState;
      registered = state.signedOut;
      // When push is on, a signed-out session deregisters the receiver, which is keyed by the
      // spp-appid property or by the midlet class name; otherwise the flag becomes true when the
      // app is not registered. A Throwable is only logged and leaves the flag as it was.
      if (AppConfig.pushEnabled)
      {
          try
          {
              String appName = AppConfig.midlet.getClass().getName();
              if (AppConfig.sppPush) {
                  PushReceiver pushReceiver = PushReceiver.getInstance();
                  if (registered) {
                      pushReceiver.deregister(AppConfig.midlet.getAppProperty("spp-appid"));
                  } else {
                      registered = !pushReceiver.isRegistered(AppConfig.midlet.getAppProperty("spp-appid"));
                  }
              } else {
                  com.samsung.mpns.PushReceiver mpns = com.samsung.mpns.PushReceiver.getInstance();
                  if (registered) {
                      mpns.deregister(appName);
                  }
                  else
                      registered = !mpns.isAppRegistered(appName);
              }
          }
          catch (Throwable e)
          {
              Log.debug("Throwable: PushReceiver.isAppRegistered exception");
          }
      }

      // Disables push in the account, resets the transport, sets the service timers to idle and
      // clears signedOut, so the next resume starts from a signed-in state.
      if (registered) {
          factory.getAccount().getPushSettings().setEnabled(false);
          factory.getTransportClient().reset(true, true);
          ServiceTimers.setIdle(id);
          state.signedOut = false;
      } else {
          if (factory.getAccount().isAutoSignIn()){
              doSignIn();
              handled = true;
          }
          updateViewIfChanged();
      }
    }
    // Also reached when the app is not configured, where registered stays false; a pending
    // automatic login runs doSignIn only if the app reports ready.
    if ((!handled && !registered))
    {
      if (factory.getAccount().isAutoSignIn() && factory.loginPending)
      {
        if (((ChatAppBase) appContext).isReady())
        {
          doSignIn();
          handled = true;
        }
      }

      // showSigningInDialog shows nothing unless storage.signingIn is set.
      showSigningInDialog();
    }
    // When no sign-in started, getTransportClient is called on a separate thread rather than the
    // caller's.
    if (!handled)
    {
        new Thread("SetCredentialsViewController.viewDidAppear instantiate transport client")
        {
          public final void run()
          {
            Registry.getFactory(id).getTransportClient();
          }
        }.start();

    }
  }

  public final void onHide()
  {
  }

  /**
   * Closes a TextField that is the top screen, drops the cached rows and flags, removes the
   * listeners, and clears running so the ticker exits within one 200 ms tick.
   */
  public final void resetState()
  {
    super.resetState();
    Responder ui = LayerManager.getInstance().getTopScreen();
    if (ui != null)
    {
      if (ui instanceof TextField)
      {
          ((TextField) ui).close();
      }
    }

    usernameCell = null;
    passwordCell = null;
    passwordCheckbox = null;
    invisibleCheckbox = null;
    autoSignInCheckbox = null;
    pushEnableCheckbox = null;

    passwordChecked = false;
    autoSignIn = false;
    pushEnabled = false;

    NotificationManager.removeListener(this, 36, null);
    NotificationManager.removeListener(this, 35, null);
    NotificationManager.removeListener(this, 20, appContext);
    NotificationManager.removeListener(this, 21, appContext);
    NotificationManager.removeListener(this, 23, appContext);
    NotificationManager.removeListener(this, 9, null);
    NotificationManager.removeListener(this, 11, null);
    NotificationManager.removeListener(this, 46, null);
    NotificationManager.removeListener(this, 48, null);
    running = false;
  }

  /**
   * Sections: 0 is the upgrade row, 1 the domain row, 2 the username and password fields, 3 the
   * checkboxes; rows it does not handle give null.
   */
  public final MenuItem createCell(ListView table, int section, int row)
  {
    MenuItem result = null;
    Screen app = Screen.getInstance(id);

    switch (section)
    {

      case 0:
      {
        //
        // upgrade
        //
        if ((result = table.dequeueReusableCell("UpgradeAvailableTableViewCell")) == null)
        {
          result = new MenuItem("UpgradeAvailableTableViewCell");
          result.setText(StringResources.getString(1049));
          result.setStyle(1);
          result.setPadding(8);
          result.setTextPadding(10);
          result.setAlignment(3);
        }
        break;
      }

      case 1:
      {
        //
        // domain
        //
        if ((result = table.dequeueReusableCell("DomainTypeTableViewCell")) == null)
        {
          result = new MenuItem("DomainTypeTableViewCell");
          result.setText(StringResources.getString(1071));
          result.setTextPadding(10);
          result.setStyle(1);
          result.setPadding(8);
          result.setAlignment(3);
        }
        break;
      }

      case 2:
      {
      //
      // txt
      //
      switch (row)
      {
        case 0:
        {
          LabeledFieldRow cell = usernameCell;
            if (cell == null)
          {
            cell = (LabeledFieldRow) table.dequeueReusableCell("FormTextTableViewCellUsername");
          }
            if (cell == null) {
            cell = new LabeledFieldRow("FormTextTableViewCellUsername", this);
          }
            // Done only the first time: the input mode and label are set, and when a Screen
            // instance exists updateDomain fills the text and suffix from the stored username.
            if (usernameCell == null) {

            cell.textField.inputMode = 1;
            cell.setLabel(title);
            usernameCell = cell;
            if (app != null) {
              updateDomain(null, null);
            }
          }
          result = cell;
          break;
        }
        case 1:
        {
          LabeledFieldRow cell = passwordCell;
            if (cell == null)
            {
            cell = (LabeledFieldRow) table.dequeueReusableCell("FormTextTableViewCellPassword");
          }
            if (cell == null)
            {
            cell = new LabeledFieldRow("FormTextTableViewCellPassword", this);
            cell.setLabel(StringResources.getString(1070));
            cell.textField.setMasked(true);
            cell.textField.inputMode = 65536;
          }
            // When a password is stored, the field shows the fixed placeholder literal instead of
            // the real password; doSignIn compares the field to the same literal to tell whether
            // the user typed a new one.
            if (passwordCell == null) {
              if (app != null)
              {
                  if (appContext.hasStoredPassword())
                  {
                      // dummy password
                      String dummyPassword = "x982m8%d";
                      cell.setText(dummyPassword);
                  }
                  else
                  {
                      cell.setText(app.getPassword());
                  }
              }
              passwordCell = cell;
          }
          result = cell;
          break;
        }
        default:
          break;
      }
        break;
    }

      case 3:
      {
      switch (row)
      {
        case 0:
        {
          CheckBoxRow checkbox = passwordCheckbox;
            if (checkbox == null)
            {
            checkbox = (CheckBoxRow) table.dequeueReusableCell("FormCheckboxTableViewCellPassword");
          }
            if (checkbox == null)
            {
            checkbox = new CheckBoxRow("FormCheckboxTableViewCellPassword", this);
            checkbox.setInputText(StringResources.getString(1017));
          }
            // The checked state is copied from passwordChecked only when the row is first cached;
            // later loads keep the row's own state.
            if (passwordCheckbox == null) {
              checkbox.setChecked(passwordChecked);
            passwordCheckbox = checkbox;
          }
          result = checkbox;
          break;
        }
        case 1:
        {
          CheckBoxRow checkbox = invisibleCheckbox;
            if (checkbox == null) {
            checkbox = (CheckBoxRow) table.dequeueReusableCell("FormCheckboxTableViewCellInvisible");
          }
            if (checkbox == null) {
            // Built with null instead of this as its second argument, unlike the other checkbox
            // rows; onEvent has no branch for it, and applyCredentials reads its state directly.
            checkbox = new CheckBoxRow("FormCheckboxTableViewCellInvisible", null);
            checkbox.setInputText(StringResources.getString(1018));
          }
            if (invisibleCheckbox == null) {
              checkbox.setChecked(((ChatAppBase) appContext).isSignInInvisible());
            invisibleCheckbox = checkbox;
          }
          result = checkbox;
          break;
        }
        case 2:
        {
          createAutoSignInCheckbox();
            result = autoSignInCheckbox;
          break;
        }
          case 3: {
              createPushCheckbox();
              result = pushEnableCheckbox;
              break;
          }
          default:
            break;
      }
      break;
      }
      default:
        break;
    }
  return result;
  }

  /**
   * Does nothing when the list is missing; onSavePasswordChanged calls it so the row exists and
   * can be unchecked even before the list has shown it.
   */
  public final void createAutoSignInCheckbox()
  {
    CheckBoxRow cell = null;
    ListView table = (ListView) getView().findViewById(12);

    if (table != null)
    {
      cell = autoSignInCheckbox;
      if (cell == null) {
        cell = (CheckBoxRow) table.dequeueReusableCell("FormCheckboxTableViewCellAutoSignIn");
      }
      if (cell == null)
      {
        cell = new CheckBoxRow("FormCheckboxTableViewCellAutoSignIn",  this);
        cell.setInputText(StringResources.getString(1020));
      }
      if (autoSignInCheckbox == null) {
        cell.setChecked(autoSignIn);
        autoSignInCheckbox = cell;
      }
    }

  }

  public final void createPushCheckbox()
  {
    CheckBoxRow cell = null;
    ListView table = (ListView) getView().findViewById(12);

    if (table != null)
    {
      cell = pushEnableCheckbox;
        if (cell == null) {
        cell = (CheckBoxRow) table.dequeueReusableCell("FormCheckboxTableViewCellPushEnable");
      }
        if (cell == null)
        {
        cell = new CheckBoxRow("FormCheckboxTableViewCellPushEnable",  this);
        cell.setInputText(StringResources.getString(1171));
      }
        if (pushEnableCheckbox == null) {
        cell.setChecked(pushEnabled);
        pushEnableCheckbox = cell;
      }
    }

  }

  /**
   * True only when domain keys exist, the text has no '@', and either no domain is required or the
   * suffix is empty; "alice" with no suffix gives true, and "alice@dom" gives false. usernameCell
   * must be set whenever getDomainKeys is non-null.
   */
  private boolean isUsernameComplete()
  {
      boolean complete = false;
      if (getDomainKeys() != null)
      {
       String userName = usernameCell.getText();
       if ((userName.indexOf('@') < 0) && (!requiresDomain() || (requiresDomain() && StringUtil.isEmpty(usernameCell.getSuffix()))))
       {
           complete = true;
       }
    }

    return complete;
  }


  /**
   * Section 0 opens the preferences, and section 1 shows the domain popup at a quarter of the view
   * height.
   */
  public final void onRowSelected(MenuItem cell, ListView table, int index, int row)
  {
    switch (index)
    {
        case 0:
        {
            ((CommonAppMidlet) AppConfig.midlet).preferences.open();
            break;
        }
      case 1:
      {
        if (suggestionPopup == null)
        {
            suggestionPopup = new PopupMenu(null, this, getDomainKeys(), null, 1);
        }

          int height = getView().getHeight() / 4;
        suggestionPopup.show(getRootView(), height);
        break;
      }
      default:
        break;
    }
  }

  public final int getSectionHeight(ListView table, int section)
  {
      return 0;
  }

  public final int getFooterHeight(ListView table, int index, int row)
  {
    return 0;
  }

  public final int getSectionCount(ListView table)
  {
    return 4;
  }

  /**
   * For section 3, one row is counted, plus one for isAvailable, plus one for hasExtraOptions,
   * plus one for push on ids 10001 and 10005; with push on, id 10001 and no extra options, that is
   * 1 + 1 + 0 + 1 = 3.
   */
  public final int getSectionRowCount(ListView table, int section)
  {
    int count = 2;
    switch (section)
    {
      case 0:
      {
        // The upgrade row exists only when the preferences have an upgrade offer with a URL.
        count = (StringUtil.isNotEmpty(((CommonAppMidlet) AppConfig.midlet).preferences.getUpgradeUrl())) ? 1 : 0;
        break;
      }
      case 1:
      {
        count = (requiresDomain()) ? 1 : 0;
        break;
      }
      case 2:
      {
        count = (id == 10009) ? 3 : 2;
        break;
      }
      case 3:
      {
        count = 1;
        if (isAvailable())
        {
          count++;
        }
        if (hasExtraOptions())
      {
        count++;
      }

          if (AppConfig.pushEnabled && (id == 10001 || id == 10005))
          {
              count++;
          }
        break;
      }
      default:
        break;
    }
    return count;
  }

  /**
   * Section 2 rows are fixed at 58; section 3 rows measure their label at the content width with a
   * floor of 52, so a label that wraps to 70 gives 70, and a one-line label of 30 gives 52.
   */
  public final int getRowHeight(ListView table, int index, int row)
  {
    if (index == 2)
    {
      return 58;
    }
    if (index == 3)
    {
      int width = table.getContentWidth();
      TextLabel measure = new TextLabel();
      measure.setSize(width, 52);
      switch (row)
      {
        case 0:
        {
          measure.setText(StringResources.getString(1017));
          break;
        }
        case 1:
        {
          measure.setText(StringResources.getString(1018));
          break;
        }
        case 2:
        {
          measure.setText(StringResources.getString(1020));
          break;
        }
        case 3:
        {
          measure.setText(StringResources.getString(1171));
          break;
        }
        default:
          break;
      }
      measure.setWidth(width);

      if (measure.getHeight() < 52)
      {
        return 52;
      }

      return measure.getHeight();
    }

    return 52;
  }

  public final String getSectionTitle(ListView table, int index)
  {
    return null;
  }

  public final void onOkPressed()
  {
      doSignIn();
  }

  /**
   * While the progress dialog with id 1012 is up, back aborts it; otherwise it shows the version
   * form.
   */
  public final void onBackPressed() {
      if (getDialogId() == 1012) {
          abortProgress();
      } else {
          LayerManager.getInstance().showVersionForm();
      }
  }

  /**
   * Handles notification 46: it only saves the credentials and does not log in, and it passes a
   * null password when one is already stored so the stored one is kept.
   */
  private void signInWithStoredCredentials()
  {
    String userName = getFullUsername();
    String password;
    if (passwordCell != null)
    {
      password = passwordCell.getText();
    }
    else
    {
      password = appContext.getPassword();
    }

      if (appContext.hasStoredPassword())
      {
          applyCredentials(userName, null);
      }
      else
      {
          applyCredentials(userName, password);
      }
  }

  /**
   * With the progress dialog up, this aborts like back does; otherwise it starts sign-in like OK
   * does.
   */
  public final void onCancelPressed()
  {
      if (getDialogId() == 1012) {
          abortProgress();
      } else {
          doSignIn();
      }
  }

  /**
   * Actions 0, 1 and 4 go to the list first, and anything the list does not consume falls through
   * to super.
   */
  public final boolean handleAction(int tag, int action)
  {
      boolean result = false;
    // handle some actions, let super do the others
    switch (action)
    {
      case 0:
      case 1:
      case 4:
      {
        Container list = getView().findViewById(12);
        if (list != null)
        {
          result = list.handleAction(tag, action);
        }
        break;
      }
      case 2:
      {
        retryCount++;
        if (AppConfig.debugEnabled && retryCount > 10)
        {
          retryCount = 0;
        }
        break;
      }
      default:
      {
        retryCount = 0;
        break;
      }
    }

    // let super take care of the rest
    if (result == false)
    {
      result = super.handleAction(tag, action);
    }

  return result;
  }

  /**
   * Switches only when the registry returns a different view instance, and closes progress at the
   * same time.
   */
  private void updateViewIfChanged()
  {
    CredentialsView newView = Registry.getCredentialsView(id);

    if (currentView != newView)
    {
      setCurrentView(newView);
      dismissProgress();
    }

  }

  /**
   * Only types 9, 11, 20, 21, 23, 35, 36, 46 and 48 are handled, and only while view 12 is a
   * ListView; everything else goes to super.
   */
  public final void onNotification(MessageEntry note)
  {
    if (note == null)
      return;
    boolean notificationHandled = false;
    Container table = getRootView().findViewById(12);
    if (table instanceof ListView)
    {
      ListView tableView = (ListView) table;
      int action = note.type;
      notificationHandled = true;
      // Cleared for every notification while the list is a ListView, including types passed
      // on to super.
      waitingForSignIn = false;
      switch (action)
      {
        case 9:
        case 11:
        {
            Object tag;
            // Type 9 shrinks the list by the rect's height and scrolls a focused field inside the
            // list into view, and type 11 grows it back; a 320-tall list with a 120-tall rect
            // becomes 200, then 320 again.
            if ((tag = note.headers.get("NOTI_PROP_RECT")) instanceof Rect) {
                Rect rect = (Rect) tag;
                Rect frame = tableView.getFrame();
                if (action == 9) {
                    frame.size.height -= rect.size.height;
                    tableView.setFrame(frame);
                    Responder ui = LayerManager.getInstance().getTopScreen();
                    if ((ui != null) && (ui instanceof TextField))
                    {
                        Container screen = (Container) ui;
                        if (screen.parent == tableView) {
                            tableView.scrollRectToVisible(screen.getFrame());
                        }
                    }
                    break;
                }
                frame.size.height += rect.size.height;
                tableView.setFrame(frame);
            }
            break;
        }

        case 20:
        {
            updateViewIfChanged();
            break;
        }

        // Sign-in failure: closes the view and progress, clears signingIn so doSignIn can run
        // again, and shows the NOTI_SIGNIN_ERROR header text.
        case 21:
        {
          if (currentView != null) {
              dismissCurrentView();
          }
          dismissProgress();
          storage.signingIn = false;
          if (note.headers != null)
          {
            String error = (String) note.headers.get("NOTI_SIGNIN_ERROR");
            AlertDialog dialog = new AlertDialog(null, error, this, 1010);
            dialog.show();
          }
          break;
        }

        case 23:
        {
            dismissProgress();
            break;
        }

      // Ends the sign-in state, sets the timers to idle and closes the current view.
      case 35:
      case 36:
      {
        dismissProgress();
        storage.signingIn = false;
        ServiceTimers.setIdle(id);
        if (currentView != null)
        {
          dismissCurrentView();
        }
        break;
      }

        case 46:
        {
            signInWithStoredCredentials();
            break;
        }

        // Consumed without any action, so super never sees it.
        case 48:
            break;

        default:
            notificationHandled = false;
            break;
      }

    }

    if (notificationHandled == false)
    {
      super.onNotification(note);
    }
  }

  /**
   * The saved-password flag is written before the contact info, a null password is used when one
   * is stored so it is kept, and the settings are saved once at the end.
   */
  private void applyCredentials(String userName,String pass)
  {
    appContext.setPasswordSaved(passwordChecked);
    if (appContext.hasStoredPassword())
    {
      ((ChatAppBase) appContext).updateContactInfo(userName, null, passwordChecked);
    }
    else
    {
      ((ChatAppBase) appContext).updateContactInfo(userName, pass, passwordChecked);
    }
    if (invisibleCheckbox != null)
    {
      ((ChatAppBase) appContext).setSignInInvisible(invisibleCheckbox.input.isChecked());
    }
    onVisibilityChanged(autoSignIn);
    appContext.setPushEnabled(pushEnabled);
    appContext.getSettings().save();
  }

  private String getFullUsername()
  {
    String full = null;
    String txt = null;

    if (usernameCell != null)
    {
      full = usernameCell.getText();
      // look to see if we need to append domain
      if ((txt = usernameCell.getSuffix()) != null)
      {
        full = new StringBuffer(String.valueOf(full)).append(txt).toString();
      }

    } else
    {
      full = appContext.getUsername();
    }

    return full;
  }

  public final void doSignIn()
  {
      try {
        String name = null;
        String pass = null;

          Log.debug("entered SetCred.doSignIn");
          // A second call while a sign-in is running returns at once.
          if (storage.signingIn)
          {
              return;
          }

          Log.debug("SetCred.doSignIn after isSigningIn check");
        // clear the pending login
        Registry.getFactory(id).loginPending = false;
        if (DsProvider.getInstance().isSignInBlocked())
        {
          ByteUtil.showNotice(StringResources.getString(1093));
          return;
        }

        name = getFullUsername();
        name = appContext.normalizeUsername(name);
        pass = passwordCell != null?passwordCell.getText():appContext.getPassword();


        // Any field text other than the placeholder means a new password was typed, so the stored
        // one no longer applies.
        if (passwordCell != null && appContext.hasStoredPassword() && !pass.equals("x982m8%d")) {

            appContext.setHasStoredPassword(false);

        }

            Log.debug("SetCred.doSignIn before username/pw empty check");
        // Needs a non-empty name and either a non-empty password or a stored one; otherwise an
        // alert is shown.
        if ((!StringUtil.isEmpty(name)) && (!StringUtil.isEmpty(pass) || appContext.hasStoredPassword())) {
          if ("x982m8%d".equals(pass) && appContext.hasStoredPassword()) {
          savedUsername = name;
          savedPassword = null;
          } else {
          savedUsername = name;
          savedPassword = pass;
          }
            Credentials cred;
            ChatAppBase chatApp = (ChatAppBase) appContext;
            cred = ((AppStorage) storage).getCredentials();
            cred.setUsername(name);
          // The credentials get a password only when none is stored or a real one was typed, so
          // the placeholder never reaches them.
          if (!chatApp.hasStoredPassword() || (StringUtil.isNotEmpty(pass) && !"x982m8%d".equals(pass))) {
              cred.setPassword(pass);
          }
          // Settings are written through startSignIn before the session login begins.
          startSignIn(name, pass, chatApp, cred);
          storage.getSession().login(savedUsername, "", savedPassword);
          if ( chatApp.isConnecting() ) {
            // show sign in dialog
            showSigningInDialog();
          }
        } else {
            AlertDialog dialog = new AlertDialog(null, StringResources.getString(1039), this, 1010);
            dialog.show();
        }
    }
    catch(NullPointerException e) {
      // Any NullPointerException in this method ends here, and cancelSignIn with pendingAction 0
      // closes the database, clears the credentials and exits the app.
      cancelSignIn();
    }
  }

  /**
   * Writes the saved fields through applyCredentials and copies the app's push flag into the
   * credentials; its first two parameters are not read.
   */
  private void startSignIn(String userName, String pass, ChatAppBase app, Credentials credentials)
  {
      applyCredentials(savedUsername,savedPassword);
      credentials.setPushEnabled(app.isPushEnabled());
  }

  private void showSigningInDialog()
  {
      System.out.println("Signin process 1111");
      // Only while signingIn is set: the message combines the screen display name and the full
      // username, and a watchdog is started before the progress dialog.
      if (storage.signingIn) {
          String mask = null;
          System.out.println("Signin process 2222");
          String[] args = new String[2];
          args[0] = Screen.getDisplayName(id);
          args[1] = getFullUsername();
          mask = ByteUtil.fillPlaceholders(StringResources.getString(1019), args);
          System.out.println("Signin process 3333");
          waitingForSignIn = true;
          // give up waiting for the sign-in after three minutes; a later sign-in's watchdog takes over
          (watchdog = new Thread() {
              public final void run() {
                  try {
                      Thread.sleep(180000L);
                  } catch (InterruptedException e) {
                      e.printStackTrace();
                  }
                  // Acts only if it is still the latest watchdog and no notification has cleared
                  // waitingForSignIn; it then closes progress, clears signingIn and disables
                  // sign-in, adding an alert when the transport is not connected.
                  if (watchdog == this && SetCredentialsViewController.isWaitingForSignIn(SetCredentialsViewController.this)) {
                      dismissProgress();
                      AppStorage appStorage = (AppStorage) Registry.getFactory(appContext.subAppId);
                      appStorage.signingIn = false;
                      setSignInEnabled(false);
                      if (!Registry.getFactory(appContext.subAppId).getTransportClient().isConnected()) {
                          AlertDialog dialog = new AlertDialog(null, StringResources.getString(1044), null, 1010);
                          dialog.show();
                      }
                  }
              }
          }).start();

          // Dialog id 1012 is the id that onBackPressed and onCancelPressed check for.
          showProgress(mask, Bootstrap.getInstance().getImage(67, id), 1012);
      }

  }

  /**
   * Stores the action before showing the dialog with id 16, whose result onDialogResult passes to
   * refreshFields or cancelSignIn.
   */
  public final void confirmAction(int action)
  {
    pendingAction = action;
    AlertDialog dialog = new AlertDialog(null, StringResources.getString(1041), this, AlertDialog.CONFIRM);
    dialog.cancelable = true;
    dialog.id = 16;
    dialog.show();
  }

  public final void cancelSignIn()
  {
    ListView table = null;
      // Stops the ticker; the 500 ms pause is longer than the ticker's 200 ms sleep, so a running
      // ticker loop sees the cleared flag within it.
      running = false;
      try {
          Thread.sleep(500);
      } catch (InterruptedException e) {}
      // pendingAction 0 closes the databases, ignoring any failure, clears the credentials and
      // exits the app.
      if (pendingAction == 0)
    {
      // closing
      try
      {
            DatabaseManager.closeDatabases();
      } catch (Exception e)
      {
      }
      ((AppStorage) storage).getCredentials().clear();
      AppConfig.midlet.exitApp();
    } else if (usernameCell != null)
    {
      String fullUsername = usernameCell.getText();
      String txt = usernameCell.getSuffix();
      if (txt != null)
      {
        fullUsername = new StringBuffer(String.valueOf(fullUsername)).append(txt).toString();
      }

      ((ChatAppBase) appContext).updateContactInfo(fullUsername, null, false);

      usernameCell = null;
      passwordCell = null;
      passwordCheckbox = null;
      invisibleCheckbox = null;
      autoSignInCheckbox = null;
      pushEnableCheckbox = null;

      appContext.setPushEnabled(false);
    }

    ((AppStorage) storage).getCredentials().clear();

    table = (ListView) getView().findViewById(12);

    if (table != null)
    {
      table.reloadData();
    }
    dismissProgress();

    pendingAction = 0;
  }

  private boolean matchesDomain(String domain)
  {
      boolean found = false;

    String keyTxt = null;
    int key =0;
    int[] domainKeys = getDomainKeys();
    if (domainKeys != null)
    {
      for (int i = 0; !found && i < domainKeys.length; i++)
      {
        key = domainKeys[i];
        keyTxt = StringResources.getString(key);
        if (keyTxt != null)
        {
          if (keyTxt.length() > 0)
          {
            if ((keyTxt.charAt(0) == '@') && (domain.charAt(0) != '@'))
            {
              keyTxt = keyTxt.substring(1);
            }
          }
        }
        if (StringUtil.matches(domain, keyTxt))
        {
          found = true;
        }
      }
    }

    return found;
  }

  /**
   * A null fullname falls back to the stored username; without a domain requirement the whole name
   * becomes the text and the given domain becomes the suffix.
   */
  private void updateDomain(String fullname, String domain)
  {
    // parse username for @domain
    if (usernameCell != null)
    {
      if (fullname == null)
      {
        fullname = appContext.getUsername();
      }
      String name = null;
      String txt = domain;
      if (!requiresDomain())
      {
          name = fullname;
      } else
      {
          // With a domain requirement, "alice@dom" whose "dom" matches gives text "alice" and
          // suffix "dom"; an unknown domain keeps "alice@x" whole with no suffix, and a name
          // without '@' keeps the domain that was passed in.
          String[] split = splitUsername(fullname);
        if (split != null)
        {
          name = split[0];
          if (split.length > 1)
          {
            if (matchesDomain(split[1]))
            {
              txt = split[1];
            } else
            {
              txt = null;
              name = fullname;
            }
          }
        }
      }
      usernameCell.setText(name);

      // A non-empty suffix is given a leading '@', so "dom" becomes "@dom".
      if (StringUtil.isNotEmpty(txt) && (txt.length() > 0))
      {
        if (txt.charAt(0) != '@')
        {
          txt = new StringBuffer(String.valueOf('@')).append(txt).toString();
        }
      }
      if (AppConfig.rightToLeft)
      {
        usernameCell.setSuffix(txt, 2);
      } else
      {
        usernameCell.setSuffix(txt, 0);
      }
    }
  }

  /**
   * Reloads the fields from the app context only when the confirmed action was 1; pendingAction is
   * reset either way.
   */
  public final void refreshFields()
  {
    if (pendingAction == 1)
    {
      updateDomain(null, null);

      if (passwordCell != null)
      {
        passwordCell.setText(appContext.getPassword());
      }
      if (passwordCheckbox != null)
      {
        passwordCheckbox.input.setChecked(appContext.isPasswordSaved());
      }
      if (invisibleCheckbox != null)
      {
        invisibleCheckbox.input.setChecked(((ChatAppBase) appContext).isSignInInvisible());
      }
      if (autoSignInCheckbox != null)
      {
        autoSignInCheckbox.input.setChecked(((ChatAppBase) appContext).isReady());
      }
      if (pushEnableCheckbox != null)
      {
        pushEnableCheckbox.input.setChecked(appContext.isPushEnabled());
      }
    }

    pendingAction = 0;
  }

  private String[] splitUsername(String info)
  {
    return ByteUtil.split(info, '@');
  }

  public final void onEvent(CheckBox box)
  {
    // Unchecking save-password also unchecks auto sign-in and push. Checking auto sign-in or push
    // forces save-password on.
    if ((passwordCheckbox != null) && (passwordCheckbox.input == box))
    {
      passwordChecked = box.isChecked();
      onSavePasswordChanged(box);
      return;
    }


    if ((autoSignInCheckbox != null) && (autoSignInCheckbox.input == box))
    {
      autoSignIn = box.isChecked();
      onAutoSignInChanged(box);
      return;
    }

    if ((pushEnableCheckbox != null) && (pushEnableCheckbox.input == box))
    {
      pushEnabled = box.isChecked();
      onPushChanged(box);
    }

  }

  public void onSavePasswordChanged(CheckBox box)
  {
    if (box.isChecked())
    {
      Constants.YES.equals(AppConfig.midlet.getAppProperty("umx-do-saved-prompt"));
      return;
    }

    // Builds the row if the list has not shown it yet, so it can be unchecked off screen; without
    // the list nothing changes.
    createAutoSignInCheckbox();
    if ((autoSignInCheckbox != null) && autoSignInCheckbox.input.isChecked())
    {
      autoSignInCheckbox.input.setState((byte) 0, false);
      autoSignIn = false;
    }

    // without a saved password, auto sign-in and push are switched off
    createPushCheckbox();
    if ((pushEnableCheckbox!=null) && pushEnableCheckbox.input.isChecked()) {
      pushEnableCheckbox.input.setState((byte) 0, false);
      pushEnabled = false;
    }
  }

  /**
   * Called on every toggle, unchecking included, and in each case sets save-password on.
   */
  public void onAutoSignInChanged(CheckBox box)
  {
    if (passwordCheckbox != null)
    {
        passwordCheckbox.input.setState((byte) 1, false);
      passwordChecked = true;
    }
  }

  /**
   * Enabling push shows an alert; either way save-password is forced on.
   */
  public final void onPushChanged(CheckBox value)
  {
      if (value.isChecked()) {
          AlertDialog dialog = new AlertDialog(null, StringResources.getString(1172), this, 1010);
          dialog.show();
      }

      // push requires a saved password
      if ((passwordCheckbox != null)) {
          passwordCheckbox.input.setState((byte) 1, false);
          passwordChecked = true;
      }
  }

  public final void onEditBegin(TextField tf)
  {
  }

  public final boolean shouldBeginEditing(TextField tf)
  {
      return true;
  }

  /**
   * Returning false here applies to every text field on this screen.
   */
  public final boolean shouldEndEditing(TextField tf)
  {
    return false;
  }

  public final void onEditEnd(TextField textbox)
  {
  }

  /**
   * Leaving the username field re-parses its text and suffix and may open the domain popup.
   */
  public final void onEditFocus(TextField box, boolean focused)
  {
    LabeledFieldRow cell = null;
    if ((((cell = usernameCell)) != null) && (cell.textField == box))
    {
      if (!focused)
      {
        updateDomain(usernameCell.getText(), usernameCell.getSuffix());
        updateSuggestions();
      }
    }

  }

  /**
   * Uses usernameCell without a null check, so it must exist when a field is committed.
   */
  public final void onEditCommit(TextField tf, int tag)
  {
    updateDomain(usernameCell.getText(), usernameCell.getSuffix());
    setEditMode(false);
    updateSuggestions();
    repaint();
  }

  /**
   * Typing '@' at the end of a complete username opens the domain popup and returns true; "alice"
   * has length 5, so '@' at position 5 qualifies. All other edits return false.
   */
  public final boolean shouldChangeText(TextField tf, int tag, int range, String what)
  {
    String txt = null;
    LabeledFieldRow cell = null;
    if ((((cell = usernameCell)) != null) && (cell.textField == tf))
    {
      txt = tf.getValue();
      // show the domain list
      if ((what.equals("@")) && (tag == txt.length()) && (isUsernameComplete() == true))
      {
          if (suggestionPopup == null)
        {
            suggestionPopup = new PopupMenu(null, this, getDomainKeys(), null, 1);
        }
          if (getRootView().findViewById(12) != null)
        {
            int height = getView().getHeight() / 4;
          suggestionPopup.show(getRootView(), height);
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Keeps the focused field visible after a resize.
   */
  public final void onResize(int size)
  {
    super.onResize(size);
    if (TextField.getFocused() != null)
    {
      scrollToTextField(TextField.getFocused());
    }
  }

  /**
   * Scrolls only while the screen is active and the field sits inside the list.
   */
  private void scrollToTextField(TextField field)
  {
    Container view;
    if (active && (view = getRootView().findViewById(12)) != null && view.contains(field))
    {
      ((ListView) view).scrollToView(field);
    }
  }

  /**
   * Opens the domain popup when the username has no domain yet, and only while the list exists.
   */
  private void updateSuggestions()
  {
    if (isUsernameComplete() == true)
    {
        if (suggestionPopup == null)
      {
          suggestionPopup = new PopupMenu(null, this, getDomainKeys(), null, 1);
      }
        if (getRootView().findViewById(12) != null)
      {
          int height = getView().getHeight() / 4;
        suggestionPopup.show(getRootView(), height);
      }
    }
  }

  public void onPopupResult(PopupMenu popup,int action)
  {
      super.onPopupResult(popup, action);
    if (popup == suggestionPopup)
    {
      // update the username field
      if ((usernameCell != null) && (action > 0) && (action != 1056))
      {
        if (action != 1072)
        {
          // With a domain requirement, any typed domain is cut off and the chosen one becomes the
          // suffix; otherwise the text is inserted into the field.
          if (requiresDomain())
          {
              String[] split = splitUsername(usernameCell.getText());
            if (split != null)
            {
              usernameCell.setText(split[0]);
            }
            if (AppConfig.rightToLeft)
            {
              usernameCell.setSuffix(StringResources.getString(action), 2);
            } else
            {
              usernameCell.setSuffix(StringResources.getString(action), 0);
            }
          } else
          {
            usernameCell.textField.insertText(StringResources.getString(action));
          }
        } else
        {
          if (AppConfig.rightToLeft)
          {
            usernameCell.setSuffix(null, 2);
          } else
          {
            usernameCell.setSuffix(null, 0);
          }

          if (isUsernameComplete())
          {
            usernameCell.textField.insertText("@");
          }

        }

      }
    } else if (popup.id == 112)
    {
      if (action == 1135)
      {
        LayerManager.getInstance().showVersionForm();
      }
      else if (action == 1051)
      {
          ((CommonAppMidlet) AppConfig.midlet).preferences.open();
      }
    }
  }

  public final void showErrorMessage(int msgId)
  {
      String str = null;
      AlertDialog dialog = null;

      // The title string depends on whether the id is 10005; the message is aligned by reading
      // direction and drawn with style 0 and color 0.
      if (id == 10005)
      {
        str = StringResources.getString(1130);
      }
      else
      {
        str = StringResources.getString(1127);
      }
    dialog = new AlertDialog(str, StringResources.getString(msgId), this, 1010);
    FormItem view = dialog.message;
    if (AppConfig.rightToLeft)
    {
        view.setTextAlignment(2);
    } else
    {
        view.setTextAlignment(1);
    }
    view.setStyle(0);
    view.setColor(0);
      dialog.show();
  }

  public boolean shouldSelectRow(ListView table, int index, int row)
  {
    return true;
  }

  public void onDialogResult(AlertDialog dialog, int result)
  {
      super.onDialogResult(dialog, result);
      if (dialog.id == 16) {
          // Result 1075 reloads the fields; result 1074 runs cancelSignIn on a new thread, so its
          // 500 ms sleep and any app exit happen off the caller's thread.
          if (result == 1075) {
              refreshFields();
          } else if (result == 1074) {
              new Thread() {
                  public final void run() {
                      showProgress("Resetting..", Bootstrap.getInstance().getImage(67, id), 1012);
                      cancelSignIn();
                  }
              }.start();

          }
      } else if (dialog.id == 119) {
          ((AppStorage) storage).getCredentials();
          // Sign-in stays enabled unless the selected item equals string 1099.
          boolean useSavedCred = ! StringResources.getString(1099).equals(dialog.getSelectedItem());
          setSignInEnabled(useSavedCred);
      }
  }

  public abstract void configureCell(ListView table, int section, int row);

    /**
     * Static accessor the watchdog thread uses to read this instance's waitingForSignIn flag.
     */
    public static final boolean isWaitingForSignIn(SetCredentialsViewController c) {
        return c.waitingForSignIn;
    }

    public static final boolean isRunning() {
        return running;
    }
}
