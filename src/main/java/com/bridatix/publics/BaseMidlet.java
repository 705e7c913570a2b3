/*
 * Runs the MIDlet life cycle shared by the subclasses. The constructor publishes itself and the
 * display, timer and feature flags from descriptor properties into the shared AppContext. It
 * detects a push receiver, builds the optional context and opens the static property store.
 * startApp runs initialize, afterInit and a screen refresh once on a background thread, then
 * treats later calls as resume from pause. pauseApp, idle tracking and shutdown broadcast numbered
 * messages through NotificationManager. destroyApp and exitApp both funnel into shutdownResources,
 * which calls the subclass's shutdownApp before closing storage, databases, logging and the timer.
 */
package com.bridatix.publics;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.AppContext;
import unnamed.BaseTimer;
import unnamed.Constants;
import unnamed.Context;
import unnamed.DatabaseManager;
import unnamed.DsProvider;
import unnamed.AppCanvas;
import unnamed.Log;
import unnamed.LayerManager;
import unnamed.MessageEntry;
import unnamed.Navigator;
import unnamed.NotificationManager;
import unnamed.PropertyStore;
import unnamed.PushHandler;
import unnamed.Refreshable;
import unnamed.StringUtil;
import unnamed.SubApp;

public abstract class BaseMidlet extends MIDlet implements Refreshable {
  public Context context = null;
  public String platformUrl = "";
  public PushHandler sender;
  public AppCanvas screen;
  /**
   * Static, so the last constructed MIDlet's store is the one that getProperties and shutdown use.
   */
  private static PropertyStore properties = null;
  /**
   * Zero means visible, or not yet seen as hidden; otherwise it holds the time the display was
   * first seen hidden.
   */
  private long idleStart = 0L;
  private Runnable idleTask = null;

  public BaseMidlet () {
    super();
    try {
      // Published first so the property reads below and any code that reaches AppContext.midlet
      // find this instance.
      AppContext.midlet = this;
      AppContext.timer = new BaseTimer();
      AppContext.displayHandler = Navigator.create(Display.getDisplay(this));
      AppContext.touchEnabled = Constants.TRUE.equals(AppContext.midlet.getAppProperty("umx-touch"));
      Constants.TRUE.equals(AppContext.midlet.getAppProperty("umx-qwerty"));
      AppContext.debugEnabled = Constants.TRUE.equals(AppContext.midlet.getAppProperty("umx-debug"));
      AppContext.bundledConnect = Constants.TRUE.equals(AppContext.midlet.getAppProperty("umx-bundled-connect"));
      AppContext.directEntry = Constants.TRUE.equals(AppContext.midlet.getAppProperty("umx-direct-entry"));
      AppContext.hiddenTextBox = Constants.TRUE.equals(AppContext.midlet.getAppProperty("umx-hidden-textbox"));
      AppContext.hiddenTextBoxSecure = Constants.TRUE.equals(AppContext.midlet.getAppProperty("umx-hidden-textbox-secure"));
      AppContext.iconsEnabled = Constants.TRUE.equals(this.getAppProperty("umx-contact-icons"));
      AppContext.flushCometPoll = Constants.TRUE.equals(AppContext.midlet.getAppProperty("umx-flush-comet-poll"));
      AppContext.noPromptForPlatform = Constants.TRUE.equals(AppContext.midlet.getAppProperty("umx-no-prompt-for-plaform"));
      String locale = DsProvider.getInstance().getLocale();
      // Any of the four language prefixes in the first two characters of the locale turns on
      // right-to-left layout.
      if (locale.substring(0, 2).equalsIgnoreCase("ar") ||
          locale.substring(0, 2).equalsIgnoreCase("fa") ||
          locale.substring(0, 2).equalsIgnoreCase("he") ||
          locale.substring(0, 2).equalsIgnoreCase("ur")) {
        AppContext.rightToLeft = true;
      }
      AppContext.midlet.getAppProperty("umx-access-udp");

      // One specific device model always has the hidden text box turned off, whatever the
      // descriptor says.
      if (DsProvider.getInstance().getModel().equals("C3222DXJK1")) {
        AppContext.hiddenTextBox = false;
      }
      // check push availability
      AppContext.pushEnabled = false;
      try {
        String smsPort = this.getAppProperty("umx-sms-port");
        // Push is considered only when an SMS port is configured; the descriptor flag forces the
        // second receiver even when the first system property is present.
        if (StringUtil.isNotEmpty(smsPort)) {
        	boolean debugForceMpns = Constants.TRUE.equalsIgnoreCase(this.getAppProperty("umx-debug-force-mpns"));
           if ( System.getProperty("SPP") != null && !debugForceMpns) {
            // Loading the receiver class checks that it exists; when it is absent,
            // ClassNotFoundException skips the flags and pushEnabled stays false.
            Class.forName("com.samsung.spp.PushReceiver");
            AppContext.pushEnabled = true;
            AppContext.sppPush = true;
            Log.debug("SPP PushEnabled=" + AppContext.pushEnabled);
          } else if (System.getProperty("MPNS") != null || debugForceMpns) {
            Class.forName("com.samsung.mpns.PushReceiver");
            AppContext.pushEnabled = true;
            AppContext.sppPush = false;
            Log.debug("MPNS PushEnabled=" + AppContext.pushEnabled);
          }
        }

      } catch (ClassNotFoundException exp) {
        Log.debug("MPNS daemon missing - disabled ");
      }
      // The context is created through the subclass hook, so the subclass's overrides run during
      // this constructor.
      if (usesContext()) {
        context = createContext();
        AppContext.displayHandler.setContext(context);
      }
      properties = new PropertyStore("MainProperties", (short)0);
      int rlevel = properties.getLogLevel();
      Log.remoteLevel = rlevel;
      // The level read from the store is handed to Log, and whatever level Log then reports is
      // written back and flushed.
      rlevel = Log.getRemoteDebugLevel();
      properties.save(rlevel);
      properties.flush();
    } catch (Throwable e) {
      // rethrow never returns; the throw only satisfies the compiler, and any throwable, checked
      // or not, leaves the constructor unwrapped.
      throw rethrow(e);
    }
  }

  // Rethrows the given throwable unchanged, without wrapping it.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to a type variable is erased and never checked, so the original throwable is thrown
    // as is, with no throws clause needed.
    throw (T) thrown;
  }

  public final PropertyStore getProperties () {
    return properties;
  }

  // Gates the keep-alive that asks for no acknowledgement (KeepAliveLogic); a MIDlet keeps its
  // session alive while it runs.
  public boolean isKeepAliveEnabled() {
    return true;
  }

  // In the foreground while not paused and the current screen is shown (updateIdleState).
  public final boolean isInForeground() {
    return !AppContext.paused && updateIdleState();
  }

  public final void showScreen() {
    // One canvas is created lazily and reused on every later call.
    if (screen == null) {
      screen = new AppCanvas();
    }
    AppContext.displayHandler.setScreen(screen);
  }

  public final void destroyApp(boolean possibleException) throws MIDletStateChangeException {
    // A conditional destroy request is refused while destruction is blocked; an unconditional one
    // always proceeds.
    if (!possibleException && AppContext.destroyBlocked) {
      throw new MIDletStateChangeException();
    }
    // paused is cleared so that isInForeground reports false only through visibility during
    // shutdown.
    if (AppContext.started) {
      // Only shutdown resources if we have actually started..
      AppContext.paused = false;
      shutdownResources();
    }
  }

  public final void pauseApp () {
    Log.debug("BaseMidlet.pauseApp setting Context.paused = true");
    // The flag set here is what makes the next startApp take the resume branch.
    AppContext.paused = true;
    NotificationManager.dispatchNotification(
        new MessageEntry(43, this, null));
  }

  public final void startApp () throws MIDletStateChangeException {
    Log.debug("entered BaseMidlet.startApp");
    // The paused flag tells the first start, where it is still false, apart from a return from
    // pause.
    if (!AppContext.paused) {
      this.checkPermission("javax.microedition.io.Connector.file.write");
      this.checkPermission("javax.microedition.io.Connector.file.read");
      // Do one-time startup
      LayerManager.setScreenHandler(this);
      LayerManager.setDisplayHandler(AppContext.displayHandler);
      AppContext.timer.start();
      // spawn a thread to do initialization
      new Thread("BaseMidlet.initActionThread") {
        // Initialization runs off the system thread so that startApp returns at once; the
        // subclass's initialize runs before its afterInit.
        public void run() {
          try {
            initialize();
            afterInit();
            LayerManager.refreshScreen();
          } catch (Exception e) {
            Log.error("Exception in initActionThread: ", e);
          } finally {
            // Set even after a failure, so that destroyApp and exitApp still shut resources down.
            AppContext.started = true;
          }
        }
      }.start();
    } else {
      // Do repeat startup (from pause state)
      Log.debug("BaseMidlet.startApp setting Context.paused = false");
      AppContext.paused = false;
      NotificationManager.dispatchNotification(
          new MessageEntry(44, this, null));
      AppContext.displayHandler.resume();
    }
  }

  public final void exitApp() {
    try {
      AppContext.exiting = true;
      // Any throwable from shutdown is swallowed so that notifyDestroyed is always reached.
      if (AppContext.started) {
        shutdownResources();
      }
    } catch (Throwable thr) {
      Log.debug("Abnormal exit - throwable seen!");
    }
    Log.debug("Application over!");
    AppContext.started = false;
    this.notifyDestroyed();
  }

  private void shutdownResources() {
    // Set before shutdownApp so the rest of the app can see the exit in progress while it releases
    // resources.
    AppContext.exiting = true;
    NotificationManager.dispatchNotification(
        new MessageEntry(46, this, null));
    // The subclass stops its own services first; the store, databases, log and timer are closed
    // only after that.
    shutdownApp();
    // close database
    properties.close();
    AppContext.displayHandler.setContext(null);

    Log.debug("Forcing Acme databases closed.");
    DatabaseManager.closeDatabases();
    Log.reset();
    BaseTimer.terminate();
    // wait until at least five seconds have passed since the start time
    while (System.currentTimeMillis() - AppContext.startTime < 5000L) {
      try {
        Thread.sleep(500);
      } catch (InterruptedException iex) {
        Log.error(iex);
      }
    }
    AppContext.started = false;
  }

  public abstract boolean usesContext();

  public abstract Context createContext();

  public void initialize() {
  }

  public abstract void shutdownApp();

  public final void setPlatformUrl(String url) {
    // A null URL is stored as empty, so the length check in launchPlatformUrl never dereferences
    // null.
    if (url == null) {
      url = "";
    }
    platformUrl = url;
  }

  public final void exitToPlatform() {
    launchPlatformUrl(false);
  }


  public final void launchPlatformUrl(boolean doExit) {
    if (platformUrl.length() > 0) {
      boolean succesful = false;
      try {
        succesful = platformRequest(platformUrl);
        // Exits when the platform accepted the request, or when doExit forces it; a
        // ConnectionNotFoundException leaves the app running.
        if (succesful || doExit) {
          exitApp();
        }
      } catch (ConnectionNotFoundException e) {
        // no action
      }
    }
  }

  public void refresh () {
  }

  public abstract SubApp createService (int reqServiceId);

  public abstract void afterInit();

  public final boolean updateIdleState() {
	boolean isVisible = false;
    try {
      // Visibility is whether the display's current screen is shown; any exception leaves it
      // false.
      Display disp = Display.getDisplay(this);
      Displayable current = null;
      if (disp != null) {
        current = disp.getCurrent();
      }
      if (current != null) {
        isVisible = current.isShown();
      }
      // On the first hidden check, the time is recorded and a 30-second repeating recheck is
      // scheduled, then message 42 is sent; further hidden checks change nothing.
      if (!isVisible && idleStart == 0L) {
        idleStart = System.currentTimeMillis();
        if (idleTask == null) {
          idleTask = new Runnable() {
            public void run() {
              updateIdleState();
            }
          };
        }
        // The task calls this same method, so the app polls every 30 s while hidden and stops once
        // it becomes visible again.
        AppContext.timer.schedule(idleTask, 30000L, 30000L);
        NotificationManager.dispatchNotification(new MessageEntry(42, this, null));
      } else if (isVisible && idleStart != 0) {
        // Becoming visible again clears the idle time, cancels the recheck and sends message 41.
        idleStart = 0L;
        if (idleTask != null) {
          AppContext.timer.cancel(idleTask);
          idleTask = null;
        }
        NotificationManager.dispatchNotification(new MessageEntry(41, this, null));
      }
    } catch (Exception e2) {
    }
    return isVisible;
  }

  public final int toSubAppId(int serviceId) {
    // Inverse of toServiceId: for example 121 gives 10005 here and 10005 gives 121 back; unknown
    // ids are logged and give -1.
    switch (serviceId) {
    case 2:
      return 10001;
    case 120:
      return 10003;
    case 121:
      return 10005;
    case 125:
      return 10007;
    case 126:
      return 10009;
    case 500:
      return 10002;
    case 501:
      return 10004;
    case 502:
      return 10006;
    case 505:
      return 10008;
    case 520:
      return 10010;
    default:
      Log.debug("Unknown service Id: " + serviceId);
      return -1;
    }
  }

  public final int toServiceId(int subAppId) {
    switch (subAppId) {
    case 10001:
      return 2;
    case 10002:
      return 500;
    case 10003:
      return 120;
    case 10004:
      return 501;
    case 10005:
      return 121;
    case 10006:
      return 502;
    case 10007:
      return 125;
    case 10008:
      return 505;
    case 10009:
      return 126;
    case 10010:
        return 520;
    default:
      Log.debug("Unknown sub app Id: " + subAppId);
      return -1;
    }
  }
}
