/*
 * Tracks which names are currently typing, each with an expiry deadline, and dispatches a
 * MessageEntry with code 7, the name and the flag whenever a name starts or stops. Names are
 * lowercased, so lookups ignore case, and a null name throws NullPointerException. A shared timer
 * task, scheduled every second while any entry exists, expires names whose deadline has passed by
 * calling setTyping(name, false).
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class TypingTracker
{
    private Hashtable entries = new Hashtable(10);
    private Runnable expiryTask = null;

    public final void setTyping(String name, boolean isTyping)
    {
        setTyping(name, isTyping, 35000L);
    }

    /**
     * A repeated true only pushes the deadline out and sends nothing, and false for an unknown
     * name does nothing. A timeout of zero or less falls back to 35000 ms. The task is created on
     * the first new name, cancelled when the table empties, and rescheduled when a new name brings
     * the size back to 1.
     */
    public final void setTyping(String name, boolean isTyping, long timeout)
    {
        boolean changed = false;
        name = name.toLowerCase();
        NamedTimeout nt = (NamedTimeout) entries.get(name);
        if (timeout <= 0L)
            timeout = 35000L;
        if (isTyping)
        {
            if (nt != null)
            {
                nt.setTimeout(System.currentTimeMillis() + timeout);
            }
            else
            {
                changed = true;
                nt = new NamedTimeout(name, System.currentTimeMillis() + timeout);
                entries.put(name, nt);
                if (expiryTask == null)
                {
                    expiryTask = new Runnable() {

                        public final void run()
                        {
                            try
                            {
                                expire();
                            }
                            catch (Exception _ex) { }
                        }

                        private void expire()
                        {
                            for (Enumeration elems = entries.elements(); elems.hasMoreElements();)
                            {
                                NamedTimeout nt = (NamedTimeout) elems.nextElement();
                                // setTyping with false removes the entry and dispatches the stop
                                // notification.
                                if (System.currentTimeMillis() > nt.timeout)
                                {
                                    setTyping(nt.name, false);
                                    // the entry was removed, so start over with a fresh enumeration
                                    elems = entries.elements();
                                }
                            }

                        }
                    }
;
                    AppContext.timer.schedule(expiryTask, 1000L, 1000L);
                }
                else
                if (entries.size() == 1)
                    AppContext.timer.schedule(expiryTask, 1000L, 1000L);
            }
        } else
        if (nt != null)
        {
            changed = true;
            entries.remove(name);
            if (entries.size() == 0 && expiryTask != null)
                AppContext.timer.cancel(expiryTask);
        }
        if (changed)
        {
            Hashtable params = new Hashtable();
            params.put("NOTI_PROP_USER_NAME", name);
            params.put("NOTI_PROP_IS_TYPING", new Boolean(isTyping));
            MessageEntry notification = new MessageEntry(7, this, params);
            NotificationManager.dispatchNotification(notification);
        }
    }

    public final boolean isTyping(String name)
    {
        name = name.toLowerCase();
        if (entries.get(name) != null)
            return true;
        else
            return false;
    }


}
