package unnamed;

import java.lang.reflect.Proxy;
import java.util.Properties;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Test helper: gives plain JUnit tests MicroEmulator's in-memory RecordStores (and the app
 * properties and resources MIDlet code reads), as the emulator does for a running MIDlet.
 * Call Rms.install() before the first RecordStore use; the stores live for the whole test JVM,
 * so each test uses its own store names.
 */
public final class Rms {
	/** What MIDlet.getAppProperty answers; tests may add to it. */
	public static final Properties appProperties = new Properties();

	private static MemoryRecordStoreManager manager;

	private Rms() {
	}

	/**
	 * Does nothing when an emulator (for example a running MIDlet's) is already in place.
	 */
	public static synchronized void install() {
		if (MIDletBridge.getMicroEmulator() != null) {
			return;
		}
		manager = new MemoryRecordStoreManager();
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Rms.class.getClassLoader(),
				new Class[] {MicroEmulator.class}, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getRecordStoreManager":
						return manager;
					case "getAppProperty":
						return appProperties.getProperty((String) args[0]);
					case "getResourceAsStream":
						return Rms.class.getResourceAsStream((String) args[0]);
					case "checkPermission":
						return 1;
					case "platformRequest":
						return false;
					default:
						return null;
					}
				}));
	}
}
