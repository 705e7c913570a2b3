/*
 * Gateway message with a 9-byte header: sequence int at offset 0, session id int at offset 4, type
 * byte at offset 8. parse reads that header and descrambles the body when the type's high bit is
 * set. It then builds an ExtServiceMessage for type 89 or a plain message for 12 or 99, and throws
 * on any other type. serialize writes the same header back.
 */
package unnamed;

import java.io.IOException;

public class GatewayMessage {
    public byte type;
    
    public int length;
    
    public int retryCount = -1;
    
    public byte[] payload;
    
    public int sequence = 0;

    public int sessionId = 0;
    
    public GatewayMessage(byte type) {
        this.type = type;
    }
    
    public final void setSessionId(int sessionId) {
    	this.sessionId = sessionId;

		// The payload is rewritten only when it can hold the session id field at bytes 4 to 7.
		if (payload != null && payload.length >= 8) {
			ByteUtil.writeInt(this.sessionId, payload, 4);
		}
    }

	public static final int getHeaderSize() {
		return 9;
	}
	
	public String toString() {
		try {
			String s = ServiceCodes.getCommandName(this.type) + "(" + this.type
					+ ")" + ", seq:" + this.sequence + ", sessId: "
					+ this.sessionId;
			if (this.retryCount > 0) {
				s += ", retries:" + this.retryCount;
			}

			return s;
		} catch (Exception e) {
			return "";
		}
	}	
	
	public boolean isRetryable() {
		return false;
	}
		
	public boolean isAckRequired() {
		return false;
	}
	
	public static final GatewayMessage parse(byte[] msgBytes) throws IOException {
    	int sequence = ByteUtil.readInt(msgBytes, 0); 
    	int sessionId = ByteUtil.readInt(msgBytes, 4);
    	byte type = msgBytes[8];
    	// The high bit marks a scrambled body and is cleared before the type checks, e.g. 0xD9
    	// becomes 0x59 = 89.
    	if ((type & 0x80) == 0x80) {
    		Log.log("descrambling message", 21);    		
    		type &= ~0x80;
    		descramble(msgBytes, sessionId, sequence);
        }
    	GatewayMessage msg = null;
    	if (type == 89) {
    		ExtServiceMessage serviceMsg = new ExtServiceMessage();
    		serviceMsg.readFields(msgBytes);
    		msg = serviceMsg;
    	} else if (type == 12 || type == 99) {
    		msg = new GatewayMessage(type);
    	} else {
    		throw new IOException("NOT VALID MSG TYPE: " + type);
    	}
    	// Set after readFields, so these header values always take precedence.
    	msg.sessionId = sessionId;
    	msg.sequence = sequence;
        return msg;
    }
    
    /**
     * takes a message payload and xors each byte
     * with a 4 byte key
     * @param arr - array to be descrambled
     * @param sessId - session id
     * @param seqId - sequence id
     */
    public static final void descramble(byte[] arr, 
            					  		int sessId, 
            					  		int seqId) {
    	byte[] key = new byte[4];
    	// The key is the four bytes of sessId XOR seqId. The body byte at offset n (n >= 9) is
    	// XORed with key byte (n - 9) mod 4, so running it twice restores the bytes.
    	ByteUtil.writeInt(sessId ^ seqId, key, 0);
    	for (int l = getHeaderSize(); l < arr.length; l = l+4) {
    		for (int i=0; i < key.length && l+i < arr.length; i++) {
    			arr[l+i] = (byte) (arr[l+i] ^ key[i]);
    		}
    	}
    }   
	
	public byte[] serialize() {
		byte[] wrappedData = new byte[getHeaderSize()];
		ByteUtil.writeInt(this.sequence, wrappedData, 0);
		ByteUtil.writeInt(this.sessionId, wrappedData, 4);
		wrappedData[8] = this.type;
		return wrappedData;
	}    
}
