package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Holds the information for a contacts icon.
 * @see RawImage
 */
public final class IconRecord {

    /**
     * records record id.
     */
    public int recordId;
    public String name;
    public int largeImageId; // record id of the large image
    public int smallImageId; // record id of the small image
    public String extraText;

    /**
     * Read an IconRecord from a stored entry.
     * 
     * @param cache
     * @param entry
     * @param id
     * @throws IOException
     *             if the record version is not supported
     */
    public IconRecord(ContactIconCache cache, DataInputStream entry, int id) throws IOException {
        // Versions 1 and 2 are accepted. Anything else throws, and getRecord treats that as no
        // record.
        int version = entry.readInt();
        if (version < 1 || version > 2) {
            throw new IOException();
        }
        recordId = id;
        // The field order must match write(): version, large id, small id, name, extraText.
        largeImageId = entry.readInt(); 
        smallImageId = entry.readInt();
        name = entry.readUTF();
        // A version-1 record has no extraText, so it stays null here.
        if (version >= 2) { // version 2 adds extraText
        	extraText = entry.readUTF();
        }
    }

    /**
     * A recordId of 0 marks a record not yet stored, so the first save adds it as a new record.
     */
    public IconRecord(ContactIconCache cache) {
        smallImageId = 0;
        largeImageId = 0;
        recordId = 0;
        name = "";
        extraText = "";
    }
    
    /**
     * Writes the IconRecord to a stream.
     * 
     * @param entry
     * @throws IOException
     */
    public final void write(DataOutputStream entry) throws IOException {
        // This always writes version 2, so a version-1 record is upgraded the next time it is
        // saved.
        int ver = 2; // version 2 supports extraText
        entry.writeInt(ver);
        entry.writeInt(largeImageId);
        entry.writeInt(smallImageId);
        ByteUtil.writeNullableString(entry, name);
        ByteUtil.writeNullableString(entry, extraText);
    }
}
