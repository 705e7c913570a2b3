/*
 * Timer task that reports the expired five-second login wait back to SessionHandler.
 */
package unnamed;

public final class SessionRetryTask implements Runnable {
    SessionRetryTask() {
    }

    public final void run() {
        try {
            runRetry();
        }
        catch (Exception e) {
        }
    }

    private void runRetry() {
        // true lets updateLoginTask log out if state 7 persists without active UI.
        SessionHandler.updateLoginTask(true);
    }
}
