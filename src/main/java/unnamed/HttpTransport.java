package unnamed;

import java.io.IOException;

import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

// the http transport class
public final class HttpTransport extends Transport
{
    WriteThread writeThread;
    ReadThread readThread;

    AsyncNotificationProcessor asyncProcessor = null;
    public MessageQueue notificationQueue; // queue of notifications

    public CookieManager cookieManager = new CookieManager();

    public static Class readThreadClass = null;
    public static Class writeThreadClass = null;

    /**
     * Resets the server connection.
     */
    public final void resetConnection()
    {
        readThread = null;
        writeThread = null;
    }

    public final boolean startThreads()
    {
        String server = MessageTransport.getHost();
        String port = MessageTransport.getPort();
        emptyQueues();
        Log.log("Server is " + server + ":" + port, 21);

        if(asyncProcessor == null)
        {
            Log.log("**********************   startAsynNotificationProcessor is null. Creating a new one.",
                21);
            notificationQueue = new MessageQueue(40);
            asyncProcessor = new AsyncNotificationProcessor();
            asyncProcessor.queue = notificationQueue;
            asyncProcessor.cookieManager = cookieManager;
        }

        // start the read / write threads
        if(readThread == null)
        {
            readThread = new ReadThread(this);
            readThread.start();
        }

        if (writeThread == null)
        {
            writeThread = new WriteThread(this);
            writeThread.start();
        }

        return true;
    }

    public final void enqueue(GatewayMessage message)
    {
        // insert the message into the correct spot in the send queue
        sendQueueLock.lock();
        if (message.isAckRequired())
        {
            // is this a message which we must send quickly?
            sendQueue.insertElementAt(message, 0);
        }
        else
        {
            sendQueue.addElement(message);
        }
        sendQueueLock.unlock();

        // null after a reset until startThreads starts a new writer
        WriteThread writer = writeThread;
        if (writer != null)
        {
            synchronized(writer)
            {
                writer.notify();
            }
        }
    }

    // dequeue a message from the receive queue
    public final GatewayMessage dequeue()
    {
        GatewayMessage nextMessage = null;

        recvQueueLock.lock();
        if (recvQueue != null
            && recvQueue.size() > 0)
        {
            nextMessage = (GatewayMessage)recvQueue.elementAt(0);
            recvQueue.removeElementAt(0);
        }
        recvQueueLock.unlock();

        return nextMessage;
    }

    /**
     *  reset the transport
     *
     */
    public final synchronized void reset()
    {
        super.reset();
        readThread = null; writeThread = null;
        lastActivityTime = System.currentTimeMillis();
        if (asyncProcessor != null)
        {
            asyncProcessor.stopAsync();
        }

    }

    /**
     * whether the message type may be sent while filtering is enabled
     */
    boolean isAllowedType(GatewayMessage msg)
    {
        switch(msg.type)
        {
            case 9:
            case 71:
                return true;

            default:
        }
        return false;
    }

    /**
     *  set request headers
     */
    static void setRequestHeaders(HttpConnection http) throws IOException
    {
        // set headers
        http.setRequestProperty("User-Agent", HttpUtil.getUserAgent());
        String crid = ((MIDlet) AppContext.midlet).getAppProperty("umx-carrier_route_id");
        if(StringUtil.isNotEmpty(crid))
        {
            http.setRequestProperty("X-CRID", crid);
        }
        http.setRequestProperty("Content-Type", "application/octet-stream");
        http.setRequestProperty("X-MixSessionID", Integer.toString(MessageTransport.getSessionId()));
        http.setRequestProperty("X-MixSeq", Integer.toString(MessageTransport.getClientId()));
        http.setRequestProperty("X-MixUserAgent", HttpUtil.getUserAgent());
    }

    /**
     *  report an error
     */
    public final void reportError(String message)
    {
        Object sessionKey = SessionHandler.getSessionKey();
        if (sessionKey != null)
        {
            if (!SessionHandler.isServiceUp())
            {
                boolean cancelPendingAnnounce = true;
                SessionHandler.cancelLogin(cancelPendingAnnounce);
                if (message == null || message.length() == 0)
                {
                }
                return;
            }
        }
        boolean restartConnection = false;
        boolean cancelPendingAnnounce = false;
        SessionHandler.finishLogin(message, restartConnection, cancelPendingAnnounce);
    }

    /**
     * when using http, the connection is never suspended
     *
     * @return false
     *
     */
    public final boolean isSuspended()
    {
        return false;
    }

    /**
     * the http transport relies on keep-alive polling to hold the session open
     *
     * @return true
     */
    public final boolean isPollingEnabled()
    {
        return true;
    }

    /**
     *  cancels the pending login
     *
     */
    public final void pauseSending()
    {
        SessionHandler.cancelLogin(true);
    }

    public HttpTransport()
    {
    }
}
