package unnamed;

/**
 * Fragments and reassembles large ExtServiceMessages. This allows
 * large PDUs to be transported in a stream of smaller packets.
 */
public final class Fragmenter {
    
    /* Fragment reference */
    private final char ref;
    
    /* Service channel */
    private final int channel;
    
    /* Number of bytes to be received to complete reassembly */
    private int remaining;
    
    /* Offsets of the fragments that have been received */
    private IntVector fragments = new IntVector(20, 20, true);
    
    /* Reassembly buffer: the header followed by the complete payload */
    public final byte buffer[];
    
    /* Time the last fragment was received */
    public long lastTouched;

    /* Length of the reassembled header */
    private final int headerLength;

    /* Sequence counter. A sequence is synchronously assigned to
       each fragmented message */
    private volatile static char counter = 1;
    
    /**
     * Create a new Fragmenter from the first message that is received.
     */
    public Fragmenter(ExtServiceMessage msg) {
        this.channel = msg.serviceId;
        this.ref     = PacketIO.readChar(msg.payload, 23);
        this.remaining      = PacketIO.readInt(msg.payload, 25);

        // PDU reference to message payload
        byte buf[] = msg.payload;

        final int msgOff = 21;
        final int msgLen = PacketIO.readChar(buf, msgOff);

        // Header length without the 12 byte fragmentation extension,
        // plus 2 bytes for the payload length
        int len = msg.headerLength - 12 + 2;
        // The total payload length is carried in a 16 bit field
        if (this.remaining < 0 || this.remaining > 0xFFFF || len < 23)
            throw new IllegalArgumentException("Invalid fragment header");
        this.headerLength = len;
        this.buffer  = new byte[len + this.remaining];

        // Copy the header to the new buffer, but remove this
        // FRAGMENT extension
        System.arraycopy(buf, 0, this.buffer, 0, 21);

        // Remove the extension type
        this.buffer[20] &= ~0x01;

        // Write the extra length without the fragmentation extension
        PacketIO.writeChar((char) (msgLen-12), this.buffer, 21);
        // Copy the rest of the extension data to the new buffer
        if (msgLen - 12 > 0)
            System.arraycopy(buf, 35, this.buffer, 23, msgLen-12);

        // Total payload length in front of the payload data
        PacketIO.writeChar((char) this.remaining, this.buffer, len - 2);
       
        this.lastTouched = System.currentTimeMillis();
    }

    /**
     * Insert a new message fragment into the reassembly.
     * @returns false if this fragment has already been received or
     * fragments are still missing
     * @returns true if all fragments have been received.
     */
    public boolean receiveFragment(ExtServiceMessage fragment) {
        int currentOff = PacketIO.readInt(fragment.payload, 29);
        final int frgLen = PacketIO.readChar(fragment.payload, 33);
        if (currentOff < 0
                || currentOff > this.buffer.length - headerLength - frgLen
                || fragment.payload.length - (headerLength + 12) < frgLen)
            return false;
        if (this.fragments.contains(currentOff))
            return false;
        this.fragments.addElement(currentOff);
        Log.log("Recv fragment ref: " + (int) this.ref + " offset: " +
                 currentOff + " len: " + frgLen, 21);

        // Copy this fragment's payload into the reassembly buffer
        System.arraycopy(fragment.payload, headerLength + 12, this.buffer, headerLength+currentOff, frgLen);
        
        this.remaining -= frgLen;
        
        this.lastTouched = System.currentTimeMillis();
        
        return this.remaining > 0 ? false : true;
    }
    
    public int key() {
        return this.channel << 16 | (this.ref & 0xff);
    }
    
    /**
     * Whether the message carries the FRAGMENT extension.
     */
    public static boolean isFragmented(ExtServiceMessage msg) {
        if ((msg.payload[20] & 0x01) == 0x01)
            return true;
        else
            return false;
    }

    public static int getKey(ExtServiceMessage msg) {
        return msg.serviceId << 16 | (PacketIO.readChar(msg.payload, 23) & 0xff);
    }
    
    /**
     * Split a message into fragments of at most 1024 payload bytes each.
     */
    public static ExtServiceMessage[] split(ExtServiceMessage msg) {
        final int msgLen = PacketIO.readChar(msg.payload, msg.headerLength);
        final int FRAGMENT_SIZE = 1024;
        int packets = msgLen / FRAGMENT_SIZE;
        if (msgLen % FRAGMENT_SIZE > 0)
            packets++;
        
        ExtServiceMessage fragId[] = new ExtServiceMessage[packets];
        final int ref = nextSequence();
        
        // Just use 12 bytes to fill up the header, the rest
        // will be filled in later for each packet.
        final byte buf[] = new byte[msg.headerLength + 12 + 2];

        // Copy the header and add the extension flag
        System.arraycopy(msg.payload, 0, buf, 0, 23);
        buf[20] |= 0x01;
        // Extra length including the fragmentation extension
        PacketIO.writeChar((char) (msg.extraLength+12), buf, 21);
        PacketIO.writeChar((char) ref, buf, 23);
        PacketIO.writeInt((int) msgLen, buf, 25);
        if (msg.headerLength > 23)
          System.arraycopy(msg.payload, 23, buf, 35, msg.headerLength-23);
        
        final int rstlen = msg.headerLength + 12;
        
        int frgOff = 0;
        for (int i = 0; i < packets; i++) {
            int frgLen = i == packets-1 ? msgLen - frgOff : FRAGMENT_SIZE;
            
            // Build subpacket from our fragmentation header.
            final byte frgBuf[] = new byte[buf.length + frgLen];
            System.arraycopy(buf, 0, frgBuf, 0, buf.length);
            
            // Offset and length for this fragment
            PacketIO.writeInt(frgOff, frgBuf, 29);
            PacketIO.writeChar((char) frgLen, frgBuf, 33);
            
            // Fragment payload length
            PacketIO.writeChar((char) frgLen, frgBuf, 12 + msg.headerLength);
            
            // Copy the fragment
            System.arraycopy(msg.payload, msg.headerLength + 2 + frgOff, frgBuf, 12 + msg.headerLength + 2, frgLen);
            
            ExtServiceMessage frg = new ExtServiceMessage();
            frg.messageType = msg.messageType;
            frg.serviceId = msg.serviceId;
            frg.commandId = msg.commandId;
            frg.channel = msg.channel;
            frg.priority = msg.priority;
            frg.flags  = (byte)(msg.flags | 0x01);
            frg.extraLength = (short) (msg.extraLength + 12);
            frg.headerLength = (short) rstlen;
            frg.payload = frgBuf;
            
            fragId[i] = frg;
            
            frgOff += frgLen;
        }
        
        return fragId;
    }
    
    private static final synchronized char nextSequence() {
        return counter++;
    }
}
