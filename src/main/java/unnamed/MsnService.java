/*
 * Service object for chat service id 10005. ensureInstance creates one shared instance and runs
 * initStatus before storing it; getInstance returns null until then. initStatus sets up the member
 * list, typing tracker and contact icon cache once. The contact, message and thread stores are
 * created on first access and kept in inherited fields. The ready flag is kept in the inherited
 * chat state object.
 */
package unnamed;

public final class MsnService
	extends ChatAppBase
{
	private boolean initialized = false;
	private static MsnService instance = null;
	
	public MsnService()
	{
		super(StringResources.getString(7), 10005);
	}

  public final void initStatus()
  {
  	// The flag is set only after finishInit returns, so later calls skip setup, and setup that
  	// throws part-way is run again on the next call.
  	if(!initialized)
  	{
  		super.initStatus();
  		
  		memberList = new MemberList("msngroups", true, getServiceName());
    	memberList.persistent = true;
    	aliasHandler = new TypingTracker();
    	updater = new ContactIconCache(this, "msnContactIcons", Bootstrap.getInstance().getIntSetting(64, 10005), Bootstrap.getInstance().getIntSetting(65, 10005));
    	finishInit();
    	
    	initialized = true;
  	}
  }

	/**
	 * Synchronized so that two callers cannot both create an instance; initStatus runs before the
	 * instance is stored.
	 */
	public final static synchronized void ensureInstance()
	{
		if(instance == null)
		{
			MsnService service = new MsnService();
			service.initStatus();
			instance = service;
		}
	}

  public final static MsnService getInstance()
  {
  	return instance;
  }

  public final static boolean isInstanceCreated()
  {
  	return instance != null ? true : false;
  }

	public final PreferenceItem getAppProperties()
  {
  	return MsnSettingsHolder.get();
  }

	public final void closeStores()
	{
    super.closeStores();
		setHidden(true);
	}

	public final ContactStore getContactStore()
	{
		// A load failure is logged and the store is still kept and returned, so later calls do not
		// load it again.
		if(this.contactStore == null)
		{
			this.contactStore = new ContactStore("msncon", this);
			try
			{
				this.contactStore.load();
			}
			catch(Exception e)
			{
				Log.error(e);
			}
		}
		return this.contactStore;
	}
	
	public final boolean isReady()
	{
		ChatState cs = (ChatState)getChatState();
		
		return cs.isEnabled();
	}
	
	public final void setReady(boolean enabled)
	{
		ChatState cs = (ChatState)getChatState();
		
		cs.setEnabled(enabled);
	}
	
	
	public final MessageStore getRecordStore()
	{
		if(messageStore == null)
		{
			this.messageStore = new MessageStore("msnchatdb", this);
		}
		return (MessageStore)messageStore;
	}
	
	public final MessageRecordStore getThreadDb()
	{
		if(threadStore == null)
		{
			threadStore = new MessageRecordStore("msn_msg", this);
			try
			{
				threadStore.ensureOpen();
			}
			catch(Exception e)
			{
				Log.error(e);
			}
		}
		return threadStore;
	}

	/**
	 * A name must pass the general chat check and also be a valid email address.
	 */
	public final boolean isValidName(String identifier)
  {
    // Perform the more general chat check
    if(!super.isValidName(identifier))
    {
      return false;
    }
    return EmailAddress.isValidEmail(identifier);
  }

	public final void onReset()
	{
		setHidden(true);
	}
	
	public final int getUnreadIconId()
	{
		return Bootstrap.getInstance().getIntSetting(69, 10005);
	}

	public final int getReadIconId()
	{
		return Bootstrap.getInstance().getIntSetting(68, 10005);
	}

  public final AutoCompleteModel getLayout()
  {
    return EmoticonTable.getInstance();
  }

	public final int getActiveIconId()
	{
		return Bootstrap.getInstance().getIntSetting(75, 10005);
	}

	public final String getServiceName()
	{
		return StringResources.getString(1096);
	}
}
