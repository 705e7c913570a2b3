package unnamed;

public final class TransportFactory
{
    // return the properties object for a service
    public static final Service createProperties(int svcId)
    {
        ServiceImpl result = null;
        switch (svcId)
        {
            case 121:
                result = SharedApHolder.getInstance();
                break;

            default:
        }
        return result;
    }

    // return common transport properties
    public static final UmxSettings getCommonProperties()
    {
        return CommonPropertiesHolder.getInstance();
    }

    // return a DQ service
    public static final ProvisionClient createDq()
    {
        ProvisionClient dq = new ProvisionClient();

        return dq;
    }
}
