package unnamed;

/**
 * Request state of a service: the provisioning flow path and state data, the list folder and
 * filter of the last refresh, and whether a sign-in request is under way.
 */
public final class ServiceState
{
	private String folderId = null;
	private String filter = null;
	boolean busy = false;

	/**
	 * No provisioning flow is under way in this build: no path and no state data.
	 */
	public final String getFlowPath()
	{
		return null;
	}

	public final String getStateData()
	{
		return null;
	}

	public final void setStatus(String status)
	{
	}

	public final String getFolderId()
	{
		return this.folderId;
	}

	public final String getFilter()
	{
		return this.filter;
	}

	final void setList(String folderId, String filter)
	{
		this.folderId = folderId;
		this.filter = filter;
	}

	public final boolean isBusy()
	{
		return this.busy;
	}
}
