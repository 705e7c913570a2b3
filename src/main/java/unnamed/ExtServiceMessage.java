/*
 * Builds, serializes, parses and decrypts messages that carry a service id, command id, flag byte
 * and text payload, passing 89 to the GatewayMessage constructor. Outgoing messages collect
 * key=value fields in payloadBuilder, fix them with finishPayload and are then written by
 * serialize, which hands the body to writeEncryptedBody when flag value 4 is set. Incoming bytes
 * go through readFields, which records in headerLength where the body length sits. decrypt then
 * swaps the encrypted body in payload for plaintext. Both directions take the key for the service
 * id from MessageTransport.findPendingBytes.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ExtServiceMessage extends GatewayMessage
{

    public ExtServiceMessage()
    {
        super((byte)89);
        messageType = AppContext.defaultMessageType;
        serviceId = 0;
        commandId = 0;
        channel = 0;
        priority = 0;
        flags = 0;
        extraLength = 0;
        salt = new byte[4];
        paddingLength = 0;
        headerLength = 0;
        payloadText = "";
        extraData = null;
        payloadBuilder = new StringBuffer();
    }

    public ExtServiceMessage(int serviceId, int commandId)
    {
        this();
        this.serviceId = serviceId;
        this.commandId = commandId;
    }

    public final boolean isEncrypted()
    {
        if ((flags & 4) != 0)
            return true;
        else
            return false;
    }

    /**
     * Returns true without changes when the message is not encrypted or no key is found, and false
     * on inconsistent lengths or a failed decryption. The body follows headerLength and its 2-byte
     * length field. The IV is the first 8 bytes of CryptoUtil.hmac over the key and the 4-byte
     * salt.
     */
    public final boolean decrypt()
    {
        boolean success = true;
        if (isEncrypted())
        {
            byte keyBytes[] = MessageTransport.findPendingBytes(serviceId);
            if (keyBytes != null)
            {
                int bodyLength = payload.length - headerLength - 2;
                if (headerLength < 0 || bodyLength < 0 || paddingLength < 0 || paddingLength > bodyLength)
                {
                    Log.log("Failed to decrypt message.", 21);
                    success = false;
                    return success;
                }
                byte md5[] = CryptoUtil.hmac(keyBytes, salt);
                byte iv[] = new byte[8];
                System.arraycopy(md5, 0, iv, 0, 8);
                byte scratch[] = null;
                try
                {
                    scratch = CryptoUtil.decrypt(payload, headerLength + 2, keyBytes, iv, paddingLength);
                }
                catch (IOException ioe)
                {
                    Log.log("Failed to decrypt message.", 21);
                    success = false;
                    return success;
                }
                if (scratch == null || scratch.length > bodyLength - paddingLength)
                {
                    Log.log("Failed to decrypt message.", 21);
                    success = false;
                    return success;
                }
                // With padding, the payload is rebuilt shorter: the header is copied, the length
                // field is set to the plaintext length, and length is reduced. A 30-byte payload
                // with headerLength 20 and padding 3 becomes 27 bytes, with the plaintext at
                // offset 22. Without padding, the array and its length field are kept.
                if (paddingLength > 0)
                {
                    byte newPayload[] = new byte[payload.length - paddingLength];
                    System.arraycopy(payload, 0, newPayload, 0, headerLength);
                    ByteUtil.writeChar((char)scratch.length, newPayload, headerLength);
                    payload = newPayload;
                    length -= paddingLength;
                }
                System.arraycopy(scratch, 0, payload, headerLength + 2, scratch.length);
                // -5 clears only the value 4 bit, so isEncrypted turns false and a repeated
                // decrypt does nothing.
                flags &= -5;
            }
        }
        return success;
    }

    /**
     * The fixed header is 23 bytes: four ints, five bytes and a short. serLength is only an
     * estimate, since writeUTF can use several bytes per character.
     */
    public final byte[] serialize()
    {
        int serLength = 23 + extraLength + payloadText.length() + 2;
        if (extraData != null)
            serLength += extraData.length;
        ByteArrayOutputStream buffer = new ByteOutputBuffer(serLength);
        DataOutputStream out = new DataOutputStream(buffer);
        try
        {
            out.writeInt(sequence);
            out.writeInt(sessionId);
            out.writeByte(type);
            out.writeByte(messageType);
            out.writeInt(serviceId);
            out.writeInt(commandId);
            out.writeByte(channel);
            out.writeByte(priority);
            out.writeByte(flags);
            out.writeShort(extraLength);
            // The encrypted body is written only when extraLength is positive.
            if (extraLength > 0 && isEncrypted())
                writeEncryptedBody(out);
            if (!isEncrypted())
            {
                headerLength = (short)(23 + extraLength);
                out.writeUTF(payloadText);
                if (extraData != null)
                    out.write(extraData, 0, extraData.length);
            }
            out.close();
        }
        catch (IOException ioe)
        {
            Log.error(ioe);
        }
        byte result[] = buffer.toByteArray();
        // the UTF length prefix must also cover the raw extra data appended after the text
        if (extraData != null && !isEncrypted())
        {
            // With extraLength 0, text "ab" and 3 extra bytes, the prefix at offset 23 goes from 2
            // to 5 and the result is 30 bytes.
            int lengthIndex = 23 + extraLength;
            int oldExtLength = ByteUtil.readChar(result, lengthIndex);
            int newExtLength = oldExtLength + extraData.length;
            ByteUtil.writeChar((char)newExtLength, result, lengthIndex);
        }
        return result;
    }

    /**
     * Writes the 4-byte salt, a one-byte padding count, a 2-byte ciphertext length and the
     * ciphertext, which is the layout readFields and decrypt expect. The salt holds the sequence
     * number, so the IV follows it. The text and extraData are encrypted together, and extraData
     * is then cleared. The padding count is 8 minus the data length mod 8, giving 1 to 8: 13 bytes
     * give 3, and 16 bytes give 8.
     */
    private final void writeEncryptedBody(DataOutputStream out)
        throws IOException
    {
        byte iv[] = new byte[8];
        byte key[] = MessageTransport.findPendingBytes(serviceId);
        ByteUtil.writeInt(sequence, salt, 0);
        byte md5[] = CryptoUtil.hmac(key, salt);
        System.arraycopy(md5, 0, iv, 0, 8);
        byte data[] = payloadText.getBytes();
        if (extraData != null)
        {
            byte newData[] = new byte[data.length + extraData.length];
            System.arraycopy(data, 0, newData, 0, data.length);
            System.arraycopy(extraData, 0, newData, data.length, extraData.length);
            data = newData;
        }
        extraData = null;
        int numBytes = 8 - data.length % 8;
        paddingLength = (byte)numBytes;
        byte encrypted[] = CryptoUtil.encrypt(data, key, iv, CryptoUtil.zero);
        out.write(salt, 0, 4);
        out.write(numBytes);
        out.writeShort((short)encrypted.length);
        out.write(encrypted, 0, encrypted.length);
    }

    public final void readFields(byte data[])
        throws IOException
    {
        PositionedByteInput bin = new PositionedByteInput(data);
        DataInputStream in = new DataInputStream(bin);
        long skipped = 0L;
        if ((skipped = in.skip(GatewayMessage.getHeaderSize())) != (long)GatewayMessage.getHeaderSize())
            Log.log("Malformed Ext Service message.  Incorrect number of bytes skipped.", 21);
        length = data.length - GatewayMessage.getHeaderSize();
        messageType = in.readByte();
        serviceId = in.readInt();
        commandId = in.readInt();
        channel = in.readByte();
        priority = in.readByte();
        flags = in.readByte();
        extraLength = in.readShort();
        // Optional header parts follow according to the flags: value 1 adds 12 skipped bytes, 4
        // adds the salt and padding count, and 0x80 adds a UTF string that is read and discarded.
        if ((flags & 1) == 1)
            in.skip(12L);
        if ((flags & 4) == 4)
        {
            in.read(salt, 0, 4);
            paddingLength = (byte)in.read();
        }
        if ((flags & 0x80) == 128)
            in.readUTF();
        // headerLength is used as an offset into data, where the body's 2-byte length is read.
        headerLength = (short)bin.position();
        payload = data;
        if (headerLength < 0 || headerLength + 2 > payload.length)
            throw new IOException((new StringBuffer()).append("Bad packet length: got ").append(payload.length).append(", header ").append(headerLength).toString());
        // The packet must end exactly after the body: headerLength 25 with a body length of 10
        // requires 37 bytes, and anything else throws IOException.
        char bodyLengthOnTheWire = ByteUtil.readChar(payload, headerLength);
        int expected = headerLength + bodyLengthOnTheWire + 2;
        if (payload.length != expected)
            throw new IOException((new StringBuffer()).append("Bad packet length: got ").append(payload.length).append(", expected ").append(expected).toString());
        else
            return;
    }

    /**
     * Any exception while describing the command is replaced by a fixed text.
     */
    public final String toString()
    {
        StringBuffer s = new StringBuffer();
        try
        {
            s.append(ServiceCodes.describeCommand(serviceId, commandId));
            s.append(" (");
            s.append(commandId);
            s.append(")");
            if ((1 & flags) == 1)
                s.append(" [Fragment]");
            s.append(", seq: ");
            s.append(sequence);
            s.append(", sessId: ");
            s.append(sessionId);
            if (retryCount > 0)
            {
                s.append(", retries: ");
                s.append(retryCount);
            }
        }
        catch (Exception e)
        {
            s.append("ExtSvcMsg - exception try to dump");
        }
        return s.toString();
    }

    /**
     * Only service 10 with command 2004 asks for an acknowledgement.
     */
    public final boolean isAckRequired()
    {
        if (serviceId == 10 && commandId == 2004)
            return true;
        else
            return false;
    }

    public final boolean isRetryable()
    {
        if (serviceId == 13 && commandId == 5002)
            return true;
        else
            return false;
    }

    public final void appendSeparator()
    {
        payloadBuilder.append('\002');
    }

    /**
     * Fields are separated by \001 and groups by \002 (appendSeparator). A key gets \001 before it
     * unless the builder is empty or ends in \002, and '=' after it unless it already ends with
     * one. An empty key is allowed only at such a start, where the value is added bare; elsewhere
     * it throws IllegalArgumentException. For example, a=1, b=2, a separator and c=3 build
     * "a=1\001b=2\002c=3".
     */
    private void appendKey(String key)
    {
        int sbLength = payloadBuilder.length();
        if (StringUtil.isNotEmpty(key))
        {
            if (sbLength > 0 && payloadBuilder.charAt(sbLength - 1) != '\002')
                payloadBuilder.append('\001');
            payloadBuilder.append(key);
            if (key.charAt(key.length() - 1) != '=')
                payloadBuilder.append('=');
        } else
        if (sbLength > 0 && payloadBuilder.charAt(sbLength - 1) != '\002')
            throw new IllegalArgumentException("Cannot add additional fields without a key.");
    }

    public final void appendField(String key, String value)
    {
        appendField(key, value, false);
    }

    public final void appendField(String key, String value, boolean allowEmpty)
    {
        // Values that StringUtil.isNotEmpty rejects are dropped, key included, unless allowEmpty
        // is true; a null value then adds the key alone.
        if (allowEmpty || StringUtil.isNotEmpty(value))
        {
            appendKey(key);
            if (value != null)
                payloadBuilder.append(value);
            else
                payloadBuilder.append("");
        }
    }

    public final void appendField(String key, int value)
    {
        appendKey(key);
        payloadBuilder.append(value);
    }

    public final void appendField(String key, long value)
    {
        appendKey(key);
        payloadBuilder.append(value);
    }

    public final void appendField(String key, boolean value)
    {
        appendKey(key);
        payloadBuilder.append(value);
    }

    /**
     * Must run before serialize, which reads only payloadText; clearing the builder lets the next
     * payload start empty.
     */
    public final void finishPayload()
    {
        payloadText = payloadBuilder.toString();
        payloadBuilder.delete(0, payloadBuilder.length());
    }

    public byte messageType;
    public int serviceId;
    public int commandId;
    public byte channel;
    public byte priority;
    public byte flags;
    public short extraLength;
    public byte salt[];
    public byte paddingLength;
    public short headerLength;
    public byte extraData[];
    public String payloadText;
    public StringBuffer payloadBuilder;
}
