package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Holds information about a specific message.
 *
 */
public final class MessageDetails {
	
    /**
     * Always holds the lowercased value when set through setFrom; fromBytes assigns it as read,
     * without lowercasing.
     */
    public String from = null;					// Lowercased address of sender
    
	private String[] to = null;				// List of to addresses

    /**
     * Equality depends on this field alone; two messages with the same id are equal whatever their
     * other fields hold.
     */
    public long messageId = 0;			// Id of this particular message, used for equality
	
    public long sentTime = 0;
	
    public long timestamp = 0;
    
    public boolean hasPrefix;		// Indicates whether the text is prefixed with a resource string

    public boolean flagged;
	
	private String[] ccList = null;
	
	private String[] bccList = null;

	private String[] attachments = null;

	private String[] labels = null;

	private String[] tags = null;

	public String text = null;
		  								
	/** Reference to the thread this message belongs to */
	public long threadId = 0;
	
	/**
	 * Cooked text values, one per orientation.
	 */
	private int cookedTextHPort = 0;
	private int cookedTextHLand = 0;
	
	/**
	 * The key for which the cooked text has been set.
	 */
	private int cookedTextKey = -1;
	
	public boolean isTempPushMessage = false;

    /**
     * Indicates whether "..." is appended to the text.
     */
	public boolean isTruncated = false;
	
	/**
	 * Bitfield that keeps track of flag like properties of the message.
	 */
	public short flags = 0;
	
	/**
	 * Only 0, 1 and 2 are accepted by setEncoding; fromBytes stores whatever byte it reads.
	 */
	public byte encoding = 2;
	
	public boolean isEncrypted = false;
	
    /**
	 * Public constructor to be able to create an empty object.
	 */
	public MessageDetails() {
	}
	
	/**
	 * Sets the encoding; values outside 0..2 are ignored.
	 */
	public final void setEncoding(byte encoding) {
		if (encoding >= 0 && encoding <= 2)
			this.encoding = encoding;
	}

	/**
	 * Setter for property from.
	 * @param from New value of property from.
	 */
	public final void setFrom(String from) {
		if (from != null) {
			this.from = from.toLowerCase();
		} else {
			this.from = null;
		}
	}

	/**
	 * Only messageId is compared; from, text and timestamp are not consulted here.
	 */
	public final boolean equals(Object other) {
		boolean result = false;
		
		if (other instanceof MessageDetails) {
			if (((MessageDetails)other).messageId == messageId) {
				result = true;
			}
		}
		
		return result;
	}

	/**
	 * A message with an id hashes its id, as equals compares ids. Without one it hashes the
	 * concatenation of from, text and timestamp, skipping null strings (MessageRecordStore makes
	 * the id of a new message from this). For example, from "a", text null and timestamp 5 hash
	 * the string "a5".
	 */
	public final int hashCode() {
		if (messageId != 0) {
			return (int)(messageId ^ (messageId >>> 32));
		}
		String source = "";
		String destination = "";
		
		if (from != null) {
			destination = source + from;
			source = destination;
		}
		
		if (text != null) {
			destination = source + text;
			source = destination;
		}
		
		destination = source + timestamp;
		
		return destination.hashCode();
	}

	public final void setFlags(short flags) {
		if (flags != this.flags) {
			this.flags = flags;
		}
	}
	
	/**
	 * Reads bit 0 of flags, not the flagged field; the two are stored and set independently.
	 */
	public final boolean isFlagged() {
		if ((flags & 1) == 1)
			return true;
		else
			return false;
	}
	
	/**
	 * Getter for the cooked text. Returns 0 if the key does not match the current one.
	 */
	public final int getCookedText(int threadItemKey, int orientation) {
		// Orientation 0 selects the portrait value; any other orientation selects the landscape
		// value.
		int result = 0;
		
		if (threadItemKey == cookedTextKey) {
			if (orientation == 0) {
				result = cookedTextHPort;
			} else {
				result = cookedTextHLand;
			}
		}
		
		return result;
	}
	
	/**
	 * Setter for the cooked text.
	 */
	public final void setCookedText(int threadItemKey, int orientation, int value) {
		// The key must be applied first, because a new key clears both stored values before this
		// one is written.
		setCookedKey(threadItemKey);
		
		if (orientation == 0) {
			cookedTextHPort = value;
		} else {
			cookedTextHLand = value;
		}
	}
	
	/**
	 * Switching keys zeroes both orientations, so a value cached under one key is never returned
	 * for another.
	 */
	private void setCookedKey(int value) {
		if (value != cookedTextKey) {
			cookedTextHPort = 0;
			cookedTextHLand = 0;
			cookedTextKey = value;
		}
	}
	
	/**
	 * Writes a String array.
	 * @param dos Store in which to write the data.
	 * @param value Array to be written.
	 * @throws IOException
	 */
	private static void writeStringArray(DataOutputStream dos, String[] value) throws IOException {
		if (value != null) {
			Log.debug("storeArrayToDos len = " + value.length);
			
			dos.writeInt(value.length);
			
			for (int i = 0, c = value.length; i < c; i++) {
				if (value[i] != null) {
					ByteUtil.writeNullableString(dos, value[i]);
				}
			}
		} else {
			dos.writeInt(0);
		}
	}
	
	/**
	 * Reads a String array.
	 * @param dis Pipe from which to read
	 * @return the array which has been read, never null.
	 * @throws IOException
	 */
	private static String[] readStringArray(DataInputStream dis) throws IOException {
		String[] result;
		result = new String[dis.readInt()];
		for (int i = 0, c = result.length; i < c; i++) {
			result[i] = dis.readUTF();
		}
		return result;
	}

	public final byte[] toBytes() {
		// fromBytes rejects versions above this one and reads only the fields that each older
		// version carried.
		final int version = 3;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(output);
		try {
			// The field order below must match the read order in fromBytes exactly; threadId and
			// selectedIndex are not stored.
			dos.writeInt(version);

			ByteUtil.writeNullableString(dos, from);
			writeStringArray(dos, to);
			
			dos.writeLong(messageId);
			dos.writeLong(sentTime);
			dos.writeLong(timestamp);
			dos.writeBoolean(hasPrefix);
			dos.writeBoolean(flagged);
			
			writeStringArray(dos, ccList);
			writeStringArray(dos, bccList);
			writeStringArray(dos, attachments);
			writeStringArray(dos, labels);
			writeStringArray(dos, tags);
			
			ByteUtil.writeNullableString(dos, text);

			dos.writeShort(flags);
			dos.writeByte(encoding);
			dos.writeBoolean(isEncrypted);
			
			dos.writeInt(cookedTextHPort);
			dos.writeInt(cookedTextHLand);
			dos.writeInt(cookedTextKey);

			dos.writeBoolean(isTempPushMessage);
			dos.writeBoolean(isTruncated);
			// NOTE: If you add more fields to this structure, be sure to change the version value

			dos.flush();
			return output.toByteArray();
		} catch (IOException ioe) {
			// On a write failure the method falls through to return null rather than a partial
			// buffer.
			Log.debug("IOException occurs: " + ioe.toString());
		} finally {
			try {
				dos.close();
			} catch (IOException e) {
				Log.debug("IOException occurs: " + e.toString());
			}
			try {
				output.close();
			} catch (IOException e) {
				Log.debug("IOException occurs: " + e.toString());
			}
		}
		return null;
	}

	/**
	 * Returns null on any failure, including truncated data or a newer version. Fields absent from
	 * older versions keep their defaults.
	 */
	public static final MessageDetails fromBytes(byte[] data) {
		MessageDetails m = null;
		
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
		
		try {
			m = new MessageDetails();

			int version = dis.readInt();
			// Data written by a newer format is refused rather than misread.
			if (version > 3) {
				throw new IOException();
			}

			m.from = dis.readUTF();
			m.to = readStringArray(dis);
			m.messageId = dis.readLong();
			m.sentTime = dis.readLong();
			m.timestamp = dis.readLong();
			m.hasPrefix = dis.readBoolean();
			m.flagged = dis.readBoolean();
			
			m.ccList = readStringArray(dis);
			m.bccList = readStringArray(dis);
			m.attachments = readStringArray(dis);
			m.labels = readStringArray(dis);
			m.tags = readStringArray(dis);

			m.text = dis.readUTF();

			m.flags = dis.readShort();
			m.encoding = dis.readByte();
			m.isEncrypted = dis.readBoolean();

			// Version 1 data leaves cookedTextKey at -1, so getCookedText returns 0 for every real
			// key.
			if (version >= 2) {
				m.cookedTextHPort = dis.readInt();
				m.cookedTextHLand = dis.readInt();
				m.cookedTextKey = dis.readInt();
				
				if (version >= 3) {
					m.isTempPushMessage = dis.readBoolean();
					m.isTruncated = dis.readBoolean();
				}
			}
		} catch (Exception e) {
			Log.error("Failed to internalize MessageDetails exception = ", e);
			m = null;
		} finally {
			try {
				dis.close();
			} catch (IOException ioex) {
				Log.exception(ioex);
			}
		}
		
		return m;
	}
	
	/**
	 * Getter for the text of the message, shortened to 150 characters when long.
	 * @return message text
	 */
	public final String getText() {
		return getTextPreview(false);
	}
	
	/**
	 * Unless full is set, text that with its prefix is longer than 150 characters is cut so the two
	 * make 150. "..." is added whenever isTruncated is set, and the prefix goes in front last. For
	 * example, a 200-character text without prefix yields 150 characters.
	 */
	public final String getTextPreview(boolean full) {
		String result = "";
		
		if (text != null) {
			int length = text.length();
			String prefix = null; 
			
			if (hasPrefix) {
				// The prefix takes part in the length check but is never cut.
				prefix = StringResources.getString(1094) + " ";
				length += prefix.length();
			}
			
			if (length > 150 && !full) {
				result = text.substring(0, text.length() - (length - 150));
			} else {
				result = text;
			}
			
			if (isTruncated) {
				result = result + "...";
			}
			
			if (prefix != null) {
				result = prefix + result;
			}
		}
		
		return result;
	}
	
	public final String toString() {
		return "MessageDetails[" +
			   "threadId=" + threadId + ", " +
			   "from=" + from + ", " + 
			   "m_to[0]=" + (to != null && to.length > 0 ? to[0] : "!!empty!!")  + ", " +
			   "messageId=" + messageId + ", " +
			   "isTempPushMessage=" + isTempPushMessage + ", " +
			   "timestamp=" + timestamp + ", " +
			   "cookedTextHLand=" + cookedTextHLand + ", " +
			   "cookedTextHPort=" + cookedTextHPort + "]";
	}
	
	/**
	 * Index into any list where this message currently is.
	 */
	public int selectedIndex = -1;
	
	public static int STATUS_NONE = 0;
	
	public static int STATUS_READ = 1;
	
	public static int STATUS_SENT = 2;
}
