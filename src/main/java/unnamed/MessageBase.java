package unnamed;

/**
 * Base class for a message
 */


public class MessageBase {
    /** Status of the message */
    public int status = 0;
    
    /** Does the message have an attachment */
    public boolean hasAttachment = false;
    /** Is the message deleted */
    public boolean deleted = false;
    /** The message timestamp */
    public long timestamp = 0;
    /** The subject */
    public String subject = null;
    /** Was this message sent to someone */
    public boolean sent = false;
    /** The recipient of the message */
    public String recipient = null;
	
    /** Sets the recipient only if none is set yet */
	public void setRecipient(String recipient)
    {
        // Only the first non-empty recipient is kept. Later calls, including ones passing null,
        // leave an existing recipient unchanged.
        if(StringUtil.isEmpty(this.recipient))
            this.recipient = recipient;
    }	
}
