/*
 * Runs when a TimeoutStateMachine's timer fires. If the machine is still in a timed state, it
 * dispatches notification kind 3 with the machine's service id.
 */
package unnamed;

import java.util.Hashtable;

public final class StateTimerTask
		implements Runnable {
	public final TimeoutStateMachine owner;
	
	/**
	 * Any exception from the dispatch is caught, so none leaves run.
	 */
	public final void run() {
		try {
			notifyService();
		} catch (Exception e) {
			// Errors while notifying are ignored
		}
	}
	
	private void notifyService() {
		// The state is read when the task runs, not when it was scheduled, so a machine that has
		// moved to an untimed state sends nothing.
		int state = owner.state;
		if (state == 2
				|| state == 5
				|| state == 3
				|| state == 6
				|| state == 1
				|| state == 4
				|| state == 9
				|| state == 10
				|| state == 13
				|| state == 14) {
			Hashtable props = new Hashtable();
			props.put("NOTI_PROP_SERVICE_ID", new Integer(owner.serviceId));
			
			MessageEntry msg = new MessageEntry(3, null, props);
			NotificationManager.dispatchNotification(msg);
		}
		return;
	}
	
	public StateTimerTask(TimeoutStateMachine owner) {
		this.owner = owner;
	}
}
