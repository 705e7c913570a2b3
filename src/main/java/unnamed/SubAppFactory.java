package unnamed;

/**
 * The sub-app of a service: setServiceId joins it to the service's engine, screen and thread list.
 */
public class SubAppFactory extends MessageActions
{
	public SubAppFactory()
	{
		super(0);
	}

	public final void setServiceId(int serviceId)
	{
		this.appId = serviceId;
		this.app = TransportFactory.createProperties(serviceId);
		ChatAppBase screen = (ChatAppBase)Screen.getInstance(AppContext.midlet.toSubAppId(serviceId));
		this.sessionStore = screen;
		this.threadStore = screen.getRecordStore();
	}
}
