package unnamed;

import java.util.Random;
import java.util.Vector;

/**
 * Static transport state: hosts, ports, session and sequence numbers, and
 * the dispatching of outgoing messages to the HttpTransport.
 *
 */
public final class MessageTransport {

	private MessageTransport() {
	}
	
	/**
	 * Dispatcher thread, started on connect.
	 */
	private static MessageDispatcher worker = null;
    
	/**
	 * Used to access first HOST.
	 */
	private static String primaryHost = null;

    /**
     * Used to access second HOST.
     */
	private static String backupHost = null;

    /**
     * Used to access first PORT.
     */
	private static String primaryPort = null;

    /**
     * Used to access second PORT.
     */
	private static String backupPort = null;

    /**
     * Transport that messages are queued to.
     */
	private static HttpTransport transport = null;
	
    /**
     * Next available sequence number for messages about to be sent.
     */
	private static volatile int nextId;

    /**
     * Current session ID.
     */
	private static volatile int sessionId;

    private static int clientId;

    private static int timeoutMillis = 10000;

    /**
     * Flag that indicates whether a connection has been made.
     */
    private static volatile boolean connected = false;

    /**
     * Current list of pending packets.
     */
    private static Vector pending = null;
    
    /**
     * Returns the pending bytes for the given id, or null.
     */
    public static final byte[] findPendingBytes(int serviceId) {
        // Linear search returning the first entry whose id matches. The result is null when there
        // is no list or no match.
        byte[] result = (byte[]) null;
        
        PendingMessage pendingMessage = null;
        if (MessageTransport.pending != null) {
        	int count = MessageTransport.pending.size();
        	for (int i = 0; i < count; i++) {
        		pendingMessage = (PendingMessage) MessageTransport.pending.elementAt(i);
        		if (pendingMessage.id == serviceId)
        			break;
				pendingMessage = null;
        	}
        }
        if (pendingMessage != null)
        	result = pendingMessage.data;
        
        return result;
    }

    /**
     * Default used by getBackupHost().
     */
    public static final String getFallbackBackupHost() {
    	return TransportFactory.getCommonProperties().getAccessCometUrl();
    }

    /**
     * Default used by getBackupPort().
     */
    public static final String getFallbackBackupPort() {
    	return TransportFactory.getCommonProperties().getAccessCometPort();
    }

    /**
     * Default used by getHost().
     */
    public static final String getFallbackPrimaryHost() {
    	return TransportFactory.getCommonProperties().getAccessUrl();
    }

    /**
     * Default used by getPort().
     */
    public static final String getFallbackPrimaryPort() {
    	return TransportFactory.getCommonProperties().getAccessPort();
    }

    public static final String getFallbackProvisionHost() {
    	return TransportFactory.getCommonProperties().getProvisionUrl();
    }

    public static final String getFallbackProvisionPort() {
    	return TransportFactory.getCommonProperties().getProvisionPort();
    }

    /**
     * Set whether an active connection has been made. When set, outgoing
     * packets get their type byte marked and are scrambled.
     */
    public static final void setConnected(boolean value) {
    	connected = value;
    }

    public static final boolean isConnected() {
    	return connected;
    }
    
    /**
     * Session ID retriever.
     */
    public static final int getSessionId() {
        return sessionId;
    }

    /**
     * Session ID setter.
     */
    public static final void setSessionId(int value) {
        sessionId = value;
    }

    public static final void setClientId(int value) {
        clientId = value;
    }

    public static final int getClientId() {
        return clientId;
    }

    /**
     * Timeout retriever.
     */
	public static final int getTimeout() {
		return timeoutMillis;
	}
	
    /**
     * Get the first host.
     * @return the host
     */
    public static final String getHost() {
   	
    	// An empty primary host falls back to getFallbackPrimaryHost().
    	if(!StringUtil.isEmpty(primaryHost)) {
    		return primaryHost;
    	}

        return getFallbackPrimaryHost();
    }
    
    public static final void setPrimaryHost(String value) {
    	primaryHost = value;
    }
    
    /**
     * Retrieve the first port.
     * @return the port
     */
    public static final String getPort() {
    	// An empty port or "0" counts as unset and falls back to getFallbackPrimaryPort().
    	if(!StringUtil.isEmpty(primaryPort) && !"0".equals(primaryPort)) {
    		return primaryPort;
    	}
        return getFallbackPrimaryPort();
    }

    public static final void setPrimaryPort(String value) {
    	primaryPort = value;
    }
    /**
     * Retrieve the second host.
     * @return the backup host
     */
    public static final String getBackupHost() {
    	if(!StringUtil.isEmpty(backupHost)) {
    		return backupHost;
    	}
        return getFallbackBackupHost();
    }

    public static final void setBackupHost(String value) {
    	backupHost = value;
    }

    /**
     * Retrieve the second port.
     */
    public static final String getBackupPort() {
    	// An empty port or "0" counts as unset; the fallback is getFallbackBackupPort().
    	if(!StringUtil.isEmpty(backupPort) && !"0".equals(backupPort)) {
    		return backupPort;
    	}
    	return getFallbackBackupPort();
    }
    
    public static final void setBackupPort(String value) {
    	backupPort = value;
    }
    
    /**
     * Sets the transport that outgoing messages are queued to.
     * @param value 
     */
    public static final void setTransport(HttpTransport value) {
        transport = value;
    }

    /**
     * @return the transport that outgoing messages are queued to
     */
    public static final HttpTransport getTransport() {
    	return transport;
    }
    
    /**
     * Starts the dispatcher thread if needed, starts the transport threads
     * and resets sequence and session.
     * @return the result of starting the transport threads
     */
    public static final boolean connect() {
        boolean result = false;
        
        // The dispatcher is recreated only if it was never started or has died, so repeated
        // connects do not start extra threads.
        if (MessageTransport.worker == null || !MessageTransport.worker.isAlive()) {
        	MessageTransport.worker = new MessageDispatcher();
        	MessageTransport.worker.start();
        }

        if (MessageTransport.transport != null) {
        	result = MessageTransport.transport.startThreads();
        }
        // Sequence and session are reset on every connect, even when no transport is set and the
        // result is false.
        resetSequence();
        setSessionId(0);
        
        return result;
    }

    /**
     * Sends the given text as a packet with service 10 and command 2002.
     * 
     * @param content body of the message to send
     */
    public static final void sendMessage(String content) {
    	sendPacket(10, 2002, content);
    }

    public static final void sendPacket(int serviceId, int commandId, String content) {
    	sendPacketChecked(serviceId, commandId, content, false);
    }
    
    public static final void sendPacketChecked(int serviceId, int commandId, String content, boolean checkReplyFlag) {

		// Packets for any service other than 10 are dropped while the service is idle or in state
		// 11, or while no session exists. Service 10 always passes.
		if (serviceId != 10 && (ServiceTimers.isIdle(SessionHandler.getServiceId()) || ServiceTimers.isState11(SessionHandler.getServiceId()) || SessionHandler.getSessionId() == 0L))
			return;

		MessageTransport.trySendPacket(serviceId, commandId, content, null, true, checkReplyFlag);
    }

    /**
     * Returns false when the gate drops the packet or when sending throws, including
     * OutOfMemoryError.
     */
    public static final boolean trySendPacket(int serviceId, int commandId, String content, byte[] payload, boolean bypassCorrect, boolean checkReturnFlag) {
		boolean result = true;

		if (serviceId != 10 && (ServiceTimers.isIdle(SessionHandler.getServiceId()) || ServiceTimers.isState11(SessionHandler.getServiceId()) || SessionHandler.getSessionId() == 0L))
			return false;

		try {
			MessageTransport.sendPacketInternal(serviceId, commandId, content, payload, bypassCorrect, checkReturnFlag, null);
		}
		catch (OutOfMemoryError ex) {
			result = false;
		}
		catch (Exception ex) {
			result = false;
		}

		return result;
    }

    public static final boolean trySendMessage(ExtServiceMessage message) {
		boolean result = true;

		// A null message always ends in false, either here or through the exception caught below.
		if ((message == null || message.serviceId != 10) && (ServiceTimers.isIdle(SessionHandler.getServiceId()) || ServiceTimers.isState11(SessionHandler.getServiceId()) || SessionHandler.getSessionId() == 0L))
			return false;

		try {
			MessageTransport.sendPacketInternal(message.serviceId, message.commandId, null, null, false, (message.flags & 0x10) == 1, message);
		}
		catch (OutOfMemoryError ex) {
			result = false;
		}
		catch (Exception ex) {
			result = false;
		}

		return result;
    }

    /**
     * generateSequence sets priority only: 0 when true, 1 otherwise.
     */
    private static final void sendPacketInternal(int serviceId, int commandId, String content, byte[] payload, boolean generateSequence, boolean checkReturnFlag, ExtServiceMessage message) {
		ExtServiceMessage[] splitMessages = null;
		ExtServiceMessage currentMessage = null;
		
    	if (MessageTransport.transport != null) {
    		currentMessage = message;
    		
    		if (currentMessage == null)
    			currentMessage = new ExtServiceMessage();
    		
            // set the priority of the message
            if (generateSequence) {
                currentMessage.priority = 0;
            } else {
                currentMessage.priority = 1;
            }
            
            currentMessage.serviceId = serviceId;
            currentMessage.type = 89;
            currentMessage.commandId = commandId;
            
            if (checkReturnFlag)
            	currentMessage.flags |= 0x10;
            
    		// When bytes are pending for this service, flag 4 is set and 5 extra bytes are
    		// reserved.
    		byte[] pendingPayload = MessageTransport.findPendingBytes(serviceId);
    		if (pendingPayload != null) {
    			currentMessage.flags |= 4;
    			currentMessage.extraLength += 5;
    		}
    		
    		if (StringUtil.isEmpty(content))
    			// message will in all cases be a command with no payload
    			currentMessage.finishPayload();
    		else
    			currentMessage.payloadText = content;
    		currentMessage.extraData = payload;
    		// The payload is serialized before the size check, because that check reads from the
    		// serialized bytes.
    		currentMessage.payload = currentMessage.serialize();
    		
    		// Packets above the size limit are split and sent in parts
    		if (ByteUtil.readChar(currentMessage.payload, currentMessage.headerLength) > '\u0400') {
				splitMessages = Fragmenter.split(currentMessage);
				for (int index=0; index < splitMessages.length; ++index) {
					currentMessage = splitMessages[index];
					MessageTransport.dispatchPacket(currentMessage);
				}
    		} else
    			MessageTransport.dispatchPacket(currentMessage);
    		
    		// After a split this receives the last fragment, not the original message.
    		KeepAliveLogic.onTraffic(currentMessage);
    	} else
			Log.log("MTRANSPORT IS NULL????", 21);
    }

    public static final void wakeSender() {
    	// Requires connect() to have created the worker. notify must be called while holding the
    	// worker's monitor.
    	synchronized (MessageTransport.worker) {
			MessageTransport.worker.notify();
		}
    }
    
    public static final GatewayMessage nextMessage() {
		return MessageTransport.getTransport().dequeue();
    }

    /**
     * Send a keep-alive packet of type 9, or 71 when expectAck is false.
     * @param expectAck 
     */
	public static final void sendKeepAlive(boolean expectAck) {
		int messageType = 9;
		
		if (!expectAck)
			messageType = 71;
		
		GatewayMessage keepAlive = new GatewayMessage((byte)messageType);
		keepAlive.payload = keepAlive.serialize();
		// Keep-alives skip the session gate and go straight to dispatch.
		MessageTransport.dispatchPacket(keepAlive);
	}
	
	private static final void dispatchPacket(GatewayMessage message) {
		// Retryable messages keep their sequence, so a resend reuses it. Others take a new one,
		// written into the first four payload bytes.
		if (!message.isRetryable()) {
			message.sequence = MessageTransport.nextSequence();
			ByteUtil.writeInt(message.sequence, message.payload, 0);
		}
        message.setSessionId(MessageTransport.sessionId);
		// The length counts the body only; the header size is excluded.
		message.length = message.payload.length - GatewayMessage.getHeaderSize();
		if (MessageTransport.isConnected()) {
			// Sequence and session must be in place before scrambling, because both are passed as
			// its keys. The high bit marks the type byte at offset 8.
			message.payload[8] = (byte)(message.type | 0x80);
			GatewayMessage.descramble(message.payload, message.sessionId, message.sequence);
		}
		MessageTransport.transport.enqueue(message);
	}
	
    /**
     * Get the next sequence ID. Skip 0 on loop.
     * @return the sequence ID to use
     */
    private static final int nextSequence() {
		// Zero is skipped, for example at wraparound: nextId 0 yields 1 and leaves 2. Negative
		// values are used as they come.
		if(MessageTransport.nextId == 0) {
			nextId++;
		}
		return MessageTransport.nextId++;
    }

    public static final void resetSequence() {
		// The start value is random and may be negative.
		MessageTransport.nextId = (new Random()).nextInt();
    }
    
    public static final void clearHosts() {
		MessageTransport.primaryHost = null;
		MessageTransport.backupHost = null;
		MessageTransport.primaryPort = null;
		MessageTransport.backupPort = null;
    }
    
    public static final boolean setHostPort(String argument, boolean backup) {
		boolean result = false;
        String[] parts = null;
        
    	// Parts are never null. An empty host returns false and leaves all stored values
    	// unchanged.
    	parts = MessageTransport.splitHostPort(argument);
    	if (parts != null && !StringUtil.isEmpty(parts[0])) {
    		if (backup) {
				MessageTransport.backupHost = parts[0];
    			if (!StringUtil.isEmpty(parts[1]))
    				MessageTransport.backupPort = parts[1];
    			else {
    				// default HTTP port
    				MessageTransport.backupPort = "80";    				
    			}
    		} else {
				MessageTransport.primaryHost = parts[0];
    			if (!StringUtil.isEmpty(parts[1]))
    				MessageTransport.primaryPort = parts[1];
    			else
    				// default HTTP port
    				MessageTransport.primaryPort = "80";
    		}
            result = true;
        }
    	
    	return result;
    }
    
    public static final String[] splitHostPort(String hostPort) {
        // Splits at the first colon, so "host:8080" gives {"host", "8080"}. Without a colon the
        // port element stays null.
        String[] result = new String[2];
        
        int index = hostPort.indexOf(':');
        if (index != -1) {
        	result[0] = hostPort.substring(0, index);
        	result[1] = hostPort.substring(index + 1, hostPort.length());
        } else
        	result[0] = hostPort;
        
        return result;
    }
}
