package unnamed;

import java.util.Hashtable;

public final class MessageEntry
{
    public int type = 0;
    public Object payload;
    public Hashtable headers;

    public MessageEntry(int nType, Object obj, Hashtable hash)
    {
        type = nType;
        payload = obj;
        headers = hash;
    }

}
