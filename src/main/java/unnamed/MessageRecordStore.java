/*
 * Persists chat messages in two record tables, inbox at index 0 and outbox at index 1, each
 * guarded by its own lock and sharing one cache of decoded MessageDetails keyed by message id.
 * Each record holds a serialized message plus a fixed header of key fields that scans and seeks
 * test without decoding. ensureOpen must run first; putMessage, getMessage, removeMessage and the
 * list and count methods return null, 0 or nothing for a table that is not open. Writes run
 * putMessage, writeRecord, updateIndex, numbering records in insertion order and evicting the
 * lowest number once over capacity; removals renumber the rest to close the gap.
 */
package unnamed;

import com.bridatix.common.im.MessageDAO;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class MessageRecordStore
    implements MessageDAO
{

    private String inboxName;
    private String outboxName;
    /**
     * Resolves sender names for the name index and is handed each message evicted for capacity.
     */
    private ChatAppBase resolver;
    public RecordTable stores[];
    public Lock locks[];
    /**
     * Parallel to stores and locks: index 0 names the inbox table and 1 the outbox table.
     */
    private String storeNames[];
    /**
     * One cache serves both tables and is keyed only by message id, so clearStore for a single
     * table still empties all of it.
     */
    private EntryCache cache;

    public MessageRecordStore(String name, ChatAppBase r)
    {
        stores = new RecordTable[2];
        locks = new Lock[2];
        storeNames = new String[2];
        inboxName = null;
        outboxName = null;
        resolver = null;
        cache = new EntryCache(50);
        // For a name of chat the tables are chat_inbox and chat_outbox.
        inboxName = (new StringBuffer(String.valueOf(name))).append("_inbox").toString();
        outboxName = (new StringBuffer(String.valueOf(name))).append("_outbox").toString();
        storeNames[0] = inboxName;
        storeNames[1] = outboxName;
        locks[0] = new Lock(inboxName);
        locks[1] = new Lock(outboxName);
        resolver = r;
    }

    /**
     * Opens or creates the table for index 0 or 1 under its lock; any other index is ignored. The
     * byte argument is 1 for the inbox and 0 for the outbox.
     */
    private void openStore(int storeIdx)
        throws RecordStoreException
    {
        if(storeIdx == 0 || storeIdx == 1)
        {
            locks[storeIdx].lock();
            try
            {
                stores[storeIdx] = new RecordTable(storeNames[storeIdx], 38, 30, (byte)(storeIdx != 0 ? 0 : 1), 200, (byte)3);
            }
            finally
            {
                locks[storeIdx].unlock();
            }
        }
    }

    /**
     * For each table not yet open: try to open it, and if that fails or the opened table's version
     * is not 3, delete it and open it fresh, letting a failure of that second open propagate to
     * the caller.
     */
    public final void ensureOpen()
        throws RecordStoreException, IOException
    {
        for(int i = 0; i < 2; i++)
        {
            locks[i].lock();
            try
            {
                if(stores[i] == null)
                {
                    try
                    {
                        openStore(i);
                    }
                    catch(Exception e)
                    {
                        Log.error((new StringBuffer("failed to open: ")).append(storeNames[i]).toString(), e);
                        stores[i] = null;
                    }
                    // A store that cannot be opened or has another version is recreated
                    if(stores[i] == null)
                    {
                        // clearStore takes the same lock again and empties the whole cache before
                        // deleting the table.
                        clearStore(i);
                        openStore(i);
                    } else
                    if(stores[i].version != 3)
                    {
                        clearStore(i);
                        openStore(i);
                    }
                }
            }
            finally
            {
                // Resetting counter makes the next date-index assignment rescan the table for its
                // highest value rather than trust a stale count.
                if(stores[i] != null)
                    (stores[i]).counter = 0;
                locks[i].unlock();
            }
        }

    }

    public final void clearAll()
    {
        clearStore(-1);
    }

    /**
     * Closes and deletes one table, or both when storeIdx is -1; a deleted table stays unopened
     * until ensureOpen runs again.
     */
    public final void clearStore(int storeIdx)
    {
        if(storeIdx == -1)
        {
            Log.debug((new StringBuffer("Cleaning ")).append(inboxName).append(" and ").append(outboxName).append(" ...").toString());
        } else
        if(storeIdx == 0)
            Log.debug((new StringBuffer("Cleaning ")).append(inboxName).append(" ...").toString());
        else
        if(storeIdx == 1)
            Log.debug((new StringBuffer("Cleaning ")).append(outboxName).append(" ...").toString());
        // The cache is shared, so it is emptied even when only one table is deleted.
        cache.clear();
        for(int i = 0; i < 2; i++)
        {
            // With -1 every index passes; otherwise only the matching one is processed.
            if(storeIdx != -1 && storeIdx != i)
                continue;
            locks[i].lock();
            try
            {
                if(stores[i] != null)
                {
                    stores[i].close(false);
                    stores[i] = null;
                }
                try
                {
                    DatabaseManager.deleteStore(storeNames[i]);
                }
                catch(RecordStoreNotFoundException rsnfe)
                {
                    Log.debug((new StringBuffer("DB name ")).append(storeNames[i]).append(" does not exist. Skipped deleting.").toString());
                }
                catch(RecordStoreException rse)
                {
                    Log.error(rse);
                }
            }
            finally
            {
                locks[i].unlock();
            }
        }

    }

    /**
     * Closes both tables without deleting them and empties the cache; getMessage returns null
     * after this until ensureOpen runs.
     */
    public final void closeAll()
    {
        cache.clear();
        for(int i = 0; i < 2; i++)
        {
            locks[i].lock();
            try
            {
                if(stores[i] != null)
                {
                    (stores[i]).close(true);
                    stores[i] = null;
                }
            }
            finally
            {
                locks[i].unlock();
            }
        }

    }

    /**
     * Commits each table in turn; an unopened table makes commit throw NullPointerException, which
     * is logged, and the loop goes on to the other table.
     */
    public final void commitAll()
    {
        for(int i = 0; i < 2; i++)
        {
            locks[i].lock();
            try
            {
                (stores[i]).commit();
            }
            catch(NullPointerException npe)
            {
                Log.debug((new StringBuffer("DB name ")).append(storeNames[i]).append(" is not open for commiting!").toString());
            }
            finally
            {
                locks[i].unlock();
            }
        }

    }

    /**
     * Writes record into the chosen table and caches it, all under that table's lock; a null
     * record is logged and ignored, and an unopened table is skipped without notice.
     */
    public final void putMessage(MessageDetails record, int storeId)
        throws RecordStoreException
    {
        if(record == null)
        {
            Log.debug("Null message cannot be put!");
            return;
        }
        Long key = null;
        locks[storeId].lock();
        try
        {
            if(stores[storeId] == null)
                return;
            writeRecord(record, storeId);
            key = new Long(record.messageId);
            // An entry cached under this id is replaced by record.
            if(cache.get(key) != record)
                cache.put(key, record);
        }
        finally
        {
            locks[storeId].unlock();
        }
    }

    /**
     * Updates the record with the same message id or appends a new one, then rewrites the header
     * fields, assigns a date index to new records, evicts when over capacity and commits. The
     * seeks position the table cursor, and each set writes to the record at the cursor.
     */
    private void writeRecord(MessageDetails record, int storeId)
        throws RecordStoreException
    {
        byte buffer[] = record.toBytes();
        long id = record.messageId;
        long threadId = record.threadId;
        boolean isNew = true;
        // The seek runs before the write, so isNew is true only when no record of this thread
        // exists yet; it marks the first stored message of a thread.
        if(stores[storeId].seek((byte)8, (byte)8, threadId))
            isNew = false;
        boolean exists = stores[storeId].seek((byte)0, (byte)8, id);
        if(exists)
            stores[storeId].update(buffer, 0, buffer.length);
        else
            stores[storeId].append(buffer, 0, buffer.length);
        // Key fields are kept at fixed offsets of the record header
        stores[storeId].set((byte)0, id);
        stores[storeId].set((byte)8, record.threadId);
        stores[storeId].set((byte)16, record.sentTime);
        // The sender is stored as the hash of its lower-cased form, so senders differing only in
        // case get the same value; a null sender stores 0.
        stores[storeId].set((byte)24, record.from != null ? record.from.toLowerCase().hashCode() : 0);
        // flags goes into a 16-bit char field; countMatching and setStatusInStore read and write
        // the same field.
        stores[storeId].set((byte)34, (char)record.flags);
        stores[storeId].set((byte)36, isNew ? (byte)1 : 0);
        stores[storeId].set((byte)37, record.isTempPushMessage ? (byte)1 : 0);
        // An updated record keeps its existing date index; only appended records get the next one.
        if(!exists)
            updateIndex(record, storeId, (byte)0);
        // Drop the last message once the store is over capacity
        if(stores[storeId].size() > (stores[storeId]).capacity)
        {
            // The evicted record is removed from table and cache, then handed to the resolver
            // together with its table index.
            MessageDetails last = findLastMessage(storeId);
            if(last != null)
            {
                removeMessage(last.messageId, storeId);
                resolver.ensureThread(last, storeId);
            }
        }
        stores[storeId].commit();
    }

    /**
     * Gives the record at messageId a value in one of three 16-bit index columns: type 0 uses
     * offset 28, 1 uses 30, anything else 32. Date index values come from a running maximum; the
     * other columns are kept sorted by inserting and shifting.
     */
    private void updateIndex(MessageDetails record, int storeId, byte idxType)
    {
        int offset;
        switch(idxType)
        {
        case 0:
            offset = 28;
            break;

        case 1:
            offset = 30;
            break;

        default:
            offset = 32;
            break;
        }
        char insertAt = '\0';
        char idx = '\0';
        locks[storeId].lock();
        try
        {
            int size = stores[storeId].size();
            if(offset != 28)
            {
                // Sorted index: make room at the insert position
                insertAt = findInsertPosition(size, record, idxType, storeId);
                stores[storeId].rewind();
                int r;
                // Every entry at or above the insert position moves up by one, so inserting at 2
                // into 1, 2, 3 gives 1, 3, 4 and the new record takes 2.
                while(stores[storeId].next((byte)0, (byte)0, 0L))
                    if((r = stores[storeId].getChar((byte)offset)) >= insertAt)
                    {
                        r++;
                        stores[storeId].set((byte)offset, (char)r);
                    }
                idx = insertAt;
            } else
            {
                // Date index: append after the highest value in use
                if((stores[storeId].counter) == 0 && size > 0)
                {
                    // counter 0 with records present means the maximum is unknown, so a scan finds
                    // it. With values 1, 2 and 5 counter becomes 5 and the new record gets 6.
                    stores[storeId].rewind();
                    while(stores[storeId].next((byte)0, (byte)0, 0L)) 
                        if((idx = stores[storeId].getChar((byte)offset)) > (stores[storeId]).counter)
                            (stores[storeId]).counter = idx;
                }
                (stores[storeId]).counter = (char)((stores[storeId]).counter + 1);
                idx = (stores[storeId]).counter;
            }
            // The loops above moved the cursor, so it is set back to the record being indexed
            // before the value is written.
            stores[storeId].seek((byte)0, (byte)8, record.messageId);
            stores[storeId].set((byte)offset, idx);
        }
        finally
        {
            locks[storeId].unlock();
        }
    }

    /**
     * Maps an index type to its column offset: 1 gives 30, 2 gives 32, every other value gives 28.
     * findBoundary and findByIdBoundary pass 28 itself, which lands in the default.
     */
    private static byte indexOffset(byte idxType)
    {
        int offset;
        switch(idxType)
        {
        default:
            offset = 28;
            break;

        case 1:
            offset = 30;
            break;

        case 2:
            offset = 32;
            break;
        }
        return (byte)offset;
    }

    /**
     * Binary search for the place of record among index values 1 to size, using compareAt on the
     * entry holding each probed value; returns one past the last value that does not sort after
     * record.
     */
    private char findInsertPosition(int size, MessageDetails record, byte idxType, int storeId)
    {
        // Binary search over the index positions
        int high = size + 1;
        char low = '\0';
        while(high - low > 1) 
        {
            // With size 3: high 4, low 0, probe 2; if that entry sorts after record, high becomes
            // 2, then probe 1; if it does not, low becomes 1 and the loop stops, returning 2.
            char mid = (char)((high + low) / 2);
            if(compareAt(mid, record, idxType, storeId) > 0L)
                high = mid;
            else
                low = mid;
        }
        low++;
        return low;
    }

    /**
     * Compares the stored record holding index value in the column for idxType against record:
     * positive means the stored one sorts later. Types 1 and 2 compare sender names and texts
     * ignoring case, breaking ties by sentTime; type 0 uses sentTime alone.
     */
    private long compareAt(char value, MessageDetails record, byte idxType, int storeId)
    {
        byte offset;
        switch(idxType)
        {
        case 0:
        default:
            offset = 28;
            break;

        case 1:
            offset = 30;
            break;

        case 2:
            offset = 32;
            break;
        }
        int r = 0;
        locks[storeId].lock();
        long l;
        try
        {
            // A value held by no record, or any exception while reading, yields -1, which the
            // binary search treats as not sorting after record.
            if(!stores[storeId].seek(offset, (byte)2, value))
                l = -1L;
            else
            {
                MessageDetails rec = readMessage(storeId);
                switch(idxType)
                {
                case 0:
                default:
                    return rec.sentTime - record.sentTime;

                case 1:
                    String name = resolver.resolveName(rec);
                    String otherName = resolver.resolveName(record);
                    r = name.toLowerCase().compareTo(otherName.toLowerCase());
                    if(r == 0)
                        return rec.sentTime - record.sentTime;
                    else
                        return r;

                case 2:
                    String text = rec.getText();
                    String otherText = record.getText();
                    r = text.toLowerCase().compareTo(otherText.toLowerCase());
                    if(r == 0)
                        return rec.sentTime - record.sentTime;
                    else
                        return r;
                }
            }
        }
        catch(Exception e)
        {
            Log.error(e);
            l = -1L;
        }
        finally
        {
            locks[storeId].unlock();
        }
        return l;
    }

    /**
     * Returns the message at the cursor, from the cache when its id is there; otherwise it decodes
     * the bytes and overlays flags, sentTime, threadId and the temp-push flag from the header,
     * since setStatusInStore changes flags only in the header.
     */
    private MessageDetails readCachedMessage(int storeId)
    {
        locks[storeId].lock();
        try
        {
            Long key = new Long(stores[storeId].getLong((byte)0));
            MessageDetails record = (MessageDetails)cache.get(key);
            if(record == null)
            {
                record = readMessage(storeId);
                if(record != null)
                {
                    record.setFlags((short)stores[storeId].getChar((byte)34));
                    record.sentTime = stores[storeId].getLong((byte)16);
                    record.threadId = stores[storeId].getLong((byte)8);
                    record.isTempPushMessage = stores[storeId].getByte((byte)37) == 1;
                    cache.put(key, record);
                }
            }
            MessageDetails result = record;
            return result;
        }
        finally
        {
            locks[storeId].unlock();
        }
    }

    /**
     * Decodes the record at the cursor; returns null when read gives no bytes. It neither consults
     * nor fills the cache.
     */
    private MessageDetails readMessage(int storeId)
    {
        MessageDetails r = null;
        locks[storeId].lock();
        try
        {
            byte b[];
            if((b = stores[storeId].read()) != null)
                r = MessageDetails.fromBytes(b);
        }
        finally
        {
            locks[storeId].unlock();
        }
        return r;
    }

    /**
     * Rewinds, seeks the id in the 8-byte field at offset 0 and returns the cached or decoded
     * message, or null when the table is not open or the id is absent.
     */
    public final MessageDetails getMessage(long id, int storeId)
    {
        locks[storeId].lock();
        try
        {
            if(stores[storeId] == null)
                return null;
            MessageDetails message;
            (stores[storeId]).rewind();
            if(!(stores[storeId]).seek((byte)0, (byte)8, id))
                message = null;
            else
                message = readCachedMessage(storeId);
            return message;
        }
        finally
        {
            locks[storeId].unlock();
        }
    }

    public final MessageDetails getInboxMessage(long id)
    {
        return getMessage(id, 0);
    }

    /**
     * Returns the message of the thread with the highest date index below 65535, the latest
     * stored; threadId 0 takes every thread.
     */
    public final MessageDetails findPrevMessage(long threadId, int storeId)
    {
        return findByIdBoundary('\uFFFF', threadId, false, indexOffset((byte)0), storeId);
    }

    /**
     * Returns the message of the thread with the lowest nonzero date index, the earliest stored;
     * threadId 0 takes every thread.
     */
    public final MessageDetails findNextMessage(long threadId, int storeId)
    {
        return findByIdBoundary('\0', threadId, true, indexOffset((byte)0), storeId);
    }

    /**
     * Returns the record with the lowest nonzero date index in the whole table, which writeRecord
     * evicts first.
     */
    public final MessageDetails findLastMessage(int storeId)
    {
        return findBoundary('\0', true, indexOffset((byte)0), storeId);
    }

    /**
     * Scans all records for the index value closest to lowBound on one side: with findMax the
     * target starts at 65535 and falls to the smallest value above lowBound, otherwise it starts
     * at 0 and rises to the largest value below it. dir flips the comparisons for the second case.
     */
    private MessageDetails findBoundary(char lowBound, boolean findMax, byte offset, int storeId)
    {
        int cmp = 0;
        int dir = 1;
        byte idxType = indexOffset(offset);
        char target;
        if(findMax)
        {
            target = 65535;
            dir = 1;
        } else
        {
            target = 0;
            dir = -1;
        }
        locks[storeId].lock();
        try
        {
            stores[storeId].rewind();
            while(stores[storeId].next((byte)0, (byte)0, 0L)) 
            {
                char r = stores[storeId].getChar(idxType);
                // With findMax and lowBound 0, values 3, 1, 2 move target from 65535 to 3, then to
                // 1; 2 is not below 1, so 1 wins.
                cmp = (r - target) * dir;
                if(cmp < 0)
                {
                    cmp = (r - lowBound) * dir;
                    if(cmp > 0)
                        target = r;
                }
            }
            MessageDetails result;
            // If no record qualified, target keeps its start value and the seek decides whether
            // any record holds it.
            if(stores[storeId].seek(idxType, (byte)2, target))
                result = readCachedMessage(storeId);
            else
                result = null;
            return result;
        }
        finally
        {
            locks[storeId].unlock();
        }
    }

    public final MessageDetails findPrevInbox(long threadId)
    {
        return findPrevMessage(threadId, 0);
    }

    /**
     * Same search as findBoundary, restricted to records whose thread id at offset 8 equals
     * threadId.
     */
    private MessageDetails findByIdBoundary(char lowBound, long threadId, boolean findMax, byte offset, int storeId)
    {
        int cmp = 0;
        int dir = 1;
        byte idxType = indexOffset(offset);
        char target;
        if(findMax)
        {
            target = 65535;
            dir = 1;
        } else
        {
            target = 0;
            dir = -1;
        }
        locks[storeId].lock();
        try
        {
            stores[storeId].rewind();
            while(stores[storeId].next((byte)0, (byte)0, 0L)) 
            {
                long tId = stores[storeId].getLong((byte)8);
                if(threadId == 0L || tId == threadId)
                {
                    char r = stores[storeId].getChar(idxType);
                    cmp = (r - target) * dir;
                    if(cmp < 0)
                    {
                        cmp = (r - lowBound) * dir;
                        if(cmp > 0)
                            target = r;
                    }
                }
            }
            MessageDetails result;
            if(stores[storeId].seek(idxType, (byte)2, target))
                result = readCachedMessage(storeId);
            else
                result = null;
            return result;
        }
        finally
        {
            locks[storeId].unlock();
        }
    }

    /**
     * Removes the record with id and closes the gap its value leaves in each of the three index
     * columns, recomputing counter as the highest date index left. If the removed record was
     * marked first of its thread, the mark moves to a remaining record of that thread. Always
     * returns 0.
     */
    private byte removeIndexEntry(long id, int storeId)
    {
        long tid = 0;
        locks[storeId].lock();
        try
        {
            if((stores[storeId]).seek((byte)0, (byte)8, id))
            {
                // counter is rebuilt from the remaining records during the renumbering loop below.
                stores[storeId].counter = 0;
                if((stores[storeId]).getByte((byte)36) == 1)
                    tid = (stores[storeId]).getLong((byte)8);
                char idxDate = (char)(stores[storeId]).getChar((byte)28);
                char idxFrom = (char)(stores[storeId]).getChar((byte)30);
                char idxSubject = (char)(stores[storeId]).getChar((byte)32);
                stores[storeId].compact();
                // Close the gaps left in the three index columns
                stores[storeId].rewind();
                do
                {
                    if(!(stores[storeId]).next((byte)0, (byte)0, 0L))
                        break;
                    char r = (char)(stores[storeId]).getChar((byte)28);
                    if(r > idxDate)
                        stores[storeId].set((byte)28, --r);
                    if(r > (stores[storeId]).counter)
                        (stores[storeId]).counter = r;
                    r = (char)(stores[storeId]).getChar((byte)30);
                    if(r > idxFrom)
                        stores[storeId].set((byte)30, (char)(r - 1));
                    r = (char)(stores[storeId]).getChar((byte)32);
                    if(r > idxSubject)
                        (stores[storeId]).set((byte)32, (char)(r - 1));
                } while(true);
            }
            // Runs after renumbering, on whichever record of the thread the seek finds first;
            // nothing is marked when the thread has no record left.
            if(tid != 0L && (stores[storeId]).seek((byte)8, (byte)8, tid))
                stores[storeId].set((byte)36, (byte)1);
        }
        finally
        {
            locks[storeId].unlock();
        }
        return 0;
    }

    /**
     * Removes the cached copy and the record, renumbering the index columns; an unopened table is
     * skipped.
     */
    public final void removeMessage(long id, int storeId)
    {
        locks[storeId].lock();
        try
        {
            if(stores[storeId] == null)
                return;
            Long key = new Long(id);
            cache.remove(key);
            removeIndexEntry(id, storeId);
        }
        finally
        {
            locks[storeId].unlock();
        }
    }

    /**
     * Removes from the inbox only; flush commits both tables afterwards.
     */
    public final void deleteMessage(long id, boolean flush)
    {
        removeMessage(id, 0);
        if(flush)
            commitAll();
    }

    /**
     * Returns every message id in scan order, or null when the table is not open.
     */
    public final Vector listIds(int storeId)
    {
        locks[storeId].lock();
        Vector ids;
        try
        {
            if(stores[storeId] == null)
            {
                ids = null;
            } else
            {
                Vector v = new Vector(stores[storeId].size());
                (stores[storeId]).rewind();
                int N = 0;
                while((stores[storeId]).next((byte)0, (byte)0, 0L)) 
                    v.addElement(new Long((stores[storeId]).getLong((byte)0)));
                ids = v;
            }
        }
        finally
        {
            locks[storeId].unlock();
        }
        return ids;
    }

    /**
     * Counts records, of thread threadId when it is positive or of all records otherwise, by
     * testing whether every bit of flags is set in the stored flags.
     */
    public final int countMatching(short flags, boolean notMask, long threadId, int storeId)
    {
        locks[storeId].lock();
        int matchCount;
        try
        {
            if(stores[storeId] == null)
                return 0;
            short itemFlags = 0;
            (stores[storeId]).rewind();
            matchCount = 0;
            // A length of 0 matches every record
            byte matchLength = 0;
            if(threadId > 0L)
                matchLength = 8;
            while((stores[storeId]).next((byte)8, matchLength, threadId)) 
            {
                itemFlags = (short)(stores[storeId].getChar((byte)34) & flags);
                // A record counts when notMask equals that test: notMask true counts records with
                // all bits set, false counts the rest. With flags 3 and stored 1 the masked value
                // is 1, so it counts only when notMask is false.
                if(!(notMask ^ itemFlags == flags))
                    matchCount++;
            }
        }
        finally
        {
            locks[storeId].unlock();
        }
        return matchCount;
    }

    /**
     * Returns the ids of records whose thread id equals threadId, or null when the table is not
     * open.
     */
    public final Vector listChildIds(long threadId, int storeId)
    {
        locks[storeId].lock();
        Vector ids;
        try
        {
            if(stores[storeId] == null)
            {
                ids = null;
            } else
            {
                Vector children = new Vector();
                (stores[storeId]).rewind();
                while((stores[storeId]).next((byte)8, (byte)8, threadId)) 
                    children.addElement(new Long((stores[storeId]).getLong((byte)0)));
                ids = children;
            }
        }
        finally
        {
            locks[storeId].unlock();
        }
        return ids;
    }

    public final Vector listChildIdsInbox(long threadId)
    {
        return listChildIds(threadId, 0);
    }

    /**
     * Writes status into the flags field of every record of the thread in both tables.
     */
    public final void setStatus(long threadId, short status)
    {
        setStatusInStore(threadId, 0, status);
        setStatusInStore(threadId, 1, status);
    }

    private void setStatusInStore(long threadId, int storeId, short status)
    {
        locks[storeId].lock();
        try
        {
            if(stores[storeId] == null)
                return;
            stores[storeId].rewind();
            while(stores[storeId].next((byte)8, (byte)8, threadId)) 
            {
                long messageId = stores[storeId].getLong((byte)0);
                stores[storeId].set((byte)34, (char)status);
                MessageDetails msg = (MessageDetails)cache.get(new Long(messageId));
                // Cached copies are updated too, since readCachedMessage returns the cached object
                // without reading the header.
                if(msg != null)
                    msg.setFlags(status);
            }
        }
        finally
        {
            locks[storeId].unlock();
        }
    }

    /**
     * Returns a new MessageDetails rather than a stored one.
     */
    public final MessageDetails findLast()
    {
        return new MessageDetails();
    }

    /**
     * instanceof is false for null, so a null argument is ignored.
     */
    public final void save(MessageDetails o)
    {
        if(o instanceof MessageDetails)
            storeMessage((MessageDetails)o);
    }

    private void storeMessage(MessageDetails message)
    {
        int storeId = 0;
        // encoding 0 sends the message to the outbox table, any other value to the inbox.
        if(message.encoding == 0)
            storeId = 1;
        try
        {
            if(message.timestamp == 0L)
                message.timestamp = System.currentTimeMillis();
            // A zero id is replaced by the object's hash code, which becomes its key in the table
            // and cache.
            if(message.messageId == 0L)
                message.messageId = message.hashCode();
            putMessage(message, storeId);
        }
        catch(RecordStoreException rse)
        {
            // Write failures are printed, not passed to the caller.
            rse.printStackTrace();
        }
    }

    /**
     * Looks up msgId in the outbox table.
     */
    public final MessageDetails findById(long msgId)
    {
        return getMessage(msgId, 1);
    }

    /**
     * Returns ids of inbox records with the temp-push byte set to 1 whose thread id equals
     * parentId, or null when the inbox is not open.
     */
    private Vector listReplyIds(long parentId)
    {
        locks[0].lock();
        Vector ids;
        try
        {
            if(stores[0] == null)
            {
                ids = null;
            } else
            {
                Vector v = new Vector();
                stores[0].rewind();
                long threadId = 0L;
                long id = 0L;
                while(stores[0].next((byte)37, (byte)1, 1L)) 
                {
                    threadId = stores[0].getLong((byte)8);
                    if(threadId == parentId)
                    {
                        id = stores[0].getLong((byte)0);
                        v.addElement(new Long(id));
                    }
                }
                ids = v;
            }
        }
        finally
        {
            locks[0].unlock();
        }
        return ids;
    }

    /**
     * Among temp-push inbox messages in msg's thread, returns the first whose text is a prefix of
     * msg's text; ones with empty text are deleted and committed along the way. Returns null for a
     * null msg or no match.
     */
    public final MessageDetails findRelated(MessageDetails msg)
    {
        if(msg != null)
        {
            locks[0].lock();
            try
            {
                Vector childIds;
                if((childIds = listReplyIds(msg.threadId)) != null)
                {
                    int size = childIds.size();
                    for(int i = 0; i < size; i++)
                    {
                        // The id list was built before the loop, so deleting a message inside it
                        // does not disturb the iteration.
                        long id = ((Long)childIds.elementAt(i)).longValue();
                        MessageDetails m;
                        if((m = getInboxMessage(id)) != null)
                        {
                            String txt;
                            if(StringUtil.isEmpty(txt = m.text))
                            {
                                deleteMessage(m.messageId, true);
                            } else
                            {
                                String replyTxt;
                                if((replyTxt = msg.text) != null && replyTxt.startsWith(txt))
                                    return m;
                            }
                        }
                    }

                }
            }
            finally
            {
                locks[0].unlock();
            }
        }
        return null;
    }

}
