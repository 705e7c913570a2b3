package unnamed;

/**
 * Request state of a service: the provisioning flow path and state data, the list folder and
 * filter of the last refresh, and whether a sign-in request is under way.
 */
public final class ServiceState
{
	private String flowPath = null;
	private String stateData = null;
	private String folderId = null;
	private String filter = null;
	boolean busy = false;

	public final String getFlowPath()
	{
		return this.flowPath;
	}

	public final String getStateData()
	{
		return this.stateData;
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
