package unnamed;

import com.bridatix.common.CommonAppMidlet;

import java.util.Hashtable;

public final class PushAlertHandler
{
    public final int handlePayload(String pushAlertPayload, int inBandServiceId, boolean wakeUp) {
        Log.debug("alert: payload="+pushAlertPayload);
        int generateNotifications = 0x1;
        int retErrorCode = 0x0;
        int subAppId = -1;
        if (StringUtil.isEmpty(pushAlertPayload)) return 0x3;
        int separatorIndex = pushAlertPayload.indexOf(0x2);
        String optionalParams = null;
        String pushAlertData = null;

        if ((separatorIndex <= 0x0)) {
            return 0x3;
        }
        pushAlertData = pushAlertPayload.substring(0x0, separatorIndex);

        if (pushAlertPayload.length() > separatorIndex + 0x1) {
            optionalParams = pushAlertPayload.substring(separatorIndex + 0x1);
        }

        if (StringUtil.isEmpty(pushAlertData)) return 0x3;

        int envIndex = pushAlertData.indexOf("env=");
        int serviceIdFromAlert = -1;
        int postNotification = 0x0;
        int forwardedNumericData = -1;
        final UmxServerSettings cfg = AppContext.midlet.context.storage;
        final UmxSettings settings = AppContext.midlet.context.settings;
        String sessionIdFromAlert = null;

        if ((pushAlertData.length() > (envIndex + "env=".length()))) {
            sessionIdFromAlert = pushAlertData.substring(envIndex + "env=".length()).trim();
            if (StringUtil.isEmpty(sessionIdFromAlert))
                return 0x3;


            int commandFromAlert = -1;
            String remoteUserIdFromAlert = null;
            String displayMessageFromAlert = null;
            String msgToDisplayFromAlert = null;
            boolean pushAlertAnonymizationAllowed = true;
            boolean truncated = false;
            // optional parameters follow the session part, separated by \u0001
            if (StringUtil.isNotEmpty(optionalParams)) {
                
                String subParams[] = ByteUtil.split(optionalParams, '\u0001');
                if (subParams != null && subParams.length > 0) {
                    int tokenLen = 0;
                    for (int i=0, len=subParams.length; i<len; i++) {
                        tokenLen = subParams[i].length();
                        if (tokenLen > "v=".length() && subParams[i].substring(0,"v=".length()).equalsIgnoreCase("v=")) {
                            int version = Integer.parseInt(subParams[i].substring("v=".length()));
                        } else if (tokenLen > "svc=".length() && subParams[i].substring(0,"svc=".length()).equalsIgnoreCase("svc=")) {
                            serviceIdFromAlert = Integer.parseInt(subParams[i].substring("svc=".length()));
                        } else if (tokenLen > "cmd=".length() && subParams[i].substring(0,"cmd=".length()).equalsIgnoreCase("cmd=")) {
                            commandFromAlert = Integer.parseInt(subParams[i].substring("cmd=".length()));
                        } else if (tokenLen > "fr=".length() && subParams[i].substring(0,"fr=".length()).equalsIgnoreCase("fr=")) {
                            remoteUserIdFromAlert = subParams[i].substring("fr=".length());
                        } else if (tokenLen > "k=".length() && subParams[i].substring(0,"k=".length()).equalsIgnoreCase("k=")) {
                            forwardedNumericData = Integer.parseInt(subParams[i].substring("k=".length()));
                        } else if (tokenLen > "id=".length() && subParams[i].substring(0,"id=".length()).equalsIgnoreCase("id=")) {
                            remoteUserIdFromAlert = subParams[i].substring("id=".length());
                        } else if (tokenLen > "snn=".length() && subParams[i].substring(0,"snn=".length()).equalsIgnoreCase("snn=")) {
                            displayMessageFromAlert = subParams[i].substring("snn=".length());
                        } else if (tokenLen > "pa=".length() && subParams[i].substring(0,"pa=".length()).equalsIgnoreCase("pa=")) {
                            pushAlertAnonymizationAllowed = subParams[i].substring("pa=".length()).equalsIgnoreCase(Constants.TRUE_VALUE);
                        } else if (tokenLen > "b=".length() && subParams[i].substring(0,"b=".length()).equalsIgnoreCase("b=")) {
                            msgToDisplayFromAlert = subParams[i].substring("b=".length());
                        } else if (tokenLen > "t=".length() && subParams[i].substring(0,"t=".length()).equalsIgnoreCase("t=")) {
                            truncated = subParams[i].substring("t=".length()).equalsIgnoreCase(Constants.TRUE_VALUE);
                        }
                    }
                }
            }
            switch (commandFromAlert) {
                case 1002:
                    switch (forwardedNumericData) {
                        case 1523:
                            if (settings != null) {
                                settings.setAccessRetryCount(AppContext.defaultRetry);
                            }
                            return 0x4;
                        case 1524:
                            if (settings != null) {
                                settings.setAccessRetryCount(AppContext.altRetry);
                            }
                            return 0x4;
                        default: break;
                    }
                    break;
                default: break;
            }
            
			if (serviceIdFromAlert == -1) {
                serviceIdFromAlert = AppContext.midlet.toServiceId(((CommonAppMidlet)AppContext.midlet).subAppId);
            }
            Log.debug("alert: sessionId ="+sessionIdFromAlert+", serviceId = "+serviceIdFromAlert);

            if (!cfg.isServiceEnabled(serviceIdFromAlert)) {  
                retErrorCode = 0x2;
                Log.debug("checkNotificationsEnabled = false");
            }
           
            if (retErrorCode == 0x0) {
                subAppId = AppContext.midlet.toSubAppId(serviceIdFromAlert);
                Log.debug("appId = "+subAppId+", for serviceId = "+serviceIdFromAlert);
        		
                if (cfg.isConnected(serviceIdFromAlert) == false) {
                    retErrorCode = 0x2;
                    Log.debug("checkConnectionState = false");
                }
                if (retErrorCode == 0x0) {
                    if (!cfg.isValidSession(serviceIdFromAlert, sessionIdFromAlert)) {
                        retErrorCode = 0x1;
                        Log.debug("invalid push session id");
                    }
                
                    if (retErrorCode == 0x0) {
                        Log.debug("notification normal");
                        UiState uiStateVar = Registry.getScreenState(subAppId).state;
                        uiStateVar.timestamp = System.currentTimeMillis();

                        switch (commandFromAlert) {
                            case 4004: {
                                PushSubscriber subscriber = Registry.getSubscriber(subAppId);
                                if (subscriber != null) {
                                    String userId = remoteUserIdFromAlert;
                                    if (remoteUserIdFromAlert != null) {
                                        userId = userId.trim();
                                    }
                                    if (StringUtil.isEmpty(userId)) {
                                        userId = "!*$ empty username $*!";
                                    }
                                    generateNotifications = 0x0;
                                    subscriber.updateAlertName(userId, displayMessageFromAlert, null, pushAlertAnonymizationAllowed);
                                }
                                break;
                            }
                            case 4014:
                                Log.debug("pushWakeUsername = " + remoteUserIdFromAlert + ", msgBody=" + msgToDisplayFromAlert + ", isTruncated=" + truncated);
                                uiStateVar.setPushWakeUsername(remoteUserIdFromAlert);
                                uiStateVar.msgBody = msgToDisplayFromAlert;
                                uiStateVar.truncated = truncated;
                                uiStateVar.pushWakeReceived = true;
                                generateNotifications = 0x0;
                                Log.debug("checking current pushWakeSubAppId and pushWake status");
                                if (AppContext.midlet.context.pushWakeSubAppId == -1 && wakeUp) {
                                    Log.debug("setting pushWakeSubAppId = " + subAppId);
                                    AppContext.midlet.context.pushWakeSubAppId = subAppId;
                                }
                                postNotification = 0x1;
                                break;
                            default:
                                uiStateVar.genericError = true;
                                retErrorCode = 0x5;
                                Log.debug("genericErrorKey = " + forwardedNumericData);
                                break;
                        }
                    }
                }    
            }
            
            if (generateNotifications == 0x1) {
                if ((retErrorCode == 0x0) || (retErrorCode == 0x5)) {
                    if (((inBandServiceId == -1 && (cfg.hasPendingPush(serviceIdFromAlert))) || (serviceIdFromAlert != -1 && serviceIdFromAlert == inBandServiceId))) {
                        if (serviceIdFromAlert == inBandServiceId) {
                            Log.debug("received valid in-band notification");
                        } else {
                            Log.debug("received valid out-of-band notification");
                        }

                        UiState h = Registry.getScreenState(subAppId).state;
                        int value = h.status + 1;
                        if(forwardedNumericData != -1)
                            value = 0;
                        h.status = value;
                        h.timestamp = System.currentTimeMillis();
                        
                        postNotification = 0x1;
                
                    } else if (inBandServiceId != -1) {
                        Log.debug("received invalid udp notification");
                    } else {
                        Log.debug("received invalid notification");
                    }    
                }

            }
            
            if (postNotification != 0x0) {
                int type = 30;
                if (wakeUp) {
                    Log.debug("Posting PushWakeNotificationReceived notification");
                } else {
                    type = 37;
                }
                Hashtable details = new Hashtable();
                details.put("NOTI_PROP_SUBAPP_ID", new Integer(subAppId));
                          
                final MessageEntry msg = new MessageEntry(type, this, details);
                NotificationManager.dispatchNotification(msg);
            }
            
            return retErrorCode;
        }
                        
        return 0x3;           
	}
}
