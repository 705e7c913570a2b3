/*
 * Passes a push payload to the alert handler when one is set and returns its result, or 0 when
 * none is set. With wakeUp set, it first sets an idle timeout of 60000, resets resultCode to -1
 * and asks the MIDlet to resume.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class PushHandler
{
    public int resultCode;
    public PushAlertHandler alertHandler;
    public Storage pushListener;
    public UmxSettings pushFilter;
    
    public PushHandler() {
        this.resultCode = -1;
        this.alertHandler = null;
        this.pushListener = null;
        this.pushFilter = null;
    }
    
    public final int handlePush(final String payload, final int type, final boolean wakeUp) {
        if (wakeUp) {
            BaseTimer.setIdleTimeout(60000L);
            this.resultCode = -1;
            ((MIDlet)AppContext.midlet).resumeRequest();
        }
        int result = 0;
        if (this.alertHandler != null) {
            result = this.alertHandler.handlePayload(payload, type, wakeUp);
        }
        Log.debug(new StringBuffer("exiting handlePush, alert: valid=").append(result).toString());
        return result;
    }
}
