/*
 * Keeps a static list of TimeoutStateMachine objects, one per service id, and lets callers read
 * and set their state or mode by id. Each lookup is a linear scan of the list. A state change
 * through the setters goes through the machine's setState, which restarts its timers, and then
 * dispatches a notification carrying the service id. Mode changes and applyState transitions send
 * no notification. Every reader returns false for an id that was never registered, and every
 * writer does nothing for it.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class ServiceTimers {
	/**
	 * Shared by all callers; register adds entries and nothing in this class removes them.
	 */
	private static final Vector timers = new Vector();
	
	/**
	 * Registering an id that is already present keeps its existing machine and state.
	 */
	public static final void register(int id) {
		if (!hasTimer(id)) {
			timers.addElement(new TimeoutStateMachine(id));
		}
		return;
	}
	
	private static boolean hasTimer(int id) {
		if (findTimer(id) != null) {
			return true;
		}
		return false;
	}
	
	private static TimeoutStateMachine findTimer(int id) {
		for (int i = 0; i < timers.size(); i++) {
			TimeoutStateMachine timer;
			if ((timer = (TimeoutStateMachine) timers.elementAt(i)).serviceId == id) {
				return timer;
			}
		}
		return null;
	}
	
	/**
	 * The flag selects the mode field instead of the state field. -1 marks an unregistered id and
	 * matches none of the values the readers test.
	 */
	private static int getState(int id, boolean getMode_flag) {
		TimeoutStateMachine timer;
		if ((timer = findTimer(id)) != null) {
			if (getMode_flag) {
				return timer.mode;
			}
			return timer.state;
		}
		return -1;
	}
	
	/**
	 * A state write equal to the current state is dropped, so no timer restarts and no
	 * notification goes out. A mode write is always passed on, and the machine ignores equal
	 * values.
	 */
	private static void setStateInternal(int id, int state, boolean setMode_flag) {
		TimeoutStateMachine timer;
		if ((timer = findTimer(id)) != null) {
			if (!setMode_flag && timer.state != state) {
				timer.setState(state);
				notifyStateChanged(id, state);
			} else if (setMode_flag) {
				timer.setMode(state);
			}
		}
		return;
	}
	
	/**
	 * The notification is kind 1, with a null second argument and only the service id as a
	 * property. StateTimerTask sends kind 3 when a timer fires.
	 */
	private static void notifyStateChanged(int id, int state) {
		Hashtable props = new Hashtable();
		props.put("NOTI_PROP_SERVICE_ID", new Integer(id));
		
		MessageEntry msg = new MessageEntry(1, null, props);
		NotificationManager.dispatchNotification(msg);
		return;
	}
	
	/**
	 * The one-argument forms here and below pass false, so they read or write the state rather
	 * than the mode.
	 */
	public static final boolean isIdle(int id) {
		return isIdle(id, false);
	}
	
	public static final boolean isIdle(int id, boolean getMode_flag) {
		int state;
		if ((state = getState(id, getMode_flag)) == 0) {
			return true;
		}
		return false;
	}
	
	public static final void setIdle(int id) {
		setIdle(id, false);
		return;
	}
	
	/**
	 * With setMode_flag true, the mode becomes 0 and the state and timers are left untouched.
	 */
	public static final void setIdle(int id, boolean setMode_flag) {
		setStateInternal(id, 0, setMode_flag);
		return;
	}
	
	public static final boolean isState1(int id) {
		return isState1(id, false);
	}
	
	public static final boolean isState1(int id, boolean getMode_flag) {
		int state;
		if ((state = getState(id, getMode_flag)) == 1) {
			return true;
		}
		return false;
	}
	
	public static final boolean isState2(int id) {
		return isState2(id, false);
	}
	
	public static final boolean isState2(int id, boolean getMode_flag) {
		int state;
		if ((state = getState(id, getMode_flag)) == 2) {
			return true;
		}
		return false;
	}
	
	public static final boolean isState3(int id) {
		return isState3(id, false);
	}
	
	public static final boolean isState3(int id, boolean getMode_flag) {
		int state;
		if ((state = getState(id, getMode_flag)) == 3) {
			return true;
		}
		return false;
	}
	
	public static final void setState1(int id) {
		setState1(id, false);
		return;
	}
	
	public static final void setState1(int id, boolean setMode_flag) {
		setStateInternal(id, 1, setMode_flag);
		return;
	}
	
	public static final void setState3(int id) {
		setState3(id, false);
		return;
	}
	
	public static final void setState3(int id, boolean setMode_flag) {
		setStateInternal(id, 3, setMode_flag);
		return;
	}
	
	public static final boolean isState4(int id) {
		return isState4(id, false);
	}
	
	public static final boolean isState4(int id, boolean getMode_flag) {
		int state;
		if ((state = getState(id, getMode_flag)) == 4) {
			return true;
		}
		return false;
	}
	
	public static final boolean isState5(int id) {
		return isState5(id, false);
	}
	
	public static final boolean isState5(int id, boolean getMode_flag) {
		int state;
		if ((state = getState(id, getMode_flag)) == 5) {
			return true;
		}
		return false;
	}
	
	public static final void setState4(int id) {
		setState4(id, false);
		return;
	}
	
	public static final void setState4(int id, boolean setMode_flag) {
		setStateInternal(id, 4, setMode_flag);
		return;
	}
	
	public static final void setState5(int id) {
		setState5(id, false);
		return;
	}
	
	public static final void setState5(int id, boolean setMode_flag) {
		setStateInternal(id, 5, setMode_flag);
		return;
	}
	
	public static final void setState6(int id) {
		setState6(id, false);
		return;
	}
	
	public static final void setState6(int id, boolean setMode_flag) {
		setStateInternal(id, 6, setMode_flag);
		return;
	}
	
	/**
	 * Tests a pair of states at once, as the later pair checks do. In TimeoutStateMachine, states
	 * 4, 5 and 6 move back to 1, 2 and 3 when a transition is called with its flag set.
	 */
	public static final boolean isState1Or4(int id) {
		return isState1Or4(id, false);
	}
	
	public static final boolean isState1Or4(int id, boolean getMode_flag) {
		int state;
		if (((state = getState(id, getMode_flag)) == 1)
				|| (state == 4)) {
			return true;
		}
		return false;
	}
	
	public static final boolean isState2Or5(int id) {
		return isState2Or5(id, false);
	}
	
	public static final boolean isState2Or5(int id, boolean getMode_flag) {
		int state;
		if (((state = getState(id, getMode_flag)) == 2)
				|| (state == 5)) {
			return true;
		}
		return false;
	}
	
	public static final boolean isState3Or6(int id) {
		return isState3Or6(id, false);
	}
	
	public static final boolean isState3Or6(int id, boolean getMode_flag) {
		int state;
		if (((state = getState(id, getMode_flag)) == 3)
				|| (state == 6)) {
			return true;
		}
		return false;
	}
	
	public static final boolean isState7(int id) {
		return isState7(id, false);
	}
	
	public static final boolean isState7(int id, boolean getMode_flag) {
		int state;
		if ((state = getState(id, getMode_flag)) == 7) {
			return true;
		}
		return false;
	}
	
	public static final boolean isState8(int id) {
		return isState8(id, false);
	}
	
	public static final boolean isState8(int id, boolean getMode_flag) {
		int state;
		if ((state = getState(id, getMode_flag)) == 8) {
			return true;
		}
		return false;
	}
	
	public static final void setState7(int id) {
		setState7(id, false);
		return;
	}
	
	public static final void setState7(int id, boolean setMode_flag) {
		setStateInternal(id, 7, setMode_flag);
		return;
	}
	
	public static final void setState8(int id) {
		setState8(id, false);
		return;
	}
	
	public static final void setState8(int id, boolean setMode_flag) {
		setStateInternal(id, 8, setMode_flag);
		return;
	}
	
	public static final void setState9(int id) {
		setState9(id, false);
		return;
	}
	
	public static final void setState9(int id, boolean setMode_flag) {
		setStateInternal(id, 9, setMode_flag);
		return;
	}
	
	public static final boolean isState10(int id) {
		return isState10(id, false);
	}
	
	public static final boolean isState10(int id, boolean getMode_flag) {
		int state;
		if ((state = getState(id, getMode_flag)) == 10) {
			return true;
		}
		return false;
	}
	
	public static final void setState10(int id) {
		setState10(id, false);
		return;
	}
	
	public static final void setState10(int id, boolean setMode_flag) {
		setStateInternal(id, 10, setMode_flag);
		return;
	}
	
	/**
	 * For states 9 and 10 the machine schedules its idle delay instead of the main timeout.
	 */
	public static final boolean isState9Or10(int id) {
		return isState9Or10(id, false);
	}
	
	public static final boolean isState9Or10(int id, boolean getMode_flag) {
		int state;
		if (((state = getState(id, getMode_flag)) == 9)
				|| (state == 10)) {
			return true;
		}
		return false;
	}
	
	public static final boolean isState11(int id) {
		return isState11(id, false);
	}
	
	public static final boolean isState11(int id, boolean getMode_flag) {
		int state;
		if ((state = getState(id, getMode_flag)) == 11) {
			return true;
		}
		return false;
	}
	
	public static final void setState11(int id) {
		setState11(id, false);
		return;
	}
	
	public static final void setState11(int id, boolean setMode_flag) {
		setStateInternal(id, 11, setMode_flag);
		return;
	}
	
	public static final void setState12(int id) {
		setState12(id, false);
		return;
	}
	
	public static final void setState12(int id, boolean setMode_flag) {
		setStateInternal(id, 12, setMode_flag);
		return;
	}
	
	public static final void setState13(int id) {
		setState13(id, false);
		return;
	}
	
	public static final void setState13(int id, boolean setMode_flag) {
		setStateInternal(id, 13, setMode_flag);
		return;
	}
	
	public static final boolean isState14(int id) {
		return isState14(id, false);
	}
	
	public static final boolean isState14(int id, boolean getMode_flag) {
		int state;
		if ((state = getState(id, getMode_flag)) == 14) {
			return true;
		}
		return false;
	}
	
	public static final void setState14(int id) {
		setState14(id, false);
		return;
	}
	
	public static final void setState14(int id, boolean setMode_flag) {
		setStateInternal(id, 14, setMode_flag);
		return;
	}
	
	/**
	 * States 13 and 14 use the hold delay in TimeoutStateMachine.setState.
	 */
	public static final boolean isState13Or14(int id) {
		return isState13Or14(id, false);
	}
	
	public static final boolean isState13Or14(int id, boolean getMode_flag) {
		int state;
		if (((state = getState(id, getMode_flag)) == 13)
				|| (state == 14)) {
			return true;
		}
		return false;
	}
	
	/**
	 * kind 4 closes, 3 suspends, 2 resumes, and any other value opens. The transition methods
	 * assign the machine's state directly, so, unlike the setters, this restarts no timer and
	 * sends no notification.
	 */
	public static final void applyState(int id, int kind, boolean isVoice) {
		TimeoutStateMachine timer;
		if ((hasTimer(id)) && ((timer = findTimer(id)) != null)) {
			if (kind == 4) {
				timer.onClose(isVoice);
			} else if (kind == 3) {
				timer.onSuspend(isVoice);
			} else if (kind == 2) {
				timer.onResume(isVoice);
			} else {
				timer.onOpen(isVoice);
			}
		}
		return;
	}
	
	/**
	 * Only timers scheduled by later state changes use the new value; a timer already scheduled
	 * keeps the delay it was given.
	 */
	public static final void setTimeout(int id, long timeout) {
		TimeoutStateMachine timer;
		if ((timer = findTimer(id)) != null) {
			timer.timeout = timeout;
		}
		return;
	}
	
	/**
	 * Reads the static default at call time, so a changed TimeoutStateMachine.defaultTimeout is
	 * picked up here.
	 */
	public static final void resetTimeout(int id) {
		TimeoutStateMachine timer;
		if ((timer = findTimer(id)) != null) {
			timer.timeout = TimeoutStateMachine.defaultTimeout;
		}
		return;
	}
}
