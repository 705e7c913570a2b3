/*
 * Stand-in for the Samsung push service (SPP) receiver of the phone, which this machine does not
 * have. It keeps the set of application ids registered for push; register() is the phone's side
 * of a registration.
 * It starts holding the id the phone has registered, given in the system property
 * spp.registered (the JAD's spp-appid), as the phone's push service keeps it between runs.
 */
package com.samsung.spp;

import java.util.HashSet;
import java.util.Set;

public class PushReceiver {

	private static final PushReceiver instance = new PushReceiver();

	private final Set<String> registered = new HashSet<String>();

	private PushReceiver() {
		String id = System.getProperty("spp.registered");
		if (id != null) {
			registered.add(id);
		}
	}

	public static PushReceiver getInstance() {
		return instance;
	}

	public synchronized void register(String appId) {
		registered.add(appId);
	}

	public synchronized void deregister(String appId) {
		registered.remove(appId);
	}

	public synchronized boolean isRegistered(String appId) {
		return registered.contains(appId);
	}
}
