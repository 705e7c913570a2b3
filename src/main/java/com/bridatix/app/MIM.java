/*
 * Sets up the messaging MIDlet as sub-app 10005. The constructor installs platform hooks and a
 * renderer. When the descriptor gives an SMS port and push was detected, it also wires a push
 * handler and a message service. After the base class's startup, initialize registers the screen
 * and component factory, starts the singleton MsnService and sets an HTTP message transport. Only
 * then does it open the sign-in slot, 10000. afterInit starts the message service, and sendSms
 * forwards through the push handler; both do nothing when push was not wired.
 */
package com.bridatix.app;

import com.bridatix.common.CommonAppMidlet;

import unnamed.Bootstrap;
import unnamed.ComponentFactory;
import unnamed.Renderer;
import unnamed.AppContext;
import unnamed.FontUtil;
import unnamed.MessageService;
import unnamed.MessageTransport;
import unnamed.MsnService;
import unnamed.PlatformInit;
import unnamed.PushAlertHandler;
import unnamed.PushHandler;
import unnamed.Screen;
import unnamed.Registry;
import unnamed.ScreenSlot;
import unnamed.ServiceCodes;
import unnamed.SessionHandler;
import unnamed.StatusTextProvider;
import unnamed.StringUtil;
import unnamed.Storage;
import unnamed.SubApp;
import unnamed.SubAppFactory;
import unnamed.HttpTransport;
import unnamed.TransportFactory;

public final class MIM extends CommonAppMidlet {
  public MIM () {
    Bootstrap.install(new PlatformInit());
    subAppId = 10005;
    FontUtil.setRenderer(new Renderer());
    String smsPort = getAppProperty(SMS_PORT);
    getAppProperty(MPNS_SPP_APP_GUID);
    // BaseMidlet's constructor runs first and sets pushEnabled, so this branch needs both a
    // non-empty port and a detected push receiver; otherwise app and sender stay null.
    if (StringUtil.isNotEmpty(smsPort) && AppContext.pushEnabled) {
      PushHandler pushHandler = new PushHandler();
      sender = pushHandler;
      pushHandler.alertHandler = new PushAlertHandler();
      Storage subscriptionDAO = new Storage();
      pushHandler.pushListener = subscriptionDAO;
      // The same handler acts as sender for sendSms, with the Storage object as its listener and
      // the common properties as its filter.
      pushHandler.pushFilter = TransportFactory.getCommonProperties();
      app = new MessageService(smsPort);
      // The service keeps this MIDlet as its owner; afterInit starts it later, not here.
      app.midlet = this;
    }
  }

  public final SubApp createService (int serviceId) {
    SubAppFactory subApp = new SubAppFactory();
    subApp.setServiceId(ServiceCodes.SERVICE_TYPE_MSN);
    return subApp;
  }
  
  private static final String SMS_PORT = "umx-sms-port";
  
  private static final String MPNS_SPP_APP_GUID = "YOUR-PUSH-APP-ID";

  public final void initialize() {
    super.initialize();
    AppContext.screens.addElement(10005);
    Registry.setComponentFactory(new ComponentFactory());
    
    MsnService.ensureInstance();
    // The notifier is attached before start so it is already in place when the service begins
    // running.
    MsnService.getInstance().notifier = new StatusTextProvider();
    MsnService.getInstance().start();

    MessageTransport.setTransport(new HttpTransport());
    SessionHandler.getInstance();
    // The first screen opens last: the sign-in screen needs the service and the transport.
    ScreenSlot mainSlot = Registry.getSlot(10000);
    mainSlot.open();
  }

  public final int getSubAppId() {
    return 0;
  }

  public final String getSplashPath() {
    return "/msn_splash.png";
  }
  
  public final void afterInit() {
    if (app != null) {
      app.start();
    }
  }

  public final void sendSms (String mobileNumber, boolean postLogin) {
    if (sender != null) {
      // Does nothing when push was not wired in the constructor.
      sender.handlePush(mobileNumber, -1, postLogin);
    }
  }

  public final void disposeScreen() {
    // Overrides the base class to close the sign-in screen in slot 10000 rather than the sub-app
    // slot; shutdownApp calls this.
    ScreenSlot slot = Registry.getSlot(10000);
    Screen screen = slot.getScreen();
    if (screen != null) {
      screen.close();
    }
  }
}
