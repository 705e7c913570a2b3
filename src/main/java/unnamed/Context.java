package unnamed;

/**
 * A view drawn by the display handler before the toolkit screen is shown (the splash); the
 * MIDlet keeps it as its context. bounds is the same Rect as ViewBase.state. It also holds the
 * push state the push alert handler reads: the service settings, the transport settings and the
 * sub-app a push woke (-1 for none).
 */
public abstract class Context extends ViewBase {
	public Rect bounds = state;
	public UmxServerSettings storage = new UmxServerSettings();
	public UmxSettings settings = TransportFactory.getCommonProperties();
	public int pushWakeSubAppId = -1;
}
