package unnamed;

import java.util.Vector;

/**
 * Finds and matches Cookie2 records by path, type and name, and converts between paths and
 * strings.
 */
public interface ServiceCodec
{

    public static final char PATH_SEPARATOR = "/".charAt(0);


    public abstract Cookie2[] lookupRecords(String path, int type, String name, 
            boolean exact, String filter)
        throws ServiceException, IllegalArgumentException;

    public abstract boolean matchRecord(String path, int type, String name, boolean exact, 
            Cookie2 cookie);

    public abstract String toPathString(Cookie2 cookie);

    public abstract String joinPath(Vector parts)
        throws IllegalArgumentException;

}
