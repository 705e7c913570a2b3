/*
 * Holds one message's type code, payload and header table in public, mutable fields.
 */
package unnamed;

import java.util.Hashtable;

public final class MessageEntry
{
    public int type = 0;
    public Object payload;
    public Hashtable headers;

    public MessageEntry(int type, Object payload, Hashtable headers)
    {
        this.type = type;
        this.payload = payload;
        this.headers = headers;
    }

}
