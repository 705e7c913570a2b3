package unnamed;

/**
 * Static holder of the adaptive polling state. Every field starts at -1 or false, so the setters
 * must run before startPolling.
 */
public final class KeepAliveLogic
{
  private static int currentInterval = -1;     // seconds
  private static int minInterval = -1;         // seconds, must be at least 1 to poll
  private static int maxInterval = -1;         // max polling interval
  private static int intervalStep = -1;         // interval increment, in seconds
  private static int idleLimitSeconds = -1;         // idle limit for polling, in seconds
  private static long lastPollTime = -1;         // last time the interval was grown
  private static long lastActivityTime = -1;     // either send or receive activity
  private static boolean awaitingAck = false;      // are we waiting for an ack to a poll?
  private static boolean enabled = false;
  private static int keepAliveTimeout = -1;         // seconds; second keep-alive limit

  // Runs once per second and decides whether to poll the server.
  //
  private static KeepAliveTask keepAliveTask = null;

  private KeepAliveLogic()
  {
  }

  public static final void setKeepAliveTimeout(int seconds)
  {
    keepAliveTimeout = seconds;
    enabled = seconds > 0;
  }

  //
  // Turn on the polling logic.
  //
  public static final void startPolling()
  {
    if (!MessageTransport.getTransport().isPollingEnabled())
    {
      // If polling is turned off, we don't allocate a task or even set the lastActivityTime.
      return;
    }

    // minInterval must be at least 1. The max interval, step and idle limit may be 0 but not
    // negative. If any check fails, nothing is scheduled.
    if (minInterval < 1 || maxInterval < 0 || intervalStep < 0 || idleLimitSeconds < 0)
    {
      // If values were not previously set with the setters, we can't set up the polling.
      Log.log("Error: Polling parameters are not set.  Polling not started.", 21);
      return;
    }

    if (keepAliveTask == null)
    {
      keepAliveTask = new KeepAliveTask();
    }
    else
    {
      // The existing task is cancelled before it is rescheduled, so a repeated startPolling never
      // leaves two schedules of the same task.
      AppContext.timer.cancel(keepAliveTask);
    }

    // Each start resets the interval to the minimum and counts both activity and poll age from
    // now.
    currentInterval = minInterval;
    lastActivityTime = lastPollTime = System.currentTimeMillis();
    Log.log("Starting polling.", 21);
    AppContext.timer.schedule(keepAliveTask, 1000L, 1000L);
  }

  //
  // Turn off the polling logic.
  public static final void stopPolling()
  {
    if (keepAliveTask != null)
    {
      AppContext.timer.cancel(keepAliveTask);
      Log.log("Stopped polling.", 21);
      keepAliveTask = null;
    }
  }

  //
  // We got something from the server. Is it an ACK to our poll?
  //
  public static final synchronized void handleAck(ExtServiceMessage extServiceMessage)
  {
    // Only a matching message that arrives while a poll is outstanding clears the flag and halves
    // the interval. Others change nothing.
    if (awaitingAck && isKeepAliveResponse(extServiceMessage, (byte) 1))
    {
      // This means it is OK to send another poll later.
      awaitingAck = false;

      // This means we'll send the next poll after one less interval, not two.
      reduceInterval();
    }

  }

  //
  // Hook the traffic to record it and extend the polling timer for keep-alive.
  //
  public static final void onTraffic(ExtServiceMessage extServiceMessage)
  {
    // A message that matches with direction 2 resets the interval to the minimum. Any message
    // still refreshes the activity time.
    if (isKeepAliveResponse(extServiceMessage, (byte) 2))
    {
      currentInterval = minInterval;
    }

    lastActivityTime = System.currentTimeMillis();
  }

  /**
   * handleAck passes direction 1 and onTraffic passes 2. Service 13 command 5000 and service 121
   * command 4105 match either way. Command 4102 matches only for 2. Service 520 matches 6010 for 2
   * and 6004 otherwise.
   */
  private static final boolean isKeepAliveResponse(ExtServiceMessage extServiceMessage, byte direction)
  {
    boolean matches = false;
    int commandId = extServiceMessage.commandId;

    switch (extServiceMessage.serviceId)
    {
      case 13:
        if (commandId == 5000)
        {
          matches = true;
        }
        break;
      case 121:
        if (direction == 2 && commandId == 4102)
        {
          matches = true;
        }
        if (commandId == 4105)
        {
          matches = true;
        }
        break;
      case 520:
        if (direction == 2)
        {
          if (commandId == 6010)
          {
            matches = true;
          }
        }
        else if (commandId == 6004)
        {
          matches = true;
        }

        break;
      default:
        break;
    }

    return matches;
  }

  //
  // Grow the interval by one step, up to the maximum.
  //
  private static final int incrementInterval()
  {
    // A step of 0 freezes the interval. With current 50, step 20 and max 60, the sum 70 is clamped
    // to 60.
    if (currentInterval < maxInterval && intervalStep > 0)
    {
      currentInterval += intervalStep;

      if (currentInterval > maxInterval)
      {
        currentInterval = maxInterval;
      }

      Log.log(new StringBuffer("Incremented polling interval to ").append(currentInterval).toString(), 21);
    }

    return currentInterval;
  }

  //
  // Halve the interval, down to the minimum.
  //
  private static final int reduceInterval()
  {
    if (currentInterval > minInterval)
    {
      // The interval is halved by shift. From 60 with min 15 it goes to 30. From 20 it goes to 10,
      // which is raised back to 15.
      currentInterval = currentInterval >>> 1;

      if (currentInterval < minInterval)
      {
        currentInterval = minInterval;
      }

      Log.log(new StringBuffer("Reduced polling interval to ").append(currentInterval).toString(), 21);
    }

    return currentInterval;
  }

  public static final void setIdleLimitMinutes(int minutes)
  {
    // The value is stored in seconds, so 5 minutes becomes 300.
    idleLimitSeconds = minutes * 60;
  }

  public static final void setMaxInterval(int interval)
  {
    maxInterval = interval;
  }

  public static final void setMinInterval(int interval)
  {
    minInterval = interval;
  }

  public static final void setIntervalStep(int step)
  {
    intervalStep = step;
  }

  public static final void setLastActivityTime(long time)
  {
    lastActivityTime = time;
  }

  public static final void setAwaitingAck(boolean value)
  {
    awaitingAck = value;
  }

  /**
   * Grows the interval by one step and returns the new value.
   */
  public static final int nextInterval()
  {
    return incrementInterval();
  }

  public static final void setLastPollTime(long time)
  {
    lastPollTime = time;
  }

  public static final long getLastActivityTime()
  {
    return lastActivityTime;
  }

  public static final int getCurrentInterval()
  {
    return currentInterval;
  }

  public static final boolean isEnabled()
  {
    return enabled;
  }

  public static final int getKeepAliveTimeout()
  {
    return keepAliveTimeout;
  }

  public static final long getLastPollTime()
  {
    return lastPollTime;
  }

  public static final int getIdleLimitSeconds()
  {
    return idleLimitSeconds;
  }

}
