package unnamed;

// Runs once per second and decides whether to poll the server.
//
public final class KeepAliveTask implements Runnable
{
  /**
   * Exceptions from one tick are logged here, not thrown out of run.
   */
  public final void run()
  {
    try
    {
      runKeepAlive();
    }
    catch (Exception e)
    {
      Log.error("Exception in KeepAliveTask.run2", e);
    }
  }

  private void runKeepAlive()
  {
    // Once the app stops running or starts exiting, the task cancels itself.
    if (!AppContext.running || AppContext.exiting)
    {
      Log.debug("KeepAliveLogic.KeepAliveTask.doRun calling KeepAliveLogic.stopPolling();");
      KeepAliveLogic.stopPolling();
    }
    else
    {
      if (this.isIdleTimedOut())
      {
        // Resetting the activity time makes the next keep-alive wait a full interval again. The
        // flag lets handleAck shrink the interval.
        KeepAliveLogic.setLastActivityTime(System.currentTimeMillis());
        KeepAliveLogic.setAwaitingAck(true);
      }

      // The idle limit, not the current interval, decides when the interval grows. Growth happens
      // at most once per idle limit.
      if (this.isPollDue())
      {
        KeepAliveLogic.nextInterval();
        KeepAliveLogic.setLastPollTime(System.currentTimeMillis());
      }

    }
  }

  private boolean isIdleTimedOut()
  {
    long now = System.currentTimeMillis();
    boolean timedOut = false;
    boolean keepAliveAllowed = AppContext.midlet.isKeepAliveEnabled();
    long elapsed = now - KeepAliveLogic.getLastActivityTime();
    int interval;
    // The current interval is checked first. The keep-alive timeout is consulted only when the
    // first check does not fire. An interval of 30 fires after more than 30000 ms idle.
    if ((interval = KeepAliveLogic.getCurrentInterval()) > 0 && elapsed > (long)(interval * 1000))
    {
      timedOut = true;
      MessageTransport.sendKeepAlive(true);
    }
    else if (keepAliveAllowed && KeepAliveLogic.isEnabled() && KeepAliveLogic.getKeepAliveTimeout() > 0 && elapsed > (long)(KeepAliveLogic.getKeepAliveTimeout() * 1000))
    {
      timedOut = true;
      MessageTransport.sendKeepAlive(false);
    }

    return timedOut;
  }

  private boolean isPollDue()
  {
    long now = System.currentTimeMillis();
    boolean due = false;
    if (now - KeepAliveLogic.getLastPollTime() > (long)(KeepAliveLogic.getIdleLimitSeconds() * 1000))
    {
      due = true;
    }

    return due;
  }
}
