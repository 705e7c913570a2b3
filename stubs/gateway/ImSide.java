/*
 * Stand-in for the IM back end of service 121 (the messenger service behind the operator's
 * gateway, which cannot be had here). Plugged into the gateway stand-in with
 * server.register(121, new ImSide(accountsFile)).
 *
 * Accounts, their contacts and groups come from a small text file (stubs/accounts.txt):
 *   account <user> <password> <display name>
 *   contact <user> <contact user> <group>
 * It keeps the presence of every signed-in account and tells it to the contacts that may see it,
 * relays text messages (keeping them for an account that is signed out until it signs in) and
 * typing, asks the other side on an add-contact request and applies its allow/deny, and keeps
 * block lists. Bodies are \u0002-separated records of \u0001-separated key=value fields, the
 * format of the client's ServiceImpl.
 */
package gateway;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ImSide implements ServiceSide {
	static final int SERVICE = 121;
	private static final String SESSION_KEY = "im.user";

	/** One entry of a contact list. */
	static final class Entry {
		String group;
		boolean subscribed;
		boolean blocked;

		Entry(String group, boolean subscribed) {
			this.group = group;
			this.subscribed = subscribed;
		}
	}

	static final class Account {
		final String user;
		final String password;
		final String name;
		final Map<String, Entry> contacts = new LinkedHashMap<String, Entry>();
		/** Users who asked to add this account and wait for its answer. */
		final List<String> requests = new ArrayList<String>();
		/** Messages kept while the account is signed out: [from, text, time]. */
		final List<String[]> kept = new ArrayList<String[]>();
		Session session;
		int status = -1;
		String text = "";
		boolean invisible;

		Account(String user, String password, String name) {
			this.user = user;
			this.password = password;
			this.name = name;
		}
	}

	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();

	public ImSide(Path accountsFile) throws IOException {
		for (String line : Files.readAllLines(accountsFile, StandardCharsets.UTF_8)) {
			String[] w = line.trim().split("\\s+", 4);
			if (w[0].equals("account") && w.length == 4) {
				accounts.put(w[1].toLowerCase(), new Account(w[1].toLowerCase(), w[2], w[3]));
			} else if (w[0].equals("contact") && w.length == 4) {
				accounts.get(w[1].toLowerCase()).contacts.put(w[2].toLowerCase(), new Entry(w[3], true));
			}
		}
	}

	// ---- ServiceSide

	public synchronized String connect(Session s, String user, String password, Map<String, String> fields) {
		Account a = user == null ? null : accounts.get(user.toLowerCase());
		if (a == null || !a.password.equals(password)) {
			s.send(SERVICE, 1002, "k=401\u0001t=" + (a == null ? "There is no account " + user : "Wrong password for " + user));
			return null;
		}
		if (a.session != null && a.session != s) {
			a.session.send(SERVICE, 4034, "r=28");
		}
		a.session = s;
		s.attributes.put(SESSION_KEY, a.user);
		a.status = parseInt(fields.get("st"), 0);
		a.text = value(fields.get("tx"));
		a.invisible = "true".equals(fields.get("iv"));
		s.send(SERVICE, 1001, status(a));
		s.send(SERVICE, 4022, contactList(a, "false"));
		for (String[] m : a.kept) {
			s.send(SERVICE, 4014, "c=" + m[0] + "\u0001tx=" + m[1] + "\u0001ts=" + m[2]);
		}
		a.kept.clear();
		for (String from : a.requests) {
			s.send(SERVICE, 4004, "c=" + from + "\u0001n=" + accounts.get(from).name);
		}
		tellContacts(a);
		return null;
	}

	public synchronized void onPacket(Session s, int command, Map<String, String> f, String body) {
		Account a = accountOf(s);
		if (a == null) {
			s.send(SERVICE, 1002, "k=1\u0001t=Not signed in");
			return;
		}
		String id = value(f.get("id")).toLowerCase();
		switch (command) {
		case 1008:
			signOut(a);
			break;
		case 4001:
			a.status = parseInt(f.get("st"), 0);
			a.text = value(f.get("tx"));
			a.invisible = "true".equals(f.get("iv"));
			s.send(SERVICE, 4040, status(a));
			tellContacts(a);
			break;
		case 4011:
			text(a, value(f.get("to")).toLowerCase(), "mid=" + f.get("mid") + "\u0001tk=" + f.get("tk"), value(f.get("tx")));
			break;
		case 4045: {
			Account to = accounts.get(value(f.get("to")).toLowerCase());
			if (to != null && to.session != null && !blocks(to, a.user)) {
				to.session.send(SERVICE, 4046, "c=" + a.user + "\u0001ty=" + value(f.get("ty")));
			}
			break;
		}
		case 4015:
			addContact(a, id, f.get("g"));
			break;
		case 4036:
		case 4038:
			answer(a, id, command == 4036);
			break;
		case 4033:
		case 4035:
			block(a, id, command == 4033);
			break;
		case 4021:
			s.send(SERVICE, 4022, contactList(a, value(f.get("rs"))));
			break;
		default:
			s.send(SERVICE, 1002, "k=2\u0001op=" + command + "\u0001t=Unknown request " + command);
			break;
		}
	}

	public synchronized void disconnect(Session s) {
		Account a = accountOf(s);
		if (a != null && a.session == s) {
			signOut(a);
		}
	}

	/** Ends the account's service from the server side (4034 with the reason); false when it is signed out. */
	public synchronized boolean kick(String user, int reason) {
		Account a = accounts.get(user.toLowerCase());
		if (a == null || a.session == null) {
			return false;
		}
		a.session.send(SERVICE, 4034, "r=" + reason);
		signOut(a);
		return true;
	}

	// ---- requests

	private void text(Account a, String to, String ids, String text) {
		Account target = accounts.get(to);
		if (target == null) {
			a.session.send(SERVICE, 1002, "op=4011\u0001" + ids + "\u0001k=404\u0001t=There is no account " + to);
			return;
		}
		if (blocks(target, a.user)) {
			a.session.send(SERVICE, 1002, "op=4011\u0001" + ids + "\u0001k=403\u0001t=" + to + " does not take messages from you");
			return;
		}
		String time = String.valueOf(System.currentTimeMillis());
		if (target.session != null) {
			target.session.send(SERVICE, 4014, "c=" + a.user + "\u0001tx=" + text + "\u0001ts=" + time);
		} else {
			target.kept.add(new String[] { a.user, text, time });
		}
		a.session.send(SERVICE, 4012, ids + "\u0001ok=true");
	}

	private void addContact(Account a, String id, String group) {
		Account other = accounts.get(id);
		String g = group == null || group.length() == 0 ? "Contacts" : group;
		if (other == null || other == a) {
			a.session.send(SERVICE, 1002, "op=4015\u0001c=" + id + "\u0001g=" + value(group) + "\u0001k=404\u0001t="
					+ (other == null ? "There is no account " + id : "You cannot add yourself"));
			return;
		}
		Entry e = a.contacts.get(id);
		if (e != null) {
			e.group = g;
		} else {
			a.contacts.put(id, new Entry(g, false));
			if (!other.requests.contains(a.user)) {
				other.requests.add(a.user);
				if (other.session != null) {
					other.session.send(SERVICE, 4004, "c=" + a.user + "\u0001n=" + a.name);
				}
			}
		}
		a.session.send(SERVICE, 4022, group(g) + "\u0002" + record(a, other));
	}

	/** The account answers the add request of requester: allowed, both lists hold each other. */
	private void answer(Account a, String requester, boolean allow) {
		Account r = accounts.get(requester);
		if (r == null || !a.requests.remove(requester)) {
			a.session.send(SERVICE, 1002, "k=404\u0001t=No request from " + requester);
			return;
		}
		Entry e = r.contacts.get(a.user);
		if (!allow) {
			r.contacts.remove(a.user);
			if (r.session != null) {
				r.session.send(SERVICE, 4041, "c=" + a.user);
			}
			return;
		}
		e.subscribed = true;
		Entry back = a.contacts.get(r.user);
		if (back == null) {
			back = new Entry("Contacts", true);
			a.contacts.put(r.user, back);
		}
		back.subscribed = true;
		if (r.session != null) {
			r.session.send(SERVICE, 4039, record(r, a));
		}
		a.session.send(SERVICE, 4022, group(back.group) + "\u0002" + record(a, r));
	}

	private void block(Account a, String id, boolean block) {
		Entry e = a.contacts.get(id);
		String error = null;
		int code = 0;
		if (e == null) {
			code = 10;
			error = id + " is not in your contact list";
		} else if (e.blocked == block) {
			code = block ? 3 : 4;
			error = id + (block ? " is already blocked" : " is not blocked");
		}
		if (error != null) {
			a.session.send(SERVICE, 1002, "op=" + (block ? 4033 : 4035) + "\u0001c=" + id + "\u0001k=" + code + "\u0001t=" + error);
			return;
		}
		e.blocked = block;
		StringBuilder list = new StringBuilder();
		for (Map.Entry<String, Entry> c : a.contacts.entrySet()) {
			if (c.getValue().blocked) {
				list.append(list.length() > 0 ? "," : "").append(c.getKey());
			}
		}
		a.session.send(SERVICE, 4024, "bl=" + list);
		Account other = accounts.get(id);
		if (other != null && other.session != null && other.contacts.containsKey(a.user)) {
			other.session.send(SERVICE, 4002, record(other, a));
		}
	}

	// ---- presence

	private void signOut(Account a) {
		a.session = null;
		a.status = -1;
		a.text = "";
		tellContacts(a);
	}

	/** Sends the account's presence to every signed-in account that lists it. */
	private void tellContacts(Account a) {
		for (Account other : accounts.values()) {
			if (other != a && other.session != null && other.contacts.containsKey(a.user)) {
				other.session.send(SERVICE, 4002, record(other, a));
			}
		}
	}

	private boolean blocks(Account a, String user) {
		Entry e = a.contacts.get(user);
		return e != null && e.blocked;
	}

	/** What viewer may see of contact: offline unless signed in, visible, authorised and not blocking the viewer. */
	private String record(Account viewer, Account contact) {
		Entry e = viewer.contacts.get(contact.user);
		boolean seen = contact.session != null && !contact.invisible && e != null && e.subscribed && !blocks(contact, viewer.user);
		return "c=" + contact.user + "\u0001n=" + contact.name + "\u0001g=" + (e == null ? "" : e.group)
				+ "\u0001l=" + (e != null) + "\u0001b=" + (e != null && e.blocked) + "\u0001s=" + (e != null && e.subscribed)
				+ "\u0001st=" + (seen ? contact.status : -1) + "\u0001tx=" + (seen ? contact.text : "");
	}

	private static String group(String name) {
		return "gk=" + name + "\u0001gn=" + name;
	}

	private String contactList(Account a, String reset) {
		StringBuilder b = new StringBuilder("rs=").append(reset);
		List<String> groups = new ArrayList<String>();
		for (Entry e : a.contacts.values()) {
			if (!groups.contains(e.group)) {
				groups.add(e.group);
				b.append('\u0002').append(group(e.group));
			}
		}
		for (String user : a.contacts.keySet()) {
			b.append('\u0002').append(record(a, accounts.get(user)));
		}
		return b.toString();
	}

	private static String status(Account a) {
		return "st=" + a.status + "\u0001tx=" + a.text + "\u0001iv=" + a.invisible;
	}

	private Account accountOf(Session s) {
		Object user = s.attributes.get(SESSION_KEY);
		return user == null ? null : accounts.get(user);
	}

	private static String value(String v) {
		return v == null ? "" : v;
	}

	private static int parseInt(String v, int def) {
		try {
			return Integer.parseInt(v);
		} catch (Exception e) {
			return def;
		}
	}
}
