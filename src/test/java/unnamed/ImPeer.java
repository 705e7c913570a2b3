package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test helper for the IM jobs: the actions a user takes in the MSN sub-app, done through the
 * program's own classes as its pages do them, and a second phone (another account) in a JVM of
 * its own. main runs that phone: the MIDlet in MicroEmulator headless against the gateway
 * stand-in's port, taking one action per line on stdin and printing the notifications it gets
 * ("EVT type details") and the answers to queries on stdout. The test side drives it with
 * ImPeer.start / command / await.
 */
public final class ImPeer implements NotificationListener {

	// ---- the actions, in whichever JVM runs the phone

	static MsnService service() {
		return MsnService.getInstance();
	}

	static AppStorage storage() {
		return Registry.getAppStorage(10005);
	}

	/** Signs in as the sign-in screen does: the account is stored, then the session signs in. */
	static void login(String user, String password) {
		service().onResume();
		Phone.ui(() -> service().updateContactInfo(user, password, false));
		storage().getSession().login(user, "", password);
	}

	/** Opens the conversation with the contact and sends the text, as the compose page does. */
	static MessageDetails send(String to, String text) {
		MessageDetails message = service().getThreadDb().findLast();
		message.setFrom(service().getUsername());
		message.text = text;
		message.setEncoding((byte) 0);
		service().getThreadDb().save(message);
		storage().pendingMessage = message;
		storage().getSubApp().startThread(contact(to));
		storage().pendingMessage = null;
		return message;
	}

	static Contact contact(String id) {
		Contact contact = service().getContactStore().getContact(id);
		return contact != null ? contact : new Contact(id);
	}

	/** The texts of the history of the 1:1 thread with the contact, oldest first. */
	static List<String> history(String id) {
		List<String> texts = new ArrayList<String>();
		ThreadInfo thread = service().getRecordStore().findByKey(ThreadInfo.keyOf(id.toLowerCase()));
		if (thread != null) {
			Vector ids = service().getThreadDb().listChildIdsInbox(thread.id);
			for (int i = 0; ids != null && i < ids.size(); i++) {
				texts.add(service().getThreadDb().getInboxMessage(((Long) ids.elementAt(i)).longValue()).text);
			}
		}
		return texts;
	}

	/** The first member of each conversation row of the signed-in view, as the view shows them. */
	static List<String> conversationRows() {
		List<String> rows = new ArrayList<String>();
		View view = MsnMenuScreenHolder.get().currentView;
		if (view instanceof CredentialsView) {
			for (Object c : ((CredentialsView) view).screen.getView().children) {
				if (c instanceof ThreadView) {
					rows.add(((ThreadView) c).thread.getMembers()[0]);
				}
			}
		}
		return rows;
	}

	static String describe(Contact c) {
		return c == null ? "none" : c.getId() + " listed=" + c.inContactList + " subscribed=" + c.subscribed + " blocked="
				+ c.blocked + " status=" + c.status.code + " groups=" + (c.getGroups() == null ? "" : String.join(",", c.getGroups()));
	}

	// ---- the second phone (child JVM)

	private final PrintWriter out;

	private ImPeer(PrintWriter out) {
		this.out = out;
	}

	/** The texts of the dialogs shown now. */
	static List<String> dialogs() {
		List<String> texts = new ArrayList<String>();
		for (Object c : LayerManager.getInstance().getOrCreateLayer().children) {
			if (c instanceof AlertDialog) {
				texts.add(((AlertDialog) c).message.text);
			}
		}
		return texts;
	}

	public void onNotification(MessageEntry e) {
		StringBuilder b = new StringBuilder("EVT ").append(e.type);
		if (e.payload instanceof Contact) {
			b.append(' ').append(describe((Contact) e.payload));
		}
		if (e.type == 7) {
			b.append(' ').append(e.headers.get("NOTI_PROP_USER_NAME")).append(' ').append(e.headers.get("NOTI_PROP_IS_TYPING"));
		}
		if (e.type == 21) {
			b.append(' ').append(e.headers.get("NOTI_SIGNIN_ERROR"));
		}
		if (e.type == 17) {
			MessageDetails last = service().getThreadDb().findPrevInbox(((Long) e.headers.get("NOTI_PROP_LONG_THREAD_ID")).longValue());
			b.append(" incoming=").append(e.headers.get("NOTI_PROP_BOOL_IS_INCOMING")).append(" text=").append(last == null ? null : last.text);
		}
		synchronized (out) {
			out.println(b);
			out.flush();
		}
	}

	/**
	 * args: gateway port [folder of the record stores of an earlier run (user.home), for a next start
	 * of the app]. Then one action per line: login, status, send, typing, allow, add, history,
	 * contact, rows, unread, quit.
	 */
	public static void main(String[] args) throws Exception {
		String rms = "memory";
		if (args.length > 1) {
			System.setProperty("user.home", args[1]);
			rms = "file";
		}
		PrintWriter out = new PrintWriter(System.out, true);
		Phone.startMidlet(args[0], rms);
		Phone.await("MIDlet started", () -> MsnService.getInstance() != null);
		ImPeer peer = new ImPeer(out);
		for (int type : new int[] { 7, 17, 18, 20, 21, 23 }) {
			NotificationManager.addListener(peer, type, null);
		}
		out.println("READY");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			String[] w = line.split(" ", 3);
			switch (w[0]) {
			case "login":
				login(w[1], w[2]);
				break;
			case "status":
				Phone.ui(() -> storage().getSubApp().setPresence(new ContactStatus(Integer.parseInt(w[1]), w.length > 2 ? w[2] : "", false, 0)));
				break;
			case "send":
				Phone.ui(() -> send(w[1], w[2]));
				break;
			case "typing":
				storage().getSubApp().sendTyping(w[1], w.length > 2 ? w[2] : "");
				break;
			case "allow":
				storage().getSubApp().answerRequest(contact(w[1]), true);
				break;
			case "history":
				synchronized (out) {
					out.println("HISTORY " + history(w[1]));
				}
				break;
			case "dialogs":
				synchronized (out) {
					out.println("DIALOGS " + dialogs());
				}
				break;
			case "contact":
				synchronized (out) {
					out.println("CONTACT " + describe(service().getContactStore().getContact(w[1])));
				}
				break;
			case "add":
				Phone.ui(() -> {
					RowModel page = new RowModel();
					page.app = service();
					page.storage = storage();
					page.setInputs(w[1], "");
					page.onSubmit();
				});
				break;
			case "rows":
				synchronized (out) {
					out.println("ROWS " + conversationRows());
				}
				break;
			case "unread":
				synchronized (out) {
					out.println("UNREAD " + contact(w[1]).hasUnread());
				}
				break;
			case "quit":
				System.exit(0);
				break;
			default:
				out.println("unknown " + line);
			}
		}
		System.exit(0);
	}

	// ---- the test side of a second phone

	public static final class Remote {
		private final Process process;
		private final PrintWriter in;
		private final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<String>();

		Remote(Process process) {
			this.process = process;
			this.in = new PrintWriter(process.getOutputStream(), true);
			Thread reader = new Thread(() -> {
				try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
					for (String line; (line = r.readLine()) != null;) {
						lines.add(line);
					}
				} catch (Exception e) {
					lines.add("CLOSED " + e);
				}
			});
			reader.setDaemon(true);
			reader.start();
		}

		public void command(String line) {
			in.println(line);
		}

		public void clear() {
			lines.clear();
		}

		/** Asks the query again each second until its answer (prefix) holds every part; fails after 40 s. */
		public String query(String command, String prefix, String... parts) throws InterruptedException {
			long end = System.currentTimeMillis() + 40000;
			while (System.currentTimeMillis() < end) {
				command(command);
				for (String line; (line = lines.poll(1, TimeUnit.SECONDS)) != null;) {
					if (matches(line, prefix, parts)) {
						return line;
					}
				}
			}
			throw new AssertionError("peer: no answer " + prefix + " " + String.join(" ", parts));
		}

		/** The next line (skipping others) that starts with prefix and contains every part; fails after 40 s. */
		public String await(String prefix, String... parts) throws InterruptedException {
			long end = System.currentTimeMillis() + 40000;
			while (true) {
				String line = lines.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
				if (line == null) {
					throw new AssertionError("peer: no line " + prefix + " " + String.join(" ", parts));
				}
				if (matches(line, prefix, parts)) {
					return line;
				}
			}
		}

		private static boolean matches(String line, String prefix, String[] parts) {
			boolean all = line.startsWith(prefix);
			for (String p : parts) {
				all &= line.contains(p);
			}
			return all;
		}

		public void stop() {
			command("quit");
			process.destroy();
		}
	}

	/** Starts a second phone against the gateway stand-in and asks it to sign in. */
	public static Remote startSigningIn(int port, String user, String password) throws Exception {
		Remote remote = launch(String.valueOf(port));
		remote.command("login " + user + " " + password);
		return remote;
	}

	/** Starts a second phone with the arguments of main; it has started when this returns. */
	public static Remote launch(String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(ImPeer.class.getName());
		command.addAll(java.util.Arrays.asList(args));
		ProcessBuilder pb = new ProcessBuilder(command);
		pb.redirectError(ProcessBuilder.Redirect.INHERIT);
		Remote remote = new Remote(pb.start());
		remote.await("READY");
		return remote;
	}

	/** Starts a second phone against the gateway stand-in, signed in. */
	public static Remote start(int port, String user, String password) throws Exception {
		Remote remote = startSigningIn(port, user, password);
		remote.await("EVT 20");
		return remote;
	}
}
