package unnamed;

/**
 * Base of StringResources; no member is used through this type.
 */
public abstract class AbstractLocalizer
{

	protected AbstractLocalizer()
	{
	}
}
