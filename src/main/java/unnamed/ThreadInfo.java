package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * One conversation: its id (the thread id of its messages), its key (for a 1:1 thread the decimal
 * hash of the contact address) and the addresses of its members.
 */
public final class ThreadInfo
{
	public long id;
	public String key;
	public boolean isGroup;
	private Vector members = new Vector(1, 1);
	/**
	 * Record id in the thread store, 0 before the first save.
	 */
	public int recordId;

	/**
	 * The key of the 1:1 thread with the address.
	 */
	public static final String keyOf(String address)
	{
		return Integer.toString(address.hashCode());
	}

	public final void setKey(String key)
	{
		this.key = key;
	}

	public final void addContact(Contact contact)
	{
		if (contact != null && !this.members.contains(contact.getAddress())) {
			this.members.addElement(contact.getAddress());
		}
	}

	public final String[] getMembers()
	{
		String[] result = new String[this.members.size()];
		this.members.copyInto(result);
		return result;
	}

	public final String[] getRecipients()
	{
		return this.getMembers();
	}

	/**
	 * A thread without members is still being composed.
	 */
	public final boolean isDraft()
	{
		return this.members.size() == 0;
	}

	final byte[] toBytes() throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(1);
		out.writeLong(this.id);
		ByteUtil.writeNullableString(out, this.key);
		out.writeBoolean(this.isGroup);
		ByteUtil.writeStringVector(out, this.members);
		out.close();
		return bytes.toByteArray();
	}

	static final ThreadInfo fromBytes(byte[] data) throws IOException
	{
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		if (in.readInt() != 1) {
			throw new IOException("thread record version");
		}
		ThreadInfo thread = new ThreadInfo();
		thread.id = in.readLong();
		thread.key = in.readUTF();
		thread.isGroup = in.readBoolean();
		thread.members = ByteUtil.readStringVector(in);
		return thread;
	}
}
