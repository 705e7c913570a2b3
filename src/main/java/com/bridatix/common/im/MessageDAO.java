/*
 * Declares storage for message details: save, find last, find by id.
 */
package com.bridatix.common.im;

import unnamed.MessageDetails;

public interface MessageDAO {
	void save(MessageDetails message);

	MessageDetails findLast();

	MessageDetails findById(long id);
}
