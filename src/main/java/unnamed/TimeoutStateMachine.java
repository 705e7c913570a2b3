/*
 * Tracks one service's state, with cases from -1 to 14, and its mode. onOpen, onClose, onSuspend
 * and onResume map the current state to a new one by assigning the field directly, with no timer
 * work. setState is the path that changes timers. It cancels the pending StateTimerTask and
 * schedules a new one with the delay that belongs to the new state's group.
 */
package unnamed;

public final class TimeoutStateMachine {
	// Default delays of the state timers
	public static long defaultTimeout = 60000;
	public static long defaultHoldTimeout = 35000;
	public static long defaultIdleTimeout = 35000;
	
	/**
	 * Each instance copies the static defaults when it is built, so later changes to the defaults
	 * do not reach existing machines.
	 */
	public long timeout = defaultTimeout;
	private long holdTimeout = defaultHoldTimeout;
	private long idleTimeout = defaultIdleTimeout;
	
	public int state = 0;
	public int mode = 0;
	
	public int serviceId = -1;
	/**
	 * The task most recently scheduled, kept so the next state change can cancel it.
	 */
	private Runnable timerTask;
	
	/**
	 * The flag matters only in states 4, 5 and 6, which go back to 1, 2 and 3 when it is true and
	 * stay put otherwise; the same rule holds in all four transition methods. A state with no
	 * case, such as 15, is left as it is.
	 */
	public final void onOpen(boolean currentDataOnly) {
		switch (state) {
		case -1:
		case 0: {
			state = 1;
			break;
		}
		case 1:
		case 2:
		case 3: {
			break;
		}
		case 4: {
			if (currentDataOnly) {
				state = 1;
			}
			break;
		}
		case 5: {
			if (currentDataOnly) {
				state = 2;
			}
			break;
		}
		case 6: {
			if (currentDataOnly) {
				state = 3;
			}
			break;
		}
		case 7:
		case 8:
		case 9:
		case 10: {
			break;
		}
		case 11:
		case 12: {
			state = 1;
			break;
		}
		case 13:
		case 14: {
			state = 3;
			break;
		}
		}
		return;
	}
	
	/**
	 * Idle (0 or -1), 11, 12, 13 and 14 all end in state 3.
	 */
	public final void onClose(boolean currentDataOnly) {
		switch (state) {
		case -1:
		case 0: {
			state = 3;
			break;
		}
		case 1:
		case 2:
		case 3: {
			break;
		}
		case 4: {
			if (currentDataOnly) {
				state = 1;
			}
			break;
		}
		case 5: {
			if (currentDataOnly) {
				state = 2;
			}
			break;
		}
		case 6: {
			if (currentDataOnly) {
				state = 3;
			}
			break;
		}
		case 7:
		case 8:
		case 9:
		case 10: {
			break;
		}
		case 11:
		case 12: {
			state = 3;
			break;
		}
		case 13:
		case 14: {
			state = 3;
			break;
		}
		}
		return;
	}
	
	/**
	 * Suspending moves idle, 3, 11 and 12 to state 2, but moves 13 and 14 to 3.
	 */
	public final void onSuspend(boolean currentDataOnly) {
		switch (state) {
		case -1:
		case 0: {
			state = 2;
			break;
		}
		case 1:
		case 2: {
			break;
		}
		case 3: {
			state = 2;
			break;
		}
		case 4: {
			if (currentDataOnly) {
				state = 1;
			}
			break;
		}
		case 5: {
			if (currentDataOnly) {
				state = 2;
			}
			break;
		}
		case 6: {
			if (currentDataOnly) {
				state = 3;
			}
			break;
		}
		case 7:
		case 8:
		case 9:
		case 10: {
			break;
		}
		case 11:
		case 12: {
			state = 2;
			break;
		}
		case 13:
		case 14: {
			state = 3;
			break;
		}
		}
		return;
	}
	
	/**
	 * Resuming moves idle, 1, 2, 11, 12, 13 and 14 to state 3.
	 */
	public final void onResume(boolean currentDataOnly) {
		switch (state) {
		case -1:
		case 0: {
			state = 3;
			break;
		}
		case 1:
		case 2: {
			state = 3;
			break;
		}
		case 3: {
			break;
		}
		case 4: {
			if (currentDataOnly) {
				state = 1;
			}
			break;
		}
		case 5: {
			if (currentDataOnly) {
				state = 2;
			}
			break;
		}
		case 6: {
			if (currentDataOnly) {
				state = 3;
			}
			break;
		}
		case 7:
		case 8:
		case 9:
		case 10: {
			break;
		}
		case 11:
		case 12: {
			state = 3;
			break;
		}
		case 13:
		case 14: {
			state = 3;
			break;
		}
		}
		return;
	}
	
	public TimeoutStateMachine(int serviceId) {
		this.serviceId = serviceId;
	}
	
	/**
	 * States 1, 2 and 3 use timeout, 9 and 10 use idleTimeout, and 13 and 14 use holdTimeout.
	 * Entering 4 from 1, 5 from 2 or 6 from 3 keeps the running timer, so going from 1 to 4 lets
	 * the timer started at 1 run on. Entering 4, 5 or 6 from any other state restarts it with
	 * timeout. Any other new state only cancels. A delay of 0 or less cancels the old task and
	 * schedules no new one.
	 */
	public final void setState(int state) {
		if (this.state != state) {
			int oldState = this.state;
			// Restart the timer whose delay belongs to the new state
			if (state == 2
					|| (state == 5 && oldState != 2)
					|| state == 3
					|| (state == 6 && oldState != 3)
					|| state == 1
					|| (state == 4 && oldState != 1)) {
				if (timerTask != null) {
					AppContext.timer.cancel(timerTask);
				}
				if (timeout > 0) {
					this.timerTask = new StateTimerTask(this);
					AppContext.timer.schedule(this.timerTask, timeout);
				}
			} else if (state == 9 || state == 10) {
				if (timerTask != null) {
					AppContext.timer.cancel(timerTask);
				}
				if (idleTimeout > 0) {
					this.timerTask = new StateTimerTask(this);
					AppContext.timer.schedule(this.timerTask, idleTimeout);
				}
			} else if (state == 13 || state == 14) {
				if (timerTask != null) {
					AppContext.timer.cancel(timerTask);
				}
				if (holdTimeout > 0) {
					this.timerTask = new StateTimerTask(this);
					AppContext.timer.schedule(this.timerTask, holdTimeout);
				}
			} else if (state != 4 && state != 5 && state != 6 && timerTask != null) {
				AppContext.timer.cancel(timerTask);
			}
			this.state = state;
		}
		return;
	}
	
	/**
	 * The mode is separate from the state and starts no timer.
	 */
	public final void setMode(int mode) {
		if (this.mode != mode) {
			this.mode = mode;
		}
		return;
	}
}
