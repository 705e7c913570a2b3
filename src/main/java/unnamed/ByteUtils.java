package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.bouncycastle.util.encoders.Base64;

/**
 * Byte array helpers.
 */
public final class ByteUtils {
    
    private ByteUtils() {
    }

    static {
        new Byte( (byte) 0 );
    }
    
    /**
     * Get the string representation of a byte array.
     */
    public static final String bytesToString(byte[] bytes) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        
        try {
            Base64.encode(bytes, stream);
        } catch (IOException io) {
            Log.error(io);
        }
                
        return stream.toString();
    }
    
}
