/*
 * Stand-in for the Samsung MPNS push receiver of the phone, which this machine does not have.
 * It keeps the set of application names registered for push; register() is the phone's side of
 * a registration.
 * It starts holding the id the phone has registered, given in the system property
 * mpns.registered (the MIDlet class name), as the phone's push service keeps it between runs.
 */
package com.samsung.mpns;

import java.util.HashSet;
import java.util.Set;

public class PushReceiver {

	private static final PushReceiver instance = new PushReceiver();

	private final Set<String> registered = new HashSet<String>();

	private PushReceiver() {
		String id = System.getProperty("mpns.registered");
		if (id != null) {
			registered.add(id);
		}
	}

	public static PushReceiver getInstance() {
		return instance;
	}

	public synchronized void register(String appName) {
		registered.add(appName);
	}

	public synchronized void deregister(String appName) {
		registered.remove(appName);
	}

	public synchronized boolean isAppRegistered(String appName) {
		return registered.contains(appName);
	}
}
