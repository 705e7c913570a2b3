/*
 * Holds one eagerly built UmxSettings over a PropertyBag named CommonTransportProperties, returned
 * by every getInstance call.
 */
package unnamed;

public final class CommonPropertiesHolder
{
    private static final UmxSettings instance = new UmxSettings(new PropertyBag("CommonTransportProperties", 1, true));

    public static final UmxSettings getInstance()
    {
        return instance;
    }

    private CommonPropertiesHolder()
    {
    }
}
