package unnamed;

/**
 * Reads key=value fields from bytes offset to offset+length. Each read passes null, false or 0L as
 * the field's default.
 */
public final class PushPayload
{
    private String text;
    public String payloadType;
    public boolean flagB;
    public boolean flagC;
    public boolean flagD;
    public long timestamp;
    public boolean flagF;
    public boolean flagG;
    private static final char[] TEXT_KEY;
    private static final char[] FLAG_B_KEY;
    private static final char[] FLAG_C_KEY;
    private static final char[] FLAG_D_KEY;
    private static final char[] PAYLOAD_TYPE_KEY;
    private static final char[] TIMESTAMP_KEY;
    private static final char[] FLAG_F_KEY;
    private static final char[] FLAG_G_KEY;
    
    public PushPayload(final byte[] array, final int offset, final int length) {
        this.text = null;
        this.payloadType = null;
        this.flagB = false;
        this.flagC = false;
        this.flagD = false;
        this.timestamp = 0L;
        this.flagF = false;
        this.flagG = false;
        this.text = ByteUtil.readStringAt(array, offset, offset + length, PushPayload.TEXT_KEY, null);
        this.flagB = ByteUtil.readBooleanAt(array, offset, offset + length, PushPayload.FLAG_B_KEY, false);
        this.flagC = ByteUtil.readBooleanAt(array, offset, offset + length, PushPayload.FLAG_C_KEY, false);
        this.flagD = ByteUtil.readBooleanAt(array, offset, offset + length, PushPayload.FLAG_D_KEY, false);
        this.payloadType = ByteUtil.readStringAt(array, offset, offset + length, PushPayload.PAYLOAD_TYPE_KEY, null);
        this.timestamp = ByteUtil.readLongAt(array, offset, offset + length, PushPayload.TIMESTAMP_KEY, 0L);
        this.flagF = ByteUtil.readBooleanAt(array, offset, offset + length, PushPayload.FLAG_F_KEY, false);
        this.flagG = ByteUtil.readBooleanAt(array, offset, offset + length, PushPayload.FLAG_G_KEY, false);
    }
    
    /**
     * Never returns null. Absent text reads as "".
     */
    public final String getText() {
        if (this.text == null) {
            return "";
        }
        return this.text;
    }
    
    /**
     * Exact string comparisons. A null type matches none of them.
     */
    public final boolean isTypeOne524() {
        return this.payloadType != null && this.payloadType.equals("1524");
    }
    
    public final boolean isTypeOne523() {
        return this.payloadType != null && this.payloadType.equals("1523");
    }
    
    public final boolean isTypeSeven() {
        return this.payloadType != null && this.payloadType.equals("7");
    }
    
    public final boolean matchesType(final String type) {
        return StringUtil.isEqual(this.payloadType, type);
    }
    
    static {
        TEXT_KEY = new char[] { 't', '=' };
        FLAG_B_KEY = new char[] { 'd', '=' };
        FLAG_C_KEY = new char[] { 'f', '=' };
        FLAG_D_KEY = new char[] { 'r', '=' };
        PAYLOAD_TYPE_KEY = new char[] { 'k', '=' };
        TIMESTAMP_KEY = new char[] { 'r', 't', '=' };
        FLAG_F_KEY = new char[] { 'c', 'c', '=' };
        FLAG_G_KEY = new char[] { 'c', 'o', '=' };
    }
}
