/*
 * Routes log text to two sinks, chosen by localLevel and remoteLevel, which the static initializer
 * reads from the midlet's app properties. The local sink writes to standard output and to every
 * registered LogListener with a timestamp prefix; the remote sink goes through
 * HttpUtil.sendRemoteLog. Each entry point decides per sink whether to emit and hands the result
 * to emit. A level of 0 or below disables a sink.
 */
package unnamed;

import java.util.Vector;

public final class Log
{

    private Log()
    {
    }

    /**
     * Calls onReset on each non-null listener and then drops it, last first, so removals do not
     * shift the indexes still to be visited; remoteLevel is not changed.
     */
    public static final void reset()
    {
        localLevel = 0;
        for (int i = listeners.size() - 1; i >= 0; i--)
        {
            if (listeners.elementAt(i) != null)
                ((LogListener)listeners.elementAt(i)).onReset();
            listeners.removeElementAt(i);
        }

    }

    /**
     * Returns 0 when the property is absent or empty; a non-numeric value makes Integer.parseInt
     * throw NumberFormatException.
     */
    public static final int getRemoteDebugLevel()
    {
        int val = 0;
        String v = AppContext.midlet.getAppProperty("umx-default-remote-debug-level");
        if (v != null && v.length() > 0)
            val = Integer.parseInt(v);
        return val;
    }

    public static final void debug(String msg)
    {
        boolean logLocally = localLevel >= 1 && localLevel < 19;
        boolean logRemotely = remoteLevel >= 1 && remoteLevel < 19;
        if (logLocally || logRemotely)
            emit(msg, null, true, false, logLocally, logRemotely);
    }

    /**
     * Only levels above 20 are accepted. A sink takes them when its level is in 1 to 18, or when
     * it equals the message level exactly. With localLevel 21, log(msg, 21) prints, while log(msg,
     * 22) and debug do not.
     */
    public static final void log(String msg, int level)
    {
        if (level > 20)
        {
            boolean logLocally = localLevel >= 1 && localLevel < 19 || localLevel == level;
            boolean logRemotely = remoteLevel >= 1 && remoteLevel < 19 || remoteLevel == level;
            if (logLocally || logRemotely)
                emit(msg, null, true, false, logLocally, logRemotely);
        }
    }

    private static final void emit(String text, byte bytes[], boolean checkTimeStamp, boolean sendStackTrace, boolean logLocally, boolean logRemotely)
    {
        if (isEnabled())
        {
            if (logRemotely)
                HttpUtil.sendRemoteLog(text, bytes, checkTimeStamp, sendStackTrace);
            if (logLocally)
            {
                String lineText = (new StringBuffer()).append(timestampPrefix()).append(text).toString();
                System.out.println(lineText);
                int size = listeners.size();
                for (int i = 0; i < size; i++)
                    ((LogListener)listeners.elementAt(i)).onMessage(lineText);

            }
        }
    }

    public static final void error(String txt, Exception e)
    {
        if (isEnabled())
        {
            // Errors go to sinks set to 2 through 18 or to exactly 20.
            boolean logLocally = localLevel >= 2 && localLevel < 19 || localLevel == 20;
            boolean logRemotely = remoteLevel >= 2 && remoteLevel < 19 || remoteLevel == 20;
            String msg = null;
            if (logLocally || logRemotely)
                if (e != null)
                    msg = (new StringBuffer()).append(txt).append(": ").append(e.toString()).toString();
                else
                    msg = txt;
            if (msg != null)
                emit(msg, null, true, false, logLocally, logRemotely);
        }
    }

    public static final void exception(Exception e)
    {
        error(e);
    }

    public static final void error(Exception e)
    {
        if (e == null)
            return;
        if (isEnabled())
        {
            boolean logLocally = localLevel >= 2 && localLevel < 19 || localLevel == 20;
            boolean logRemotely = remoteLevel >= 2 && remoteLevel < 19 || remoteLevel == 20;
            String msg = null;
            if (logLocally || logRemotely)
                msg = e.toString();
            if (msg != null)
                emit(msg, null, true, false, logLocally, logRemotely);
        }
    }

    public static final synchronized void dump(String description, byte object[])
    {
        if (isEnabled())
        {
            boolean logLocally = localLevel >= 1 && localLevel < 19;
            boolean logRemotely = remoteLevel >= 1 && remoteLevel < 19;
            if (logLocally || logRemotely)
            {
                String objDump = null;
                if (object != null)
                    objDump = toHex(object);
                emit((new StringBuffer()).append(description).append(": ").append(objDump).toString(), null, true, false, logLocally, logRemotely);
            }
        }
    }

    /**
     * Integer.toHexString sign-extends negative bytes, so only the last two digits are kept, and
     * single digits get a leading zero. For example, -1 gives "ffffffff" and thus "ff", and 10
     * gives "a" and thus "0a".
     */
    private static final String toHex(byte bytes[])
    {
        int l = bytes.length;
        StringBuffer s = new StringBuffer();
        String h = null;
        for (int i = 0; i < l; i++)
        {
            h = Integer.toHexString(bytes[i]);
            String v = h.length() >= 2 ? h.substring(h.length() - 2) : (new StringBuffer()).append("0").append(h).toString();
            s.append((new StringBuffer()).append(v).append(" ").toString());
        }

        return ByteUtil.takeString(s);
    }

    private static final String timestampPrefix()
    {
        StringBuffer buf = new StringBuffer(10);
        // Taking the milliseconds modulo Integer.MAX_VALUE keeps the value within an int, giving
        // for example "123456/main:" on thread main.
        buf.append((int)(System.currentTimeMillis() % 2147483647L));
        buf.append('/');
        buf.append(Thread.currentThread().getName());
        buf.append(':');
        return buf.toString();
    }

    private static final boolean isEnabled()
    {
        return true;
    }

    public static int localLevel;
    public static int remoteLevel;
    private static Vector listeners = new Vector();
    public static boolean enabled = false;

    /**
     * Runs at first use of Log. If AppContext.midlet is still null, both levels stay 0 and nothing
     * is emitted until they are set directly.
     */
    static 
    {
        localLevel = 0;
        remoteLevel = 0;
        if (AppContext.midlet != null)
        {
            remoteLevel = getRemoteDebugLevel();
            String levelStr;
            if ((levelStr = AppContext.midlet.getAppProperty("umx-default-local-debug-level")) != null && levelStr.length() > 0)
                localLevel = Integer.parseInt(levelStr);
        }
    }
}
