/*
 * Exercises the message store that MsnService.getThreadDb returns, over the in-memory record
 * stores that Rms installs. Saved messages must survive closeAll followed by ensureOpen, and the
 * encoding chooses the box a message is read from. The inbox holds at most 200 messages, marking a
 * thread read persists, and a store of another version is recreated empty. All tests share the one
 * static store and the order of the tests is not fixed, so each test writes its own thread ids (1
 * to 4), and the eviction test clears box 0 first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

import com.bridatix.common.im.MessageDAO;

/**
 * Message history of the IM service (MsnService's "msn_msg" stores) over MicroEmulator's RMS.
 */
public class MessageRecordStoreTest {
	private static MessageRecordStore db;

	@BeforeClass
	public static void open() throws Exception {
		Rms.install();
		db = new MsnService().getThreadDb();
		db.ensureOpen();
	}

	/**
	 * Fills the record that findLast returns and saves it through the same DAO. As the first test
	 * asserts, encoding 0 lands where findById finds it and encoding 2 lands where only
	 * getInboxMessage does.
	 */
	private static MessageDetails message(MessageDAO dao, long threadId, String text, byte encoding) {
		MessageDetails m = dao.findLast();
		m.setFrom("Bob@example.com");
		m.text = text;
		m.threadId = threadId;
		m.encoding = encoding;
		dao.save(m);
		return m;
	}

	@Test
	public void savedMessagesAreFoundAfterReopenInTheirBox() throws Exception {
		MessageDetails unsent = message(db, 1, "to send", (byte) 0);
		MessageDetails received = message(db, 1, "received", (byte) 2);
		db.closeAll();
		db.ensureOpen();
		assertEquals("to send", db.findById(unsent.messageId).text);
		assertNull(db.findById(received.messageId));
		assertEquals("received", db.getInboxMessage(received.messageId).text);
		// The sender was set with a capital letter and must read back in lower case.
		assertEquals("bob@example.com", db.getInboxMessage(received.messageId).from);
	}

	@Test
	public void theOldestMessageIsEvictedAboveTwoHundred() {
		// Box 0 may hold messages from other tests, so it is emptied and the stores are reopened
		// before counting to 200.
		db.clearStore(0);
		try {
			db.ensureOpen();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// Saves 201 received messages to thread 2. With the cap of 200 the first one is evicted,
		// "message 1" becomes the oldest left and "message 200" the newest.
		MessageDetails first = message(db, 2, "message 0", (byte) 2);
		for (int i = 1; i <= 200; i++) {
			message(db, 2, "message " + i, (byte) 2);
		}
		assertEquals(200, db.listIds(0).size());
		assertNull(db.getInboxMessage(first.messageId));
		assertEquals("message 1", db.findNextMessage(2, 0).text);
		assertEquals("message 200", db.findPrevInbox(2).text);
	}

	@Test
	public void markingAThreadReadClearsItsUnreadCount() throws Exception {
		message(db, 3, "one", (byte) 2);
		message(db, 3, "two", (byte) 2);
		message(db, 4, "other", (byte) 2);
		// Thread 3 has two unread messages. After setStatus and a reopen it has none, while thread
		// 4's single message is still counted, so the change reached only the one thread and was
		// written to the store.
		assertEquals(2, db.countMatching((short) 1, false, 3, 0));
		db.setStatus(3, (short) 1);
		db.closeAll();
		db.ensureOpen();
		assertEquals(0, db.countMatching((short) 1, false, 3, 0));
		assertEquals(1, db.countMatching((short) 1, false, 4, 0));
	}

	@Test
	public void aStoreOfAnotherVersionIsRecreatedEmpty() throws Exception {
		// Writes the inbox store of the name "old_msg" directly through RecordTable, holding one
		// record. Opening a MessageRecordStore of that name must then report version 3 for store 0
		// and hold no records, so the old content is not kept.
		RecordTable old = new RecordTable("old_msg_inbox", 38, 30, (byte) 1, 200, (byte) 2);
		old.append(new byte[] {1}, 0, 1);
		old.close(true);
		MessageRecordStore store = new MessageRecordStore("old_msg", null);
		store.ensureOpen();
		assertEquals(3, store.stores[0].version);
		assertEquals(0, store.stores[0].size());
	}
}
