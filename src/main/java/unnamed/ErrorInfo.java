/*
 * Turns an error notice held as key=value text in a byte range into fields. The constructor looks
 * up each field by its key, kept as a char array that ends in '=' (built in the static block), and
 * parses it with a ByteUtil reader for its kind. A key that is missing leaves the default passed
 * to that reader. The isType methods and matchesType then sort the notice by its payloadType.
 */
package unnamed;

/**
 * Reads key=value fields from bytes offset to offset+length. Each read passes null, false or 0L as
 * the field's default.
 */
public final class ErrorInfo
{
    private String text;
    /**
     * Read from the "k=" field; it stays null when that field is missing, and then none of the
     * fixed isType checks match.
     */
    public String payloadType;
    public boolean display;
    public boolean fatal;
    public boolean reconnect;
    public long timestamp;
    public boolean clearIdentity;
    public boolean flagG;
    private static final char[] TEXT_KEY;
    private static final char[] DISPLAY_KEY;
    private static final char[] FATAL_KEY;
    private static final char[] RECONNECT_KEY;
    private static final char[] PAYLOAD_TYPE_KEY;
    private static final char[] TIMESTAMP_KEY;
    private static final char[] CLEAR_IDENTITY_KEY;
    private static final char[] FLAG_G_KEY;
    
    public ErrorInfo(final byte[] array, final int offset, final int length) {
        this.text = null;
        this.payloadType = null;
        this.display = false;
        this.fatal = false;
        this.reconnect = false;
        this.timestamp = 0L;
        this.clearIdentity = false;
        this.flagG = false;
        // Every read searches the same bounds, offset up to offset+length, so the order of the
        // reads does not change any result.
        this.text = ByteUtil.readStringAt(array, offset, offset + length, ErrorInfo.TEXT_KEY, null);
        this.display = ByteUtil.readBooleanAt(array, offset, offset + length, ErrorInfo.DISPLAY_KEY, false);
        this.fatal = ByteUtil.readBooleanAt(array, offset, offset + length, ErrorInfo.FATAL_KEY, false);
        this.reconnect = ByteUtil.readBooleanAt(array, offset, offset + length, ErrorInfo.RECONNECT_KEY, false);
        this.payloadType = ByteUtil.readStringAt(array, offset, offset + length, ErrorInfo.PAYLOAD_TYPE_KEY, null);
        // The "rt=" field is parsed as a long; 0L stands for a missing field.
        this.timestamp = ByteUtil.readLongAt(array, offset, offset + length, ErrorInfo.TIMESTAMP_KEY, 0L);
        this.clearIdentity = ByteUtil.readBooleanAt(array, offset, offset + length, ErrorInfo.CLEAR_IDENTITY_KEY, false);
        this.flagG = ByteUtil.readBooleanAt(array, offset, offset + length, ErrorInfo.FLAG_G_KEY, false);
    }
    
    /**
     * Never returns null. Absent text reads as "".
     */
    public final String getText() {
        // The text field stays null when "t=" is missing, so callers never have to test for null.
        if (this.text == null) {
            return "";
        }
        return this.text;
    }
    
    /**
     * Exact string comparisons. A null type matches none of them.
     */
    public final boolean isType1524() {
        return this.payloadType != null && this.payloadType.equals("1524");
    }
    
    public final boolean isType1523() {
        return this.payloadType != null && this.payloadType.equals("1523");
    }
    
    public final boolean isTypeSeven() {
        return this.payloadType != null && this.payloadType.equals("7");
    }
    
    /**
     * Unlike the fixed checks, this compares against a type chosen by the caller, through
     * StringUtil.isEqual.
     */
    public final boolean matchesType(final String type) {
        return StringUtil.isEqual(this.payloadType, type);
    }
    
    static {
        TEXT_KEY = new char[] { 't', '=' };
        DISPLAY_KEY = new char[] { 'd', '=' };
        FATAL_KEY = new char[] { 'f', '=' };
        RECONNECT_KEY = new char[] { 'r', '=' };
        PAYLOAD_TYPE_KEY = new char[] { 'k', '=' };
        // Three keys are two letters long: "rt=", "cc=" and "co=".
        TIMESTAMP_KEY = new char[] { 'r', 't', '=' };
        CLEAR_IDENTITY_KEY = new char[] { 'c', 'c', '=' };
        FLAG_G_KEY = new char[] { 'c', 'o', '=' };
    }
}
