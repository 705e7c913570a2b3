package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class ContactGroup
{
	public String nickname = "";
	public String name = "";
	private byte type;
	private boolean isSystem;
	private boolean isDefault;
	/**
	 * contactNames, contactLabels and contactHashes are parallel vectors indexed alike.
	 * filteredContacts holds hashes.
	 */
	private Vector contactNames = null; //Vector of String
	private Vector contactLabels = null; //Vector of String
	private Vector contactHashes = null; //Vector of Integer hashes
	private Vector filteredContacts = null; //Filtered contact hashes
	/**
	 * Guards the contact vectors, but not name, nickname or the flags.
	 */
	private ReadWriteLock contactsLock = new ReadWriteLock("Group.m_contactsLock");
	/**
	 * Starts true, is cleared by deserialization and is set again by setName on a real change.
	 */
	public boolean dirty = true;
	public boolean pendingSync = false;

	/**
	 * Constructor for an empty Group
	 */
	public ContactGroup() 
	{
		this.contactNames = new Vector();
		this.contactLabels = new Vector();
		this.contactHashes = new Vector();
	}
	
	/**
	 * Constructor for Group
	 */
	public ContactGroup(String nickname, String name, byte type, boolean isSystem) 
	{
		this.name = name;
		this.type = type;
		this.isSystem = isSystem;
		this.contactNames = new Vector();
		this.contactLabels = new Vector();
		this.contactHashes= new Vector();
		this.nickname = nickname;
	}

	public final void beginRead()
	{
		this.contactsLock.acquireRead();
	}
	
	public final void endRead()
	{
		this.contactsLock.releaseRead();
	}
	
	public final void beginWrite()
	{
		this.contactsLock.acquireWrite();
	}
	
	public final void endWrite()
	{
		this.contactsLock.releaseWrite();
	}
	 
	/** 
	 * Constructor for Group from a serialized byte array
	 * @param bytes The byte array
	 * @throws IOException 
	 */
	public ContactGroup(byte[] bytes) throws IOException
	{
		// The format is: int version (at most 2), UTF name, byte type, boolean isSystem, boolean
		// isDefault, and a UTF nickname only from version 2 on. A version 1 record leaves nickname
		// "". Contacts are not stored, so a loaded group is always empty.
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
		try
		{
			int version = dis.readInt();
			if(version > 2)
			{
				throw new IOException();
			}
			this.name = dis.readUTF();
			this.type = dis.readByte();
			this.isSystem = dis.readBoolean();
			this.isDefault = dis.readBoolean();
			if(version >= 2)
			{
				this.nickname = dis.readUTF();
			}
			this.contactNames = new Vector();
			this.contactLabels = new Vector();
			this.contactHashes = new Vector();
			this.dirty = false;
		}
		finally
		{
			dis.close();
		}
	}

	/** 
	 * Serializes the Group into a byte array.
	 * @return The serialized byte array or null for exception
	 */
	public final byte[] toBytes()
	{
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		try
		{
			baos = new ByteArrayOutputStream();	
			dos = new DataOutputStream(baos);
			// Always writes version 2. name and nickname must not be null: writeUTF throws
			// NullPointerException, which the IOException handler does not catch.
			dos.writeInt(2);
			dos.writeUTF(this.name);
			dos.writeByte(this.type);
			dos.writeBoolean(this.isSystem);
			dos.writeBoolean(this.isDefault);
			dos.writeUTF(this.nickname);
			dos.flush();
			return baos.toByteArray();
		}			
		catch(IOException e)
		{
			Log.error(e);
			return null;
		}
		finally
		{
			if(dos != null)
			{
				try
				{
					dos.close();
				}
				catch(IOException e)
				{
					Log.error(e);
				}
			}
			if(baos != null)
			{
				try
				{
					baos.close();
				}
				catch(IOException e)
				{
					Log.error(e);
				}
			}
		}		
	}
		
	/** 
	 * Indicates whether this group is equal to another
	 * @param o The object to compare to.
	 * @return <code>true</code> if the objects are equal; <code>false</code> otherwise.
	 */
	public final boolean equals(Object o)
	{
		// Equality needs both nickname and name to match. hashCode uses only name, so equal groups
		// hash alike.
		if(o instanceof ContactGroup)
		{
			ContactGroup other = (ContactGroup)o;
			if(!other.nickname.equals(this.nickname))
			{
				return false;
			}
			return other.name == null ? this.name == null : other.name.equals(this.name);
		}
		return false;
	}

 	 /**
	  * Hash of the group name
	  */
	public final int hashCode()
	{
		if(this.name != null)
		{
			return this.name.hashCode();
		}
		else
		{
			return 0;
		}
	}	
	
	/** 
	 * Renames the group
	 * @param name The new name for the group
	 */
	public final void setName(String name)
	{
		// Marks the group dirty only when the name actually changes. null counts as a value.
		if(name == null && this.name != null
			|| name != null && this.name == null
			|| name != null && this.name != null && !name.equals(this.name))
		{
			this.name = name;
			this.dirty = true;
		}
	}

	/**
	 * Gets the contact names of the group
	 * @return The contact names
	 */
	public final Vector getContactNames()
	{
		// Returns the live vector and holds the lock only while fetching it. Callers that iterate
		// must hold beginRead themselves.
		this.beginRead();
		try
		{
			return this.contactNames;
		}
		finally
		{
			this.endRead();
		}
	}

	/**
	 * Gets the contact labels of the group
	 * @return The contact labels
	 */
	public final Vector getContactLabels()
	{
		this.beginRead();
		try
		{
			return this.contactLabels;
		}
		finally
		{
			this.endRead();
		}
	}
	
	/**
	 * Gets the contact hashes of the group
	 * @return The contact hashes
	 */
	public final Vector getContactHashes()
	{
		this.beginRead();
		try
		{
			return this.contactHashes;
		}
		finally
		{
			this.endRead();
		}
	}

	/**
	 * Gets the filtered contacts
	 * @return The filtered contacts, may be null
	 */
	public final Vector getFilteredContacts()
	{
		this.beginRead();
		try
		{
			return this.filteredContacts;
		}
		finally
		{
			this.endRead();
		}
	}

	/**
	 * Gets the filtered contacts if there are any, otherwise the contact hashes
	 * @return The displayed contacts
	 */
	public final Vector getDisplayedContacts()
	{
		this.beginRead();
		try
		{
			// An empty filter falls back to all contacts, so a filter that matches nothing shows
			// everything.
			if(this.filteredContacts == null || this.filteredContacts.size() <= 0)
			{
				return this.contactHashes;
			}
			else
			{
				return this.filteredContacts;
			}
		}
		finally
		{
			this.endRead();
		}
	}

	/**
	 * Sets the filtered contacts
	 * @param filteredContacts The filtered contacts
	 */
	public final void setFilteredContacts(Vector filteredContacts)
	{
		this.beginWrite();
		try
		{
			this.filteredContacts = filteredContacts;
		}
		finally
		{
			this.endWrite();
		}
	}

	/**
	 * Adds a contact to the group unless its hash is already present.
	 * @param name The name of the contact
	 * @param label The label of the contact
	 */
	public final void addContact(String name, String label)
	{
		this.beginWrite();
		try
		{
			// Duplicates are detected by the hash of the name as given, not lowercased. Two names
			// with the same hash are treated as one contact.
			Integer hash = new Integer(name.hashCode());
			if(this.contactHashes.contains(hash))
			{
				return;
			}
			this.contactNames.addElement(name);
			this.contactLabels.addElement(label);
			this.contactHashes.addElement(hash);
		}
		finally
		{
			this.endWrite();
		}
	}

	/**
	 * Gets the number of contact hashes of the contacts in this group
	 * @return  The number of contact hashes of the contacts in this group
	 */
	public final int getContactCount()
	{
		this.beginRead();
		try
		{
			return this.contactHashes.size();
		}
		finally
		{
			this.endRead();
		}
	}

	/**
	 * Clear the group.
	 */
	public final void clearContacts()
	{
		this.beginWrite();
		try
		{
			this.contactNames.removeAllElements();
			this.contactLabels.removeAllElements();
			this.contactHashes.removeAllElements();
			if(this.filteredContacts != null)
			{
				this.filteredContacts.removeAllElements();
			}
		}
		finally
		{
			this.endWrite();
		}
	}

	/**
	 * Remove contact with specified key from the group.
	 * @param keyI The key of the contact to remove
	 */
	public final void removeContact(String keyI)
	{
		if(keyI == null || keyI.length() < 1)
		{
			return;
		}

		this.beginWrite();
		try
		{
			// Matching is by the key as given, as addContact stores it: first in the name list, then
			// falling back to the hash list. The filtered entry is removed by hash in either case.
			String key = keyI;
			Integer hash = new Integer(key.hashCode());
			int cid = -1;
			cid = this.contactNames.indexOf(key);
			if(cid < 0)
			{
				cid = this.contactHashes.indexOf(hash);
				if(cid >=0)
				{
					this.contactNames.removeElementAt(cid);
					this.contactLabels.removeElementAt(cid);
					this.contactHashes.removeElementAt(cid);
				}
			}
			else
			{
				this.contactNames.removeElementAt(cid);
				this.contactLabels.removeElementAt(cid);
				this.contactHashes.removeElementAt(cid);
			}
			if(this.filteredContacts != null)
			{
				int ndx = this.filteredContacts.indexOf(hash);
				if(ndx >= 0)
				{
					this.filteredContacts.removeElementAt(ndx);
				}
			}
		}
		finally
		{
			this.endWrite();
		}
	}

	/**
	 * Sets the nickname of the group
	 * @param nickname The nickname, null is stored as an empty string
	 */
	public final void setNickname(String nickname)
	{
		if(nickname == null)
		{
			this.nickname = "";
		}
		else
		{
			this.nickname = nickname;
		}
	}
}
