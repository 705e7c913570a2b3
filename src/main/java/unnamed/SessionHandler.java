package unnamed;

import com.bridatix.common.CommonAppMidlet;

import java.util.Hashtable;
import java.util.TimeZone;

import javax.microedition.midlet.MIDlet;

public final class SessionHandler implements NotificationListener {
    private static SessionHandler instance = null;
    private static long m_sessionId = 0;
    private static byte[] m_sessionKey = null;
    private static byte[] m_nextSessionKey = null;
    private static final char[] m_errorKey = new char[] {'e', 'e', 61};
    private static final char[] m_certificateKey = new char[] {'c', 's', 61};
    private static final char[] m_certLengthKey = new char[] {'s', 's', 61};
    private static int m_pendingServices;
    private static int m_requiredServices;
    private static boolean m_loginInProgress;
    private static Runnable m_loginWaitTask;
    private static SessionCallbacks m_callbacks;
    private static UpgradeChecker m_upgradeChecker;
    private static boolean s_connected;
    private static boolean s_brokenPipe;

    static {
        new Object();
        m_pendingServices = 0;
        m_requiredServices = 0;
        m_loginInProgress = false;
        m_upgradeChecker = null;
        s_connected = false;
        s_brokenPipe = false;
        HttpUtil.initialize(buildSku(false), TransportFactory.getCommonProperties().getUserId());
    }

    private boolean initialized = false;

    private SessionHandler() {
    }

    private void initialize() {
        if (!initialized) {
            ServiceTimers.register(SessionHandler.getServiceId());
            NotificationManager.addListener(this, 3, null);
            NotificationManager.addListener(this, 1, null);
            initialized = true;
        }
    }

    public static final SessionHandler getInstance() {
        if (instance == null) {
            SessionHandler.instance = new SessionHandler();
            SessionHandler.instance.initialize();
        }
        return SessionHandler.instance;
    }

    private static void resetState() {
        SessionHandler.s_connected = false;
        SessionHandler.s_brokenPipe = false;
        SessionHandler.m_sessionKey = null;
        m_nextSessionKey = null;
        TransportFactory.getCommonProperties().setSavedSessionKey(SessionHandler.m_nextSessionKey);
    }

    public static final boolean isConnected() {
        return s_connected;
    }

    public static final boolean isSecondaryFlag() {
        return s_brokenPipe;
    }

    public static final void setSecondaryFlag(boolean secondaryFlag) {
        s_brokenPipe = secondaryFlag;
    }

    public static final boolean isServiceUp() {
        return ServiceTimers.isState7(SessionHandler.getServiceId());
    }

    public static final boolean isServiceActive() {
        return ServiceTimers.isState13Or14(SessionHandler.getServiceId());
    }

    public static final boolean isServiceQueued() {
        return ServiceTimers.isState9Or10(SessionHandler.getServiceId());
    }

    public static final boolean isServiceSuspended() {
        return ServiceTimers.isState2Or5(SessionHandler.getServiceId());
    }

    public static final boolean isServiceBound() {
        return ServiceTimers.isIdle(SessionHandler.getServiceId());
    }

    public static final byte[] getSessionKey() {
        return SessionHandler.m_sessionKey;
    }

    public static final boolean isLoginInProgress() {
        return m_loginInProgress;
    }

    public static final void startSecureSession(boolean waitForResponse) {
        SessionHandler.startSecureSession(waitForResponse, false, null, false);
    }

    private static final void startSecureSession(
            final boolean waitForResponse,
            final boolean doProvision,
            final Screen callback,
            boolean skipFmx) {
        String upgradeChecked = ((MIDlet) AppContext.midlet).getAppProperty("umx-do-upgrade-seq");
        if (!Constants.TRUE_STRING.equals(upgradeChecked)) {
            if (m_upgradeChecker == null) {
                m_upgradeChecker = new UpgradeChecker();
                m_upgradeChecker.settings = TransportFactory.getCommonProperties();
                m_upgradeChecker.productInfo = SessionHandler.getInstance();
                m_upgradeChecker.listener = ((MainSlotController) m_callbacks).listener;
            }
            boolean checked = m_upgradeChecker.checkForUpgrade(false);
            Log.debug("checkForUpgrade = " + checked);
            if (checked) {
                return;
            }
        }

        Log.log("About to send secure session request.", 21);

        synchronized (SessionHandler.class) {
            if (SessionHandler.m_loginInProgress) {
                return;
            }
            SessionHandler.m_loginInProgress = true;
        }

        SessionHandler.startWaitingLogin(waitForResponse, callback, skipFmx);

        new Thread("SessionHandler.securityServiceLogin(boolean, boolean, BaseApp, boolean)") {
            private final boolean useUpgradeChecker = doProvision;

            public final void run() {
                try {
                    runLogin();
                }
                catch (SecurityException e) {
                    SessionHandler.finishLogin(null, false, false);
                }
                catch (Exception e) {
                    SessionHandler.finishLogin(null, false, false);
                }
            }

            private void runLogin() {
                String upgradeCheckFlag = ((MIDlet) AppContext.midlet).getAppProperty("umx-do-upgrade-seq");

                if (Constants.TRUE_STRING.equals(upgradeCheckFlag)) {
                    if (SessionHandler.getUpgradeChecker() == null) {
                        SessionHandler.setUpgradeChecker(new UpgradeChecker());
                        SessionHandler.getUpgradeChecker().settings = TransportFactory.getCommonProperties();
                        SessionHandler.getUpgradeChecker().productInfo =
                                SessionHandler.getInstance();
                        SessionHandler.getUpgradeChecker().listener =
                                ((MainSlotController) SessionHandler.getCallbacks()).listener;
                    }
                    boolean upgradeResult = SessionHandler.getUpgradeChecker().checkForUpgrade(false);
                    Log.debug("checkForUpgrade = " + upgradeResult);
                    if (upgradeResult) {
                        return;
                    }
                }

                String dqUrl = TransportFactory.getCommonProperties().getUserId();
                if (StringUtil.isNotEmpty(dqUrl) && !useUpgradeChecker) {
                    if (!DsProvider.getInstance().isSimCheckSkipped()) {
                        String savedMdn = TransportFactory.getCommonProperties().getProvisionedMdn();
                        String savedImsi = TransportFactory.getCommonProperties().getProvisionedImsi();
                        String currentMdn = DsProvider.getInstance().getMdn();
                        String currentImsi = DsProvider.getInstance().getImsi();
                        if (currentMdn == null) {
                            currentMdn = "";
                        }
                        if (currentImsi == null) {
                            currentImsi = "";
                        }
                        if (savedMdn == null || !savedMdn.equals(currentMdn)
                                || savedImsi == null || !savedImsi.equals(currentImsi)) {
                            dqUrl = null;
                            Log.debug("detected SIM change: " + "provisionedMdn = "
                                    + savedMdn + ", MDN = " + currentMdn
                                    + ", provisionedImsi = " + savedImsi + ", Imsi = "
                                    + currentImsi);
                            TransportFactory.getCommonProperties().clearIdentity();
                            SessionHandler.resetSessionState();
                        }
                    }
                }

                if (StringUtil.isEmpty(dqUrl) || useUpgradeChecker) {
                    Log.debug("provisioning client");
                    int provisionServiceId = -1;
                    String flowPath = null;
                    String stateData = null;
                    int flagValue = SessionHandler.getPendingServices();
                    int[] serviceIds = SessionHandler.flagToServiceIds(flagValue);
                    if (serviceIds != null) {
                        for (int idx = 0; idx < serviceIds.length; idx++) {
                            int svcId = serviceIds[idx];
                            if (svcId != -1) {
                                Service svc = TransportFactory.createProperties(svcId);
                                if (svc != null) {
                                    provisionServiceId = svcId;
                                    flowPath = svc.state.getFlowPath();
                                    stateData = svc.state.getStateData();
                                    break;
                                }
                            }
                        }
                    }
                    ProvisionClient provClient = TransportFactory.createDq();
                    dqUrl = provClient.provision(
                            TransportFactory.getCommonProperties().getUserId(),
                            TransportFactory.getCommonProperties().getServerHost(),
                            provisionServiceId, flowPath, stateData);
                    if (dqUrl != null) {
                        if (!StringUtil.isEmpty(dqUrl)) {
                            SessionHandler.finishLogin(dqUrl, false, false);
                        } else {
                            SessionHandler.finishLogin(StringResources.getString(1088), false, false);
                        }
                        TransportFactory.getCommonProperties().clearIdentity();
                        return;
                    }
                }

                Log.log("------------securityServiceLogin()", 21);
                MessageTransport.getTransport().reset();
                MessageTransport.clearHosts();
                SessionHandler.setNextSessionKey((byte[]) null);
                if (AppContext.useSessionKeys) {
                    SessionHandler.setSessionKey(TransportFactory.getCommonProperties()
                            .getSavedSessionKey());
                    TransportFactory.getCommonProperties().setSavedSessionKey((byte[]) null);
                } else {
                    SessionHandler.setSessionKey((byte[]) null);
                }
                boolean sendHelloRequest = false;
                MessageTransport.connect();
                SessionHandler.setConnected(false);
                SessionHandler.setSecondaryFlagValue(false);

                if (!ByteUtil.isEmpty(SessionHandler.getCurrentSessionKey())
                        && AppContext.loginMode != 1) {
                    SessionHandler.setConnected(true);
                    UmxSettings settings = TransportFactory.getCommonProperties();
                    String primaryHost = settings.getPrimaryHost();
                    String primaryPort = settings.getPrimaryPort();
                    String backupHost = settings.getBackupHost();
                    String backupPort = settings.getBackupPort();

                    MessageTransport.setPrimaryHost(primaryHost);
                    MessageTransport.setPrimaryPort(primaryPort);
                    MessageTransport.setBackupHost(backupHost);
                    MessageTransport.setBackupPort(backupPort);

                    SessionHandler.retryPendingServices();
                    sendHelloRequest = true;
                } else {
                    sendHelloRequest = SessionHandler.sendLoginRequest(
                            TransportFactory.getCommonProperties().getUserId());
                }

                if (sendHelloRequest) {
                    ServiceTimers.setState4(SessionHandler.getServiceId());
                }
            }
        }.start();
    }

    private static void startWaitingLogin(final boolean blockUi, final Screen callbackScreen, final boolean skipFmx) {
        new Thread("SessionHandler.waitingLogin(boolean, BaseApp, boolean)") {
            public final void run() {
                try {
                    waitForLogin();
                }
                catch (Exception e) {
                    SessionHandler.finishLogin(null, false, false);
                }
            }

            private void waitForLogin() {
                int waitCount = 0;
                while (AppContext.running && !AppContext.exiting
                        && SessionHandler.isLoginRunning() && (waitCount < 60)) {
                    try {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e) {
                        Log.error(e);
                    }
                    waitCount++;
                }

                if (AppContext.running && !AppContext.exiting) {
                    SessionHandler.isServiceUp();
                }
            }
        }.start();
    }

    public static final boolean hasActiveService() {
        boolean active = false;
        for (int i = 0; !active && i < (AppContext.screens.size); i++) {
            ScreenSlot slot = Registry.findSlot(AppContext.screens.elementAt(i));
            if (slot != null && slot.isActive()) {
                SessionCallbacks service = (SessionCallbacks) slot.getContent();
                Service eqProps = TransportFactory.createProperties(service.id);
                if (eqProps != null) {
                    active = eqProps.isBusy();
                }
            }
        }
        return active;
    }

    public static final void updateLoginTask(boolean timerExpired) {
        boolean hasActiveUi = false;
        for (int i = 0; i < AppContext.screens.size; i++) {
            ScreenSlot slot = Registry.findSlot(AppContext.screens.elementAt(i));
            if (slot != null && slot.isActive()) {
                SessionCallbacks service = (SessionCallbacks) slot.getContent();
                Service eqProps = TransportFactory.createProperties(service.id);
                if (!hasActiveUi && eqProps != null && (hasActiveUi = eqProps.isUiActive())) {
                    break;
                }
            }
        }

        if (!hasActiveUi && ServiceTimers.isState7(SessionHandler.getServiceId())) {
            if (timerExpired) {
                SessionHandler.m_loginWaitTask = null;
                SessionHandler.logout(false, false, false);
            } else if (SessionHandler.m_loginWaitTask == null) {
                SessionHandler.m_loginWaitTask = new SessionRetryTask();
                AppContext.timer.schedule(SessionHandler.m_loginWaitTask, 5000L);
            }
        }

        if ((hasActiveUi || !ServiceTimers.isState7(SessionHandler.getServiceId()))
                && SessionHandler.m_loginWaitTask != null) {
            AppContext.timer.cancel(SessionHandler.m_loginWaitTask);
            SessionHandler.m_loginWaitTask = null;
        }
    }

    public static final void logout(boolean fromUi, boolean forceLogout, boolean fromProtocol) {
        String logoutPayload = "";
        if (ServiceTimers.isState7(SessionHandler.getServiceId()) ||
                ServiceTimers.isState2Or5(SessionHandler.getServiceId())) {
            if (fromProtocol || fromUi
                    || (TransportFactory.getCommonProperties().getAccessRetryCount() == AppContext.statusOk)) {
                logoutPayload = "dn=false";
                ServiceTimers.setState9(SessionHandler.getServiceId());
            } else {
                logoutPayload = "dn=true";
                ServiceTimers.setState13(SessionHandler.getServiceId());
            }
        }

        boolean logoutSent = false;
        if ((SessionHandler.getSessionId() != 0)
                && !ServiceTimers.isIdle(SessionHandler.getServiceId())
                && !ServiceTimers.isState11(SessionHandler.getServiceId())) {
            MessageTransport.sendPacket(SessionHandler.getServiceId(), 2004, logoutPayload);
            logoutSent = true;
        }
        AppContext.lastLoginTime = System.currentTimeMillis();

        if (!logoutSent) {
            ServiceTimers.setIdle(SessionHandler.getServiceId());
        }

        if (!AppContext.midlet.isInForeground()
                && ServiceTimers.isIdle(SessionHandler.getServiceId())) {
            Log.debug("SessionHandler.logout calling cancelLogin");
            SessionHandler.cancelLogin(false);
        }
    }

    public static final void cancelLogin(boolean notifyUi) {
        if (notifyUi) {
            if (ServiceTimers.isState7(SessionHandler.getServiceId())) {
                m_callbacks.screen.close(Integer.MAX_VALUE);
            } else if (!ServiceTimers.isIdle(SessionHandler.getServiceId())) {
                m_callbacks.screen.showError(2, null);
            }
        }
        SessionHandler.setApplicationStateDisconnected();
        MessageTransport.getTransport().reset();
        SessionHandler.setSessionId(0);
        SessionHandler.m_loginInProgress = false;
        SessionHandler.m_sessionKey = null;
    }

    public static final void setApplicationStateDisconnected() {
        ServiceTimers.setIdle(SessionHandler.getServiceId());
        MessageTransport.clearHosts();
        Log.debug("SessionHandler.setApplicationStateDisconnected calling KeepAliveLogic.stopPolling();");
        KeepAliveLogic.stopPolling();
    }

    private static void sendServiceStates(int mask, boolean disablePush, boolean releaseResources, boolean disconnectAll) {
        if (!ServiceTimers.isState7(SessionHandler.getServiceId())) {
            ServiceTimers.setState1(SessionHandler.getServiceId());
        }

        int[] serviceIds = SessionHandler.flagToServiceIds(mask);
        if (serviceIds != null) {
            for (int idx = 0; idx < serviceIds.length; idx++) {
                int serviceId = serviceIds[idx];
                if (serviceId != -1) {
                    boolean outOfCredit = TransportFactory.getCommonProperties()
                            .getAccessRetryCount() != AppContext.statusOk;
                    int targetState = 1;
                    if (outOfCredit) {
                        targetState = 4;
                    } else if (disablePush) {
                        targetState = 3;
                    } else if (releaseResources) {
                        targetState = 2;
                    }
                    ServiceTimers.applyState(serviceId, targetState, disconnectAll);
                }
            }
        }
    }

    public static final boolean requestServices(int mask) {
        if (DsProvider.getInstance().isServiceBlocked()) {
            return false;
        }
        if (SessionHandler.m_sessionKey == null && !SessionHandler.m_loginInProgress) {
            AppContext.loginMode = 0;
            if (AppContext.loginMode == 1) {
                ServiceTimers.setTimeout(SessionHandler.getServiceId(), 15000L);
            } else {
                ServiceTimers.resetTimeout(SessionHandler.getServiceId());
            }
        }
        SessionHandler.sendServiceStates(mask, false, false, false);
        if (SessionHandler.m_sessionKey == null) {
            // no session yet: remember the services and log in first
            SessionHandler.m_pendingServices |= mask;
            SessionHandler.startSecureSession(false);
            return true;
        }
        try {
            String connectBody = SessionHandler.buildServiceConnectBody(mask);
            if (SessionHandler.isConnected()) {
                SessionHandler.m_requiredServices = mask;
            }
            SessionHandler.m_pendingServices = 0;
            if (connectBody == null) {
                return false;
            }
            MessageTransport.sendMessage(connectBody);
            return true;
        }
        catch (OutOfMemoryError e) {
            return false;
        }
        catch (VirtualMachineError e) {
            ByteUtil.showNotice(e.getMessage());
            return false;
        }
        catch (Exception e) {
            Log.error(e);
            return false;
        }
    }

    private static final void flushPendingServices() {
        int mask = SessionHandler.m_pendingServices;
        if (mask != 0) {
            SessionHandler.requestServices(mask);
        }
    }

    public static final void handleExtMessage(ExtServiceMessage extMessage) {
        switch (extMessage.commandId) {
            case 1002:
                SessionHandler.handleError(extMessage);
                return;
            case 2001:
                SessionHandler.handleSecureSessionResponse(extMessage);
                return;
            case 2003:
                SessionHandler.handleServiceConnectError(extMessage);
                return;
            case 2007:
                SessionHandler.handleLogoutMessage(extMessage);
                return;
            default:
                break;
        }
        Log.log("Unknown command ("
                + extMessage.commandId + ") in SessionHandler.handleExtMessage.",
                21);
    }

    private static final boolean resumePendingRequest(boolean shouldResume) {
        if (shouldResume && AppContext.resumable) {
            HttpTransport transport = MessageTransport.getTransport();
            if (transport != null) {
                transport.reset();
            }
            SessionHandler.m_pendingServices = SessionHandler.m_requiredServices;
            SessionHandler.m_requiredServices = 0;
            SessionHandler.sendServiceStates(SessionHandler.m_pendingServices, false, false, true);
            if (SessionHandler.sendLoginRequest(
                    TransportFactory.getCommonProperties().getUserId())) {
                ServiceTimers.setState4(SessionHandler.getServiceId());
            }
        }
        return shouldResume;
    }

    private static final void handleError(ExtServiceMessage extMessage) {
        byte[] rawData = extMessage.payload;
        short offset = extMessage.headerLength;
        int errorLength = ByteUtil.readChar(rawData, offset) + 2;
        ErrorInfo errorInfo = new ErrorInfo(rawData, offset + 2, errorLength - 2);
        boolean wasConnected = SessionHandler.isConnected() && !SessionHandler.isSecondaryFlag();
        SessionHandler.resetState();
        if (SessionHandler.resumePendingRequest(wasConnected)) {
            return;
        }
        String errorText = null;
        if (extMessage.messageType == 0) {
            if (SessionHandler.m_loginInProgress) {
                errorText = StringResources.getString(1083);
            } else {
                errorText = StringResources.getString(1046);
            }
            SessionHandler.resetState();
        } else {
            errorText = errorInfo.getText();
        }
        Log.log("Error from the Security Service: " + errorText, 21);
        if (errorInfo.clearIdentity) {
            Log.debug("SessionHandler.handleError clearing FMX info");
            TransportFactory.getCommonProperties().clearIdentity();
        }
        if (errorInfo.fatal) {
            SessionHandler.handleFatal(errorText);
        }
        if (!errorInfo.fatal && errorInfo.reconnect) {
            SessionHandler.startSecureSession(false);
        }
        if (!errorInfo.fatal && errorInfo.display) {
            m_callbacks.screen.showMessage(2, errorText);
        }
    }

    private static void handleFatal(String errorText) {
        if (ServiceTimers.isState7(SessionHandler.getServiceId())) {
            m_callbacks.screen.close(Integer.MAX_VALUE);
        } else if (!ServiceTimers.isIdle(SessionHandler.getServiceId())) {
            m_callbacks.screen.showError(2, errorText);
        }
        Log.debug("SessionHandler.handleFatal calling cancelLogin");
        SessionHandler.cancelLogin(false);
    }

    public static final void handleSecureSessionResponse(ExtServiceMessage extMessage) {
        byte[] rawData = extMessage.payload;
        short offset = extMessage.headerLength;
        int bodyLength = ByteUtil.readChar(rawData, offset);
        int dataOffset = offset + 2;
        int dataEnd = dataOffset + bodyLength;
        long echoedSessionId = ByteUtil.readLongAt(rawData, dataOffset,
                dataEnd, m_certificateKey, -1L);
        if (echoedSessionId != SessionHandler.getSessionId()) {
            SessionHandler.resetState();
            Log.log("Rcvd client session id " + echoedSessionId
                    + " does not match expected value of " + SessionHandler.getSessionId(),
                21);
            SessionHandler.finishLogin(StringResources.getString(1045), false, false);
        } else {
            boolean hadError = SessionHandler.handleSecureSessionRespError(rawData, dataOffset, bodyLength);
            if (hadError) {
                TransportFactory.getCommonProperties().setUserId("");
                TransportFactory.getCommonProperties().setServerHost("");
                SessionHandler.resetState();
            } else {
                String encryptedKey = ByteUtil.readString(extMessage.payload,
                        extMessage.headerLength + 2, "esk=");
                m_nextSessionKey = SessionHandler.decryptSessionKey(encryptedKey);
                TransportFactory.getCommonProperties().setSavedSessionKey(m_nextSessionKey);
                if (SessionHandler.m_sessionKey == null) {
                    SessionHandler.m_sessionKey = m_nextSessionKey;
                }
                if (m_nextSessionKey == null) {
                    SessionHandler.finishLogin(StringResources.getString(1045), false, false);
                    return;
                }
                TransportFactory.getCommonProperties().setChannelId(ByteUtil.readString(
                        extMessage.payload, extMessage.headerLength + 2, "ch="));
                String socketHeader = ByteUtil.readString(extMessage.payload,
                        extMessage.headerLength + 2, "sr=");
                if (socketHeader != null) {
                    MessageTransport.setConnected(socketHeader.equals(Constants.TRUE_STRING));
                }
                String serverTimestamp = ByteUtil.readString(extMessage.payload,
                        extMessage.headerLength + 2, "ts=");
                long serverTimeMillis = ByteUtil.parseTimestamp(serverTimestamp,
                        TimeZone.getTimeZone("GMT"));
                long clockOffset = serverTimeMillis - System.currentTimeMillis();
                int utcOffset = SessionHandler.roundToNearest15Minutes(clockOffset);
                TransportFactory.getCommonProperties().setUtcOffset(utcOffset);
                Log.log("utcOffset=" + utcOffset, 21);
                ServiceTimers.setState7(SessionHandler.getServiceId());
                SessionHandler.finishLogin(null, true, false);
                int pollMin = ByteUtil.readIntAt(rawData, dataOffset, dataEnd,
                        "mn=".toCharArray(), -1);
                int pollMax = ByteUtil.readIntAt(rawData, dataOffset, dataEnd,
                        "mx=".toCharArray(), -1);
                int pollStep = ByteUtil.readIntAt(rawData, dataOffset, dataEnd,
                        "ps=".toCharArray(), -1);
                int pollIdle = ByteUtil.readIntAt(rawData, dataOffset, dataEnd,
                        "ie=".toCharArray(), -1);
                int dtoValue = ByteUtil.readIntAt(rawData, dataOffset, dataEnd,
                        "dto=".toCharArray(), -1);
                KeepAliveLogic.setMinInterval(pollMin);
                KeepAliveLogic.setMaxInterval(pollMax);
                KeepAliveLogic.setIntervalStep(pollStep);
                KeepAliveLogic.setIdleLimitMinutes(pollIdle);

                if (dtoValue > 2) {
                    dtoValue -= 2;
                } else if (dtoValue == 2) {
                    dtoValue = 1;
                }
                KeepAliveLogic.setKeepAliveTimeout(dtoValue);
                KeepAliveLogic.startPolling();
                int debugLevel = 0;
                String remoteDebugFlag = ByteUtil.readStringAt(rawData, dataOffset,
                        dataEnd, "dbl=".toCharArray(), null);
                if (remoteDebugFlag != null) {
                    debugLevel = ByteUtil.readIntAt(rawData, dataOffset, dataEnd,
                            "dbl=".toCharArray(), 0);
                }
                Log.remoteLevel = debugLevel;
                AppContext.midlet.getProperties().save(debugLevel);
                AppContext.midlet.getProperties().flush();
                int protocolVersionFlag = ByteUtil.readIntAt(rawData, dataOffset,
                        dataEnd, "spv=".toCharArray(), 3);
                char listSeparator = ',';
                if ((protocolVersionFlag >= 4) || (extMessage.messageType >= 4)) {
                    AppContext.separator = '\u0003';
                    AppContext.protocolVersion = 4;
                }
                if (extMessage.messageType >= 4) {
                    listSeparator = AppContext.separator;
                }
                MessageTransport.getTransport().timeoutMillis = (2 * pollMax) * 1000;
                int billingState = ByteUtil.readIntAt(rawData, dataOffset, dataEnd,
                        "bs=".toCharArray(), AppContext.statusOk);
                if (billingState == AppContext.statusOk) {
                    int currentBillingState = TransportFactory.getCommonProperties()
                            .getAccessRetryCount();
                    if (currentBillingState != AppContext.statusOk) {
                        TransportFactory.getCommonProperties()
                                .setAccessRetryCount(AppContext.statusOk);
                        Log.log("handleSecureSessionResponse exiting from insufficient funds state",
                                21);
                    }
                } else if (billingState == AppContext.statusWarn) {
                    TransportFactory.getCommonProperties()
                            .setAccessRetryCount(AppContext.statusWarn);
                } else {
                    TransportFactory.getCommonProperties()
                            .setAccessRetryCount(AppContext.statusHold);
                }
                String unreachableServices = null;
                unreachableServices = ByteUtil.readString(extMessage.payload,
                        extMessage.headerLength + 2, "ue=");
                if (unreachableServices != null) {
                    if (unreachableServices.length() > 0) {
                        ByteUtil.splitToInts(unreachableServices, listSeparator, -1);
                    }
                }
                String serviceBlockList = null;
                int[] blockedIds = null;
                serviceBlockList = ByteUtil.readString(extMessage.payload,
                        extMessage.headerLength + 2, "se=");
                if (serviceBlockList != null) {
                    if (serviceBlockList.length() > 0) {
                        blockedIds = ByteUtil.splitToInts(serviceBlockList, listSeparator, -1);
                    }
                }
                String supportedServices = null;
                int[] allowedServiceIds = null;
                supportedServices = ByteUtil.readString(extMessage.payload,
                        extMessage.headerLength + 2, "sm=");
                if (supportedServices != null) {
                    if (supportedServices.length() > 0) {
                        allowedServiceIds = ByteUtil.splitToInts(
                                supportedServices, listSeparator, -1);
                    }
                }
                int[] combinedAllowedIds = ByteUtil.unionInts(allowedServiceIds, blockedIds);
                for (int key = 0; key < ServiceCodes.getServiceIds().length; key++) {
                    int nextKey = ServiceCodes.getServiceIds()[key];
                    Service eqProps = TransportFactory.createProperties(nextKey);
                    if (ServiceCodes.isConnectionService(nextKey)) {
                        ServiceTimers.register(nextKey);
                        if (!ByteUtil.containsInt(combinedAllowedIds, nextKey)) {
                            if (eqProps != null) {
                                eqProps.state.setStatus("");
                            }
                            ServiceTimers.setIdle(nextKey, true);
                        } else {
                            ServiceTimers.setState7(nextKey, true);
                        }
                    }
                    if (ServiceCodes.isEmailOrImService(nextKey)) {
                        ServiceTimers.register(nextKey);
                        if (!ByteUtil.containsInt(combinedAllowedIds, nextKey)) {
                            if (eqProps != null) {
                                eqProps.state.setStatus("");
                                if (TransportFactory.getCommonProperties()
                                        .getAccessRetryCount() == AppContext.statusOk) {
                                    eqProps.disable();
                                } else {
                                    ServiceTimers.setIdle(nextKey, true);
                                }
                            } else {
                                ServiceTimers.setIdle(nextKey, true);
                            }
                        } else {
                            ServiceTimers.setState7(nextKey, true);
                        }
                    }
                }
                boolean billingReady = TransportFactory.getCommonProperties().getAccessRetryCount() ==
                        AppContext.statusOk;
                if (!billingReady) {
                    Log.log("handleSecureSessionResponse billing status != OK", 21);
                }
                m_callbacks.screen.refresh();
                SessionHandler.flushPendingServices();
                TransportFactory.getCommonProperties().setDebugMode(AppContext.loginMode == 1);
                if (AppContext.loginMode == 1) {
                    TransportFactory.getCommonProperties().setRetryCount(0);
                } else {
                    TransportFactory.getCommonProperties().setMaxRetries(0);
                }
            }
        }
    }

    public static final int serviceIdToFlag(int serviceId) {
        switch (serviceId) {
            case 2: {
                return 128;
            }
            case 120: {
                return 256;
            }
            case 121: {
                return 1;
            }
            case 125: {
                return 16384;
            }
            case 126: {
                return 32768;
            }
            case 500: {
                return 1024;
            }
            case 501: {
                return 4096;
            }
            case 502: {
                return 2048;
            }
            case 505: {
                return 8192;
            }
            case 520: {
                return 2;
            }
            case 521: {
                return 512;
            }
        }
        return 0;
    }

    public static final int[] flagToServiceIds(int flags) {
        int[] serviceIds = new int[10];
        int idx = 0;
        for (idx = 0; idx < 10; idx++) {
            serviceIds[idx] = -1;
        }
        idx = 0;
        if ((flags & 1) == 1) {
            serviceIds[idx++] = 121;
        }
        if ((flags & 128) == 128) {
            serviceIds[idx++] = 2;
        }
        if ((flags & 16384) == 16384) {
            serviceIds[idx++] = 125;
        }
        if ((flags & 32768) == 32768) {
            serviceIds[idx++] = 126;
        }
        if ((flags & 256) == 256) {
            serviceIds[idx++] = 120;
        }
        if ((flags & 2) == 2) {
            serviceIds[idx++] = 520;
        }
        if ((flags & 4096) == 4096) {
            serviceIds[idx++] = 501;
        }
        if ((flags & 8192) == 8192) {
            serviceIds[idx++] = 505;
        }
        if ((flags & 2048) == 2048) {
            serviceIds[idx++] = 502;
        }
        if ((flags & 1024) == 1024) {
            serviceIds[idx++] = 500;
        }
        return serviceIds;
    }

    public static final void finishLogin(String errorMessage, boolean success, boolean silent) {
        if (!SessionHandler.m_loginInProgress) {
            return;
        }
        if (!success) {
            if (StringUtil.isEmpty(errorMessage)) {
                errorMessage = StringResources.getString(1043);
            }
            SessionHandler.handleFatal(errorMessage);
        }
        SessionHandler.m_loginInProgress = false;
    }

    private static int roundToNearest15Minutes(long timeOffsetMillis) {
        Log.log("absOff=" + timeOffsetMillis, 21);
        int intervals = (int) (timeOffsetMillis / 900000);
        long remainder = timeOffsetMillis % 900000L;
        if (remainder >= 450000L) {
            intervals++;
        }
        int roundedMillis = 900000 * intervals;
        return roundedMillis;
    }

    private static boolean handleSecureSessionRespError(byte[] rawData, int offset, int length) {
        String errorDetails = ByteUtil.readStringAt(rawData, offset, offset + length,
                m_errorKey, null);
        int failureType = ByteUtil.readIntAt(rawData, offset, offset + length,
                m_certLengthKey, 0);
        boolean requireNewCredentials = (failureType == 3) || (failureType == 4);
        String finalError = errorDetails;
        if (requireNewCredentials) {
            Log.debug("SessionHandler.handleSecureSessionRespError clearing FMX info");
            TransportFactory.getCommonProperties().clearIdentity();
        }
        if (finalError != null) {
            finalError = finalError.trim();
            if (finalError.length() == 0) {
                finalError = StringResources.getString(1043);
            }
            SessionHandler.handleFatal(finalError);
            Log.log(finalError, 21);
        }
        boolean hasError = finalError != null;
        return hasError;
    }

    public static final void handleLogoutMessage(ExtServiceMessage extMessage) {
        SessionHandler.logout(false, false, false);
    }

    private static void handleServiceConnectError(ExtServiceMessage extMessage) {
        String serviceError = ByteUtil.readString(extMessage.payload,
                extMessage.headerLength + 2, "ee=");
        Log.log("Service connect message must have generated an error: "
                        + serviceError,
                21);
    }

    public static final String buildServiceConnectBody(int serviceMask) {
        String serviceBody = SessionHandler.formServiceConnectBody(serviceMask);
        if ((serviceBody != null) && (SessionHandler.m_sessionKey != null)) {
            byte[] encryptedBody = CryptoUtil.encryptString(serviceBody,
                    SessionHandler.m_sessionKey, null, null);
            String encodedBody = CryptoUtil.toText(encryptedBody);
            String requestParams = "";
            if (MessageTransport.getSessionId() == 0) {
                long timestamp = System.currentTimeMillis();
                setSessionId(timestamp);
                requestParams = "es=" + Constants.TRUE_STRING +
                        '\u0001' +
                        "cs=" +
                        timestamp +
                        '\u0001' +
                        "ver" + "=" + ((MIDlet) AppContext.midlet).getAppProperty("MIDlet-Version") +
                        '\u0001' +
                        "rid=" +
                        ((MIDlet) AppContext.midlet).getAppProperty("umx-carrier_route_id") +
                        '\u0001' +
                        "sku" +
                        "=" +
                        SessionHandler.buildSku(false) +
                        '\u0001';
                String alternateBrand = ((MIDlet) AppContext.midlet).getAppProperty("umx-brand");
                if (alternateBrand != null) {
                    requestParams += "brand=" + alternateBrand +
                            '\u0001';
                }
            }
            return "u=" +
                    TransportFactory.getCommonProperties().getUserId() +
                    '\u0001' +
                    requestParams +
                    "eb=" +
                    encodedBody;
        }
        return null;
    }

    private static String formServiceConnectBody(int serviceMask) {
        StringBuffer bodyBuffer = new StringBuffer();
        bodyBuffer.append("sku=");
        bodyBuffer.append(SessionHandler.buildSku(true));
        bodyBuffer.append('\u0001');
        bodyBuffer.append("ver=");
        bodyBuffer.append(((MIDlet) AppContext.midlet).getAppProperty("MIDlet-Version"));
        bodyBuffer.append('\u0001');
        bodyBuffer.append("il=");
        bodyBuffer.append(TransportFactory.getCommonProperties().getLanguage());
        bodyBuffer.append('\u0001');
        bodyBuffer.append("ic=");
        bodyBuffer.append(TransportFactory.getCommonProperties().getCountry());
        bodyBuffer.append('\u0001');
        bodyBuffer.append("c=");
        bodyBuffer.append(TransportFactory.getCommonProperties().getChannelId());
        bodyBuffer.append('\u0001');
        bodyBuffer.append("devoem=");
        bodyBuffer.append(DsProvider.getInstance().getOem());
        bodyBuffer.append('\u0001');
        bodyBuffer.append("devman=");
        bodyBuffer.append(DsProvider.getInstance().getManufacturer());
        bodyBuffer.append('\u0001');
        bodyBuffer.append("dev=");
        bodyBuffer.append(DsProvider.getInstance().getDeviceModel());
        bodyBuffer.append('\u0001');
        bodyBuffer.append("devhw=");
        bodyBuffer.append(DsProvider.getInstance().getHardwareVersion());
        bodyBuffer.append('\u0001');
        bodyBuffer.append("devfw=");
        bodyBuffer.append(DsProvider.getInstance().getFirmwareVersion());
        bodyBuffer.append('\u0001');
        bodyBuffer.append("devid=");
        bodyBuffer.append(String.valueOf(DsProvider.getInstance().getDeviceIdType()))
                .append(":").append(DsProvider.getInstance().getDeviceIdValue());
        bodyBuffer.append('\u0001');
        bodyBuffer.append("plat=");
        bodyBuffer.append(((MIDlet) AppContext.midlet).getAppProperty("umx-platform"));
        bodyBuffer.append('\u0001');
        bodyBuffer.append("crid=");
        bodyBuffer.append(((MIDlet) AppContext.midlet).getAppProperty("umx-carrier_route_id"));
        String mcc = DsProvider.getInstance().getMcc();
        if (StringUtil.isNotEmpty(mcc)) {
            bodyBuffer.append('\u0001');
            bodyBuffer.append("mcc=");
            bodyBuffer.append(mcc);
        }
        String mnc = DsProvider.getInstance().getMnc();
        if (StringUtil.isNotEmpty(mnc)) {
            bodyBuffer.append('\u0001');
            bodyBuffer.append("mnc=");
            bodyBuffer.append(mnc);
        }
        int[] serviceIds = SessionHandler.flagToServiceIds(serviceMask);
        boolean needAccessFallback = false;
        boolean hasServices = false;
        if (serviceIds != null) {
            for (int idx = 0; idx < serviceIds.length; idx++) {
                int serviceId = serviceIds[idx];
                if (serviceId != -1) {
                    Service eqProps = TransportFactory.createProperties(serviceId);
                    if (eqProps != null) {
                        boolean send = true;
                        int billingStatus = TransportFactory.getCommonProperties()
                                .getAccessRetryCount();
                        boolean billingOk = billingStatus == AppContext.statusOk;
                        if (!billingOk) {
                            if (ServiceTimers.isState1(serviceId)) {
                                needAccessFallback = true;
                                ServiceTimers.setState3(serviceId);
                            } else if (ServiceTimers.isState2(serviceId)) {
                                ServiceTimers.setState3(serviceId);
                            }
                        }
                        if (ServiceTimers.isState3(serviceId)
                                && !ServiceTimers.isState7(serviceId, true)) {
                            ServiceTimers.setIdle(serviceId);
                            send = false;
                        }
                        if (send && eqProps.appendConnectParams(bodyBuffer)) {
                            hasServices = true;
                        }
                    }
                }
            }
        }
        if (needAccessFallback) {
            TransportFactory.getCommonProperties().getAccessRetryCount();
        }
        String rawServiceBody = bodyBuffer.toString();
        boolean maskSensitive = false;
        int bodyLength = bodyBuffer.length();
        // mask every "p=" value with '*' so the logged copy carries no password
        for (int idx = 0; idx < (bodyLength - 2); idx++) {
            if (maskSensitive) {
                if ((bodyBuffer.charAt(idx) == '\u0002') || (bodyBuffer.charAt(idx) == '\u0001')) {
                    maskSensitive = false;
                } else {
                    bodyBuffer.setCharAt(idx, '*');
                }
            }
            if (!(!(maskSensitive) && ((bodyBuffer.charAt(idx) == '\u0002') || (bodyBuffer.charAt(idx) ==
                    '\u0001')) && (bodyBuffer.charAt(idx + 1) == 'p') && (bodyBuffer.charAt(idx + 2) == '='))) {
                continue;
            }
            idx += 2;
            maskSensitive = true;
        }
        Log.log("---@###########$$$$$$sessionhandler,formServiceConnectBody=" +
                bodyBuffer.toString(), 21);
        if (!hasServices) {
            return null;
        }
        return rawServiceBody;
    }

    private static byte[] decryptSessionKey(String encryptedData) {
        byte[] encryptedBytes = CryptoUtil.toBytes(encryptedData);
        String hostIdentifier = TransportFactory.getCommonProperties().getServerHost() +
                TransportFactory.getCommonProperties().getUserId();
        byte[] keyMaterial = CryptoUtil.digest(hostIdentifier.getBytes());
        // 24-byte key built from the first 8 digest bytes repeated three times
        byte[] tripleDesKey = new byte[24];
        System.arraycopy(keyMaterial, 0, tripleDesKey, 0, 8);
        System.arraycopy(keyMaterial, 0, tripleDesKey, 8, 8);
        System.arraycopy(keyMaterial, 0, tripleDesKey, 16, 8);
        byte[] decryptedKey = null;
        try {
            decryptedKey = CryptoUtil.decrypt(encryptedBytes, 0,
                    tripleDesKey, null, -1);
        }
        catch (Exception e) {
            TransportFactory.getCommonProperties().clearIdentity();
            Log.error("cleared FMX info exception = ", e);
        }
        return decryptedKey;
    }

    public static final String buildSku(boolean logSku) {
        StringBuffer skuBuffer = new StringBuffer();
        skuBuffer.append(((MIDlet) AppContext.midlet).getAppProperty("umx-product-category"))
                .append('-');
        String channelId = ((MIDlet) AppContext.midlet).getAppProperty("umx-channel-id");
        if ((channelId == null) || (channelId.length() <= 0)) {
            channelId = TransportFactory.getCommonProperties().getChannelId();
        }
        skuBuffer.append(channelId);
        skuBuffer.append("-J-").append(DsProvider.getInstance().getDeviceModel());
        if (logSku) {
            Log.log("sku=" + skuBuffer.toString(), 21);
        }
        return skuBuffer.toString();
    }

    public static final long getSessionId() {
        return m_sessionId;
    }

    public static final void setSessionId(long sessionId) {
        SessionHandler.m_sessionId = sessionId;
    }

    public final void onNotification(MessageEntry notification) {
        if (notification != null) {
            int type = notification.type;
            int serviceId = 0;
            Integer serviceIdRef = (Integer)
                    notification.headers.get("NOTI_PROP_SERVICE_ID");
            if (serviceIdRef == null) {
                return;
            }
            serviceId = serviceIdRef.intValue();
            switch (type) {
                case 1:
                    if (serviceId == SessionHandler.getServiceId()) {
                        if (ServiceTimers.isIdle(serviceId) ||
                                ServiceTimers.isState13Or14(serviceId)) {
                            Hashtable headers = new Hashtable();
                            headers.put("NOTI_PROP_SERVICE_ID",
                                    new Integer(serviceId));
                            NotificationManager.dispatchNotification(
                                    new MessageEntry(2, null, headers));
                        }
                    } else {
                        SessionHandler.updateLoginTask(false);
                    }
                    break;
                case 3:
                    if (serviceId == SessionHandler.getServiceId()) {
                        if (ServiceTimers.isState2Or5(serviceId)) {
                            ServiceTimers.setIdle(serviceId);
                        }
                    }
                    break;
            }
        }
    }

    public static final int getServiceId() {
        return 10;
    }

    public static final void setCallbacks(SessionCallbacks callback) {
        m_callbacks = callback;
    }

    public final String getAppVersion() {
        return CommonAppMidlet.getSku();
    }

    public static final boolean sendLoginRequest(String userId) {
        boolean connected = false;
        SessionHandler.m_sessionKey = null;
        connected = MessageTransport.connect();
        if (connected) {
            long sessionId = System.currentTimeMillis();
            setSessionId(sessionId);
            StringBuffer messageBuffer = new StringBuffer();
            messageBuffer.append("u=");
            messageBuffer.append(userId);
            messageBuffer.append('\u0001');
            messageBuffer.append("cs=");
            messageBuffer.append(sessionId);
            messageBuffer.append('\u0001');
            String brandName = ((MIDlet) AppContext.midlet).getAppProperty("umx-brand");
            if (brandName != null) {
                messageBuffer.append("brand=");
                messageBuffer.append(brandName);
                messageBuffer.append('\u0001');
            }
            messageBuffer.append("ver=");
            messageBuffer.append(((MIDlet) AppContext.midlet).getAppProperty("MIDlet-Version"));
            messageBuffer.append('\u0001');
            messageBuffer.append("rid=");
            messageBuffer.append(((MIDlet) AppContext.midlet).getAppProperty("umx-carrier_route_id"));
            messageBuffer.append('\u0001');
            messageBuffer.append("sku=");
            messageBuffer.append(SessionHandler.buildSku(true));
            messageBuffer.append('\u0001');
            String loginBody = messageBuffer.toString();
            MessageTransport.sendPacket(10, 2000, loginBody);
        }
        return connected;
    }

    public static final UpgradeChecker getUpgradeChecker() {
        return m_upgradeChecker;
    }

    public static final void setUpgradeChecker(UpgradeChecker checker) {
        m_upgradeChecker = checker;
    }

    public static final SessionCallbacks getCallbacks() {
        return m_callbacks;
    }

    public static final void resetSessionState() {
        SessionHandler.resetState();
    }

    public static final int getPendingServices() {
        return m_pendingServices;
    }

    public static final void setNextSessionKey(byte[] nextSessionKey) {
        SessionHandler.m_nextSessionKey = nextSessionKey;
    }

    public static final void setSessionKey(byte[] sessionKey) {
        SessionHandler.m_sessionKey = sessionKey;
    }

    public static final void setConnected(boolean connected) {
        SessionHandler.s_connected = connected;
    }

    public static final void setSecondaryFlagValue(boolean brokenPipe) {
        SessionHandler.s_brokenPipe = brokenPipe;
    }

    public static final byte[] getCurrentSessionKey() {
        return SessionHandler.m_sessionKey;
    }

    public static final void retryPendingServices() {
        SessionHandler.flushPendingServices();
    }

    public static final boolean isLoginRunning() {
        return m_loginInProgress;
    }
}
