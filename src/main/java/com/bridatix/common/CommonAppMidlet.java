/*
 * Adds a message service, a sub-app id and settings to the base MIDlet, and builds its splash
 * context from the subclass's id and image path. On initialize it compares the stored app version
 * with the descriptor's MIDlet-Version and clears the property store when the new one is higher.
 * Shutdown stops the message service, closes the screen through the overridable disposeScreen and
 * pauses the sub-app's main screen. refresh prepares a white full-display background, disposes the
 * sub-app's wrapper and shows the canvas again.
 */
package com.bridatix.common;

import com.bridatix.publics.BaseMidlet;

import javax.microedition.lcdui.TextField;

import unnamed.AppContext;
import unnamed.ByteUtil;
import unnamed.BackgroundImagePanel;
import unnamed.Context;
import unnamed.DsProvider;
import unnamed.Log;
import unnamed.MemoryScreen;
import unnamed.MessageService;
import unnamed.Screen;
import unnamed.Registry;
import unnamed.ScreenSlot;
import unnamed.ScreenWrapper;
import unnamed.Settings;
import unnamed.Size;
import unnamed.StringUtil;

public abstract class CommonAppMidlet extends BaseMidlet {
  public MessageService app;
  /**
   * Stays -1 until a subclass assigns its sub-app id; the slot and wrapper lookups below use it.
   */
  public int subAppId = -1;
  public Settings preferences = null;

  public CommonAppMidlet () {
    // The lookup is guarded so that a failure while logging the version cannot stop construction.
    try {
      String version = AppContext.midlet.getAppProperty("MIDlet-Version");
      Log.debug("Acme app version[" + version + "], sku[" + getSku() + "]");
    } catch (Exception e) {
      // ignore
    }
    new TextField("", "", 16, 0);
    // getProperties returns the store that BaseMidlet's constructor has already opened before this
    // line runs.
    preferences = new Settings(getProperties());
  }

  public static final String getSku() {
    // Joins category, revision and locale suffix with dashes, for example "x", "2" and "s" give
    // "x-2-s"; StringBuffer writes an absent property as "null".
    StringBuffer buff = new StringBuffer();
    buff.append(AppContext.midlet.getAppProperty("umx-product-category")).append('-');
    buff.append(AppContext.midlet.getAppProperty("umx-product-revision")).append('-');
    buff.append(DsProvider.getInstance().getSuffix());
    return buff.toString();
  }

  public final Context createContext() {
    return new BackgroundImagePanel(getSubAppId(), getSplashPath());
  }

  public abstract int getSubAppId ();

  public abstract String getSplashPath ();

  public final boolean usesContext() {
    return true;
  }

  public final void shutdownApp() {
    if (app != null) {
      app.stop();
    }
    disposeScreen();
    ScreenSlot main = Registry.getSlot(subAppId);
    // A missing slot is tolerated here, and the screen is paused whenever one exists.
    Screen screen = (main == null) ? null : main.getScreen();
    if (screen != null) {
      // Only a screen that is neither shown nor loading has its status cleared and is disabled
      // before the pause.
      if (!screen.isVisible() && !screen.isLoading()) {
        screen.setStatus("");
        screen.setEnabled(false);
      }
      screen.pause();
    }
  }

  public void disposeScreen() {
    ScreenSlot mainSlot = Registry.getSlot(subAppId);
    Screen screen = mainSlot.getScreen();
    if (screen != null) {
      screen.close();
    }
  }

  public void initialize() {
    String oldVersion = AppContext.midlet.getProperties().getStoredVersion();
    String newVersion = AppContext.midlet.getAppProperty("MIDlet-Version");
    // With no stored version oldV is a single zero, so the parts are compared only when the new
    // version also has one part: "2" against none clears the store, while "1.3.0" leaves it alone.
    int[] oldV = new int[1];
    if (StringUtil.isNotEmpty(oldVersion)) {
      oldV = ByteUtil.splitToInts(oldVersion, '.', 0);
    }
    // Example: stored 1.2.3 and new 1.3.0 first differ in the second part, where new is higher, so
    // the store is cleared. Stored 1.4.0 or 1.3.0 ends the loop without clearing.
    int[] newV = ByteUtil.splitToInts(newVersion, '.', 0);
    boolean needToClearStore = false;
    // Versions with different part counts are never compared, and the store is kept.
    if (newV.length == oldV.length) {
      for (int i = 0; i < newV.length; i++) {
        if (newV[i] > oldV[i]) {
          needToClearStore = true;
          break;
        } else if (newV[i] < oldV[i]) {
          break;
        } else if (newV[i] == oldV[i]) {
          if (i == newV.length - 1) {
            needToClearStore = false;
          }
        }
      }
    }
    if (needToClearStore) {
      AppContext.midlet.getProperties().clearStore();
    }
  }

  public final void refresh() {
    // A white background the size of the display is built and released before the wrapper is
    // disposed and the canvas is shown again.
    MemoryScreen bg = new MemoryScreen();
    Size size = AppContext.displayHandler.getSize();
    bg.setBounds(0, 0, size.width, size.height);
    bg.setBackgroundColor(0xFFFFFF);
    bg.displayMode = -1;
    bg.release();

    releaseSubApp();
    showScreen();
  }

  public final void releaseSubApp() {
    ScreenWrapper wrapper = Registry.getWrapper(subAppId);
    // When no wrapper is registered for the sub-app, nothing is released.
    if (wrapper != null) {
      ScreenWrapper.dispose(wrapper);
    }
  }
}
