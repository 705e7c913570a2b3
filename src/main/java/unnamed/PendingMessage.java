package unnamed;

/**
 * Payload bytes associated with an identifier.
 *
 */
public final class PendingMessage {
    public int id;
    public byte[] data;
    
    private PendingMessage() {
    }

    /**
     * The hash is the id, the same key that findPendingBytes matches on.
     */
    public final int hashCode() {
        return this.id;
    }
}
