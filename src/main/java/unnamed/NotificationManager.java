package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Static dispatcher of notifications to registered listeners.
 *
 * Listeners register for a notification type, optionally bound to a data object,
 * and must unregister when no longer interested.
 */
public final class NotificationManager
{
  // registrations per notification type, guarded by listenerLock
  //
  private static Hashtable listenersByType = new Hashtable(10);
  private static Lock listenerLock = new Lock("NotificationManager.m_notificationsSemaphore");

  public static final void addListener(NotificationListener listener, int type, Object data)
  {
    // A null listener or type 0 is ignored, which matches dispatch ignoring entries of type 0.
    if (listener != null && type != 0)
    {
      listenerLock.acquire();

      try
      {
        Integer key = new Integer(type);
        Vector list = (Vector) listenersByType.get(key);
        if (list == null)
        {
          list = new Vector(1);
          listenersByType.put(key, list);
        }
        NotificationRegistration reg = new NotificationRegistration(listener, type, data);
        // Duplicates are kept out only as far as NotificationRegistration.equals compares
        // listener, type and data.
        if (!list.contains(reg))
        {
          list.addElement(reg);
        }
      }
      finally
      {
        listenerLock.release();
      }
    }
  }

  public static final void removeListener(NotificationListener listener, int type, Object data)
  {
    // No argument checks are done here. A type's Vector stays in the table after its last
    // registration is removed.
    listenerLock.acquire();
    try
    {
      Integer key = new Integer(type);
      Vector list = (Vector) listenersByType.get(key);
      if (list != null)
      {
        // A fresh registration is matched by equals, so removal finds the stored one only if
        // equals compares contents.
        list.removeElement(new NotificationRegistration(listener, type, data));
      }
    }
    finally
    {
      listenerLock.release();
    }
  }

  public static final void dispatchNotification(MessageEntry entry)
  {
    if (entry != null && entry.type != 0)
    {
      NotificationRegistration reg = null;
      Vector validRegs = new Vector();

      listenerLock.acquire();
      try
      {
        // are there any registrations for this message type?
        Integer key = new Integer(entry.type);
        Vector notifications = (Vector) listenersByType.get(key);
        if (notifications != null)
        {
          // Go through all the registrations for this Message Type and
          // collect all matching listeners
          for (int i = notifications.size() - 1; i >= 0; --i)
          {
            // The loop walks from last to first, so later registrations are notified first.
            reg = (NotificationRegistration) notifications.elementAt(i);
            // A registration bound to data only matches that same data object
            if (reg.type != 0 && reg.type == entry.type)
            {
              if (reg.data != null)
              {
                // Bound data is compared by reference, not equals.
                if (reg.data == entry.payload)
                {
                  if (reg.listener != null && reg.listener instanceof NotificationListener)
                    validRegs.addElement(reg);
                }
              }
              else
              {
                if (reg.listener != null && reg.listener instanceof NotificationListener)
                  validRegs.addElement(reg);
              }
            }
          }
        }
      }
      catch (Exception ex)
      {
        // An error while collecting is logged. Listeners already collected are still notified.
        Log.error("NotificationManager.postNotification exception = ", ex);
      }
      finally
      {
        listenerLock.release();
      }

      // Dispatch outside the lock so listeners can register or unregister
      int max = validRegs.size();
      // Listeners run after the lock is released. An exception from one skips the rest and reaches
      // the caller.
      for (int i = 0; i < max; i++)
      {
        NotificationListener listener = ((NotificationRegistration) validRegs.elementAt(i)).listener;
        listener.onNotification(entry);
      }
    }
  }

}
