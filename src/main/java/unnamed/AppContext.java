package unnamed;

import com.bridatix.publics.BaseMidlet;

/**
 * Static state of the running application. BaseMidlet fills the midlet, timer, display and the
 * flags read from the app properties; the rest is set or read by the parts that name it.
 */
public class AppContext
{

	// Billing states as the gateway sends them in "bs=" and UmxSettings keeps them (slot 4).
	public static final int statusOk = 0;
	public static final int statusWarn = 1;
	public static final int statusHold = 2;
	// Billing state before the gateway has answered.
	public static final int defaultAccessRetryCount = statusOk;
	// Billing states stored for the push error codes 1523 and 1524.
	public static final int defaultRetry = statusHold;
	public static final int altRetry = statusWarn;

	public static BaseMidlet midlet;
	public static BaseTimer timer;
	public static Navigator displayHandler;

	// Ids of the activated sub-apps (MIM activates 10005).
	public static IntVector screens = new IntVector(4, 4, true);

	// Lifecycle.
	public static boolean running = true;
	public static boolean started;
	public static boolean paused;
	public static boolean exiting;
	public static boolean destroyBlocked;
	public static long startTime = System.currentTimeMillis();
	// 0 while the network threads may run.
	public static int appState;

	// Flags from the app properties (BaseMidlet).
	public static boolean touchEnabled;
	public static boolean debugEnabled;
	public static boolean bundledConnect;
	public static boolean directEntry;
	public static boolean hiddenTextBox;
	public static boolean hiddenTextBoxSecure;
	public static boolean iconsEnabled;
	public static boolean flushCometPoll;
	public static boolean noPromptForPlatform;
	public static boolean rightToLeft;
	public static boolean pushEnabled;
	public static boolean sppPush;

	public static boolean unlocked;
	public static boolean lineBreaks;
	public static boolean workInProgress;
	public static boolean limitedMode;
	public static boolean keepDialogs;
	public static boolean firstRunNotice;
	public static boolean strictReadStatus;
	public static boolean filterEnabled;
	public static boolean deferWhenOffline;
	public static boolean useSessionKeys;
	public static boolean resumable;
	public static boolean trackStatus;
	public static boolean showLabels;
	public static boolean skipDomain;
	public static boolean passwordEnabled;

	// Gateway session.
	// 1 = debug login.
	public static int loginMode;
	// 1 = UDP endpoints.
	public static int transportMode;
	// Protocol version the client speaks until the gateway answers "spv=" 4 or more.
	public static int protocolVersion = 3;
	public static byte defaultMessageType = 3;
	public static char separator = ',';
	public static long lastLoginTime;
	public static long sleepCheckTimestamp;
}
