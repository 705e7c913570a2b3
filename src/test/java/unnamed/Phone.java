package unnamed;

import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import gateway.GatewayServer;
import gateway.ImSide;

/**
 * Test harness for whole jobs: the gateway stand-in on a free local port and the MIDlet
 * (com.bridatix.app.MIM) in MicroEmulator headless, with the app properties of mim.jad pointed at
 * that port. MicroEmulator keeps one MIDlet per JVM, so each test class starts one phone (the
 * build runs each test class in a JVM of its own).
 */
public final class Phone {

	public static GatewayServer gateway;

	/** The record stores: "memory", or "file" (in user.home/.microemulator, kept for a next start). */
	public static String rms = "memory";

	private Phone() {
	}

	/**
	 * Starts the gateway stand-in and the MIDlet; extra JAD lines ("key: value") are added or
	 * replace those of mim.jad. Returns when the MIDlet's init thread has ended.
	 */
	public static void start(String... jadLines) throws Exception {
		gateway = new GatewayServer(0);
		gateway.register(121, new ImSide(Paths.get("stubs/accounts.txt")));
		gateway.start();
		startMidlet(String.valueOf(gateway.getPort()), rms, jadLines);
	}

	/**
	 * Starts the MIDlet in MicroEmulator headless with the app properties of mim.jad pointed at
	 * the gateway port, the record stores rms ("memory" or "file") and the extra JAD lines.
	 * Returns when the MIDlet's init thread has ended.
	 */
	public static void startMidlet(String port, String rms, String... jadLines) throws Exception {
		List<String> lines = new ArrayList<String>();
		for (String line : Files.readAllLines(Paths.get("mim.jad"), StandardCharsets.UTF_8)) {
			String key = line.substring(0, line.indexOf(':'));
			boolean replaced = false;
			for (String extra : jadLines) {
				replaced |= extra.startsWith(key + ":");
			}
			if (!replaced) {
				lines.add(line.replace("18080", port));
			}
		}
		for (String extra : jadLines) {
			lines.add(extra);
		}
		File jad = File.createTempFile("mim", ".jad");
		jad.deleteOnExit();
		Files.write(jad.toPath(), lines, StandardCharsets.UTF_8);
		System.setProperty("java.awt.headless", "true");
		org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "--rms", rms, "--propertiesjad",
				jad.getPath(), "com.bridatix.app.MIM" });
		await("MIDlet started", () -> AppContext.started);
	}

	/** Signs in from the sign-in screen as a user does: types the account and presses OK. */
	public static void signIn(MsnMenuScreen screen, String user, String password) {
		ui(() -> {
			screen.usernameCell.setText(user);
			screen.passwordCell.setText(password);
			screen.onOkPressed();
		});
	}

	/** Whether the screen is on the display: active and its views laid in a layer. */
	public static boolean shown(ScreenWrapper screen) {
		return screen.active && screen.getRootView().parent != null;
	}

	/** Waits up to 20 s for the condition; fails with the text when it does not come. */
	public static void await(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!Boolean.TRUE.equals(condition.call())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for: " + what);
			}
			Thread.sleep(50);
		}
	}

	/** Runs the action as the UI does, under the application lock. */
	public static void ui(Runnable action) {
		LayerManager.getLock().lock();
		try {
			action.run();
		} finally {
			LayerManager.getLock().unlock();
		}
	}

	/** The text of the dialog shown last over the screens, null when none is shown. */
	public static String dialogText() {
		Vector children = LayerManager.getInstance().getOrCreateLayer().children;
		for (int i = children.size() - 1; i >= 0; i--) {
			if (children.elementAt(i) instanceof AlertDialog) {
				return ((AlertDialog) children.elementAt(i)).message.text;
			}
		}
		return null;
	}

	/** A UDP port free on this machine, for the SMS port (umx-sms-port). */
	public static String freePort() throws IOException {
		DatagramSocket socket = new DatagramSocket(0);
		String port = String.valueOf(socket.getLocalPort());
		socket.close();
		return port;
	}

	/** Delivers a push text to the application's SMS port as the phone would. */
	public static void sms(String port, String text) throws IOException {
		org.microemu.cldc.sms.Connection.main(new String[] { port, text });
	}
}
