/*
 * Runs the sending side of the HTTP transport: a thread that takes the head of HttpTransport's
 * sendQueue, posts its payload to the command server, and removes it only after a success or a
 * deliberate drop. writeLoop decides when to send, backing off while the last attempt is newer
 * than the last success, and waits up to a second after an idle or failed pass unless enqueue
 * notifies it. sendMessage also opens the session. With session id 0 it reads the id from the
 * response headers, may redirect the command and comet hosts and save them in the common
 * properties, and then starts the async notification processor.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

// the write thread responsible for sending queued messages to the server
public final class WriteThread extends Thread
{
    public final HttpTransport transport;

    private static Class loadWriteThreadClass()
    {
        // Looked up once and cached in HttpTransport's static field; the class name becomes the
        // thread name.
        Class writeThreadClass = HttpTransport.writeThreadClass;
        if(writeThreadClass == null)
        {
            try
            {
                writeThreadClass = Class.forName("unnamed.WriteThread");
            }
            catch(ClassNotFoundException classnotfoundexception)
            {
                throw new NoClassDefFoundError(classnotfoundexception.getMessage());
            }
            HttpTransport.writeThreadClass = writeThreadClass;
        }
        return writeThreadClass;
    }

    public WriteThread(HttpTransport transport)
    {
        super(loadWriteThreadClass().getName());
        this.transport = transport;
    }

    public final void run()
    {
        try
        {
            // An exception escaping the loop is logged and ends the thread, but the transport
            // still holds this object, so startThreads starts no replacement until a reset clears
            // writeThread.
            writeLoop();
        }
        catch (Exception exception)
        {
            Log.error("run in HttpTransport", exception);
        }
    }

    private void writeLoop()
    {
        boolean messageSuccessfullySent;
        Log.log("Write Thread Starting", 21);
        // Re-checked on every pass; resetConnection or reset setting transport.writeThread to
        // null, or app shutdown, ends the loop.
        while (AppContext.appState == 0
            && transport.writeThread == this
            && AppContext.running
            && !AppContext.exiting)
        {
            messageSuccessfullySent = false;
            // lastReceiveTime is stamped when a send is attempted and lastActivityTime after a
            // success, so this holds when the last attempt succeeded, and the next message can go
            // at once.
            if (transport.lastReceiveTime <= transport.lastActivityTime)
            {
                messageSuccessfullySent = sendNext();
            }
            else
            {
                // After a failed attempt, retries continue only within timeoutMillis of the last
                // success; past that, pauseSending cancels the login.
                if (System.currentTimeMillis() - transport.lastActivityTime < transport.timeoutMillis)
                {
                    // The backoff grows by one 10-second step per minute since the last success:
                    // 2.5 minutes gives 3, so a retry waits until more than 30 s have passed since
                    // the last attempt.
                    int requiredMinutesWithoutResponse = 1 + (int)((System.currentTimeMillis() - transport.lastActivityTime) / 60000L);
                    if (System.currentTimeMillis() - transport.lastReceiveTime > 10000L * requiredMinutesWithoutResponse)
                    {
                        messageSuccessfullySent = sendNext();
                    }
                }
                else
                {
                    transport.pauseSending();
                }
            }
            // Waits one second unless enqueue calls notify on this thread; an interrupt is only
            // logged.
            if (!messageSuccessfullySent)
            {
                try
                {
                    synchronized (this)
                    {
                        long waitTime = 1000L;
                        this.wait(waitTime);
                    }
                }
                catch (InterruptedException interruptedexception)
                {
                    Log.log("Write thread interruped", 21);
                }
            }
        }
        Log.log("Write Thread Ending", 21);
    }

    /**
     * send next message
     *
     * @return true if successful
     */
    private boolean sendNext()
    {
        GatewayMessage message = null;
        boolean success = false;

        // Peek only: the lock is held just for the peek, so enqueue is not blocked during the
        // network call.
        Transport.sendQueueLock.lock();
        if (transport.sendQueue.size() > 0)
        {
            message = (GatewayMessage)transport.sendQueue.firstElement();
        }
        Transport.sendQueueLock.unlock();
        try
        {
            if(message != null)
            {
                // With filtering on, only types that isAllowedType accepts (9 and 71) go out; any
                // other message stays queued with success false, so the loop waits.
                if((!AppContext.filterEnabled
                        || transport.isAllowedType(message)))
                {
                    // Stamped before sending, so a failure leaves it newer than lastActivityTime
                    // and writeLoop backs off.
                    transport.lastReceiveTime = System.currentTimeMillis();
                    boolean dontSend = false;
                    if(message instanceof ExtServiceMessage)
                    {
                        ExtServiceMessage esm = (ExtServiceMessage) message;
                        int cmdId = esm.commandId;
                        int serviceId = esm.serviceId;

                        // these commands are dropped from the queue unsent when their service state no longer allows them
                        if (cmdId == 2002 && !SessionHandler.hasActiveService())
                        {
                            dontSend = true;
                        }
                        else if (cmdId == 1008 && !ServiceTimers.isState14(serviceId))
                        {
                            dontSend = true;
                        }
                        else if (cmdId == 1000 && !ServiceTimers.isState1Or4(serviceId))
                        {
                            dontSend = true;
                        }
                    }

                    if (!dontSend)
                    {
                        Log.log("About to send: " + message.toString(), 21);
                        success = sendMessage(message);
                        if(success)
                        {
                            Log.log("Sent: " + message.toString(), 21);
                        }
                    }
                    else
                    {
                        Log.log("Removing from queue without sending: " + message.toString(), 21);
                        // A drop is reported as success, so the message leaves the queue and
                        // lastActivityTime advances just as after a real send.
                        success = true;
                    }

                    if (success)
                    {
                        Transport.sendQueueLock.lock();
                        try
                        {
                            // Removed only if the same object is still at the head; enqueue may
                            // have put an ack-required message at index 0 during the send, and
                            // removing index 0 then would discard that message instead.
                            if(transport.sendQueue.size() > 0
                                && transport.sendQueue.elementAt(0) == message)
                            {
                                transport.sendQueue.removeElementAt(0);
                            }
                        }
                        finally
                        {
                            Transport.sendQueueLock.unlock();
                        }
                        transport.lastActivityTime = System.currentTimeMillis();
                    }
                }
            }
        }
        catch (Exception exception)
        {
            // Any exception counts as a failure and leaves the message queued for a later pass.
            Log.error(exception);
            success = false;
        }
        return success;
    }

    /**
     * send a message to the server
     *
     * @param message to send
     * @return true if successful
     */
    private boolean sendMessage(GatewayMessage message)
    {
        HttpConnection http = null;
        OutputStream httpOutputStream = null;
        String httpUrl = null;
        boolean success = true;
        try
        {
            // While there is no session and the async processor is running, sending is held back;
            // false keeps the message queued.
            if (MessageTransport.getSessionId() == 0 && transport.asyncProcessor.isRunning())
            {
                return false;
            }

                int contentLength = message.payload.length;
                // The timestamp query makes every request URL distinct.
                httpUrl = "http://" + MessageTransport.getHost() + ":" + MessageTransport.getPort() + "/mix/cmd?.rand=" + System.currentTimeMillis();
                // The third argument asks the connection to raise timeout exceptions.
                http = (HttpConnection)Connector.open(httpUrl, Connector.READ_WRITE, true);
                http.setRequestMethod(HttpConnection.POST);
                http.setRequestProperty("Content-Length", Integer.toString(contentLength));
                {
                    HttpTransport.setRequestHeaders(http);
                }
                // Without a session, stored cookies and the client id are cleared; otherwise the
                // stored cookies go back with the request.
                if (MessageTransport.getSessionId() == 0)
                {
                    transport.cookieManager.clearCookies();
                    MessageTransport.setClientId(0);
                }
                else
                {
                    transport.cookieManager.applyCookies(http);
                }
                boolean ignoreSocketTimeout = false;
                // For an ack-required message with no service bound, active or queued, nothing is
                // written and the send is reported done unless deferWhenOffline is set. If one of
                // those states holds, the session id is cleared, the login is cancelled, and the
                // async processor is stopped once the response arrives.
                if (message.isAckRequired())
                {
                    if (!SessionHandler.isServiceBound() && !SessionHandler.isServiceActive() && !SessionHandler.isServiceQueued())
                    {
                        if (!AppContext.deferWhenOffline)
                        {
                            // Returning true makes sendNext remove the message; finally still
                            // closes the connection opened above.
                            return true;
                        }
                    }
                    else
                    {
                        MessageTransport.setSessionId(0);
                        ignoreSocketTimeout = true;
                        boolean cancelPendingAnnounce = false;
                        SessionHandler.cancelLogin(cancelPendingAnnounce);
                    }
                }

                httpOutputStream = http.openOutputStream();
                message.setSessionId(contentLength);
                httpOutputStream.write(message.payload);
                // Reading the response code completes the request and waits for the server's
                // reply.
                int responseCode = http.getResponseCode();
                if (ignoreSocketTimeout)
                {
                   transport.asyncProcessor.stopAsync();
                }
                if (responseCode != HttpConnection.HTTP_OK)
                {
                    success = false;
                }
                else
                {
                    transport.cookieManager.storeCookies(http);

                    // Only a non-ack message sent without a session can open one; an ack-required
                    // message, whose send may just have cleared the session id, takes the else
                    // branch.
                    if (MessageTransport.getSessionId() == 0 && !message.isAckRequired())
                    {
                        int sessionId = http.getHeaderFieldInt("X-MixSessionID", 0);
                        // A response without X-MixSessionID, or with 0, counts as a failure, so
                        // the message is retried.
                        if (sessionId == 0)
                        {
                            success = false;
                        }
                        else
                        {
                            MessageTransport.setSessionId(sessionId);
                            String cmdServer = null;
                            // the command server redirect is ignored while connected
                            if(!SessionHandler.isConnected())
                            {
                                cmdServer = http.getHeaderField("X-MixCmdServer");
                            }
                            if(!StringUtil.isEmpty(cmdServer))
                            {
                                // With false, setHostPort updates the primary host and port, which
                                // the log reads back and which are then saved in the common
                                // properties.
                                MessageTransport.setHostPort(cmdServer, false);
                                Log.log("HttpTransport.sendMessage redirect cmd server = " + MessageTransport.getHost() + ":" + MessageTransport.getPort(), 21);
                                Log.debug("Persisting non-load balanced cmd server and port for bundled connect");
                                TransportFactory.getCommonProperties().setPrimaryHost(MessageTransport.getHost());
                                TransportFactory.getCommonProperties().setPrimaryPort(MessageTransport.getPort());
                            }
                            String cometServer = http.getHeaderField("X-MixCmtServer");
                            if(!StringUtil.isEmpty(cometServer))
                            {
                                // With true, setHostPort targets the backup pair, read back
                                // through getBackupHost and getBackupPort for the log and the
                                // saved properties.
                                MessageTransport.setHostPort(cometServer, true);
                                Log.log("HttpTransport.sendMessage redirect comet server = " + MessageTransport.getBackupHost() + ":" + MessageTransport.getBackupPort(), 21);
                                Log.debug("Persisting non-load balanced comet server and port for bundled connect");
                                TransportFactory.getCommonProperties().setBackupHost(MessageTransport.getBackupHost());
                                TransportFactory.getCommonProperties().setBackupPort(MessageTransport.getBackupPort());
                            }
                            Log.log("HttpTransport.sendMessage sessionId = " + sessionId, 21);
                            Log.log("HttpTransport.sendMessage: starting comet asyncNotificationProcessor",
                                21);
                            if(SessionHandler.isConnected())
                            {
                                // When already connected, starting the processor is delayed by one
                                // second; an interrupt during the sleep reaches the generic catch
                                // and counts as a failure.
                                Thread.sleep(1000);
                            }
                            // The processor starts only here, after a new session id arrives; from
                            // then on, any later return to session 0 makes sendMessage hold sends
                            // while it runs.
                            transport.asyncProcessor.start();
                        }
                    }
                    else
                    {
                        if (message.isAckRequired())
                        {
                            if (SessionHandler.isServiceBound()
                                || SessionHandler.isServiceActive()
                                || SessionHandler.isServiceQueued())
                            {
                                AppContext.sleepCheckTimestamp = 0;
                                Log.log("Set Context.TimestampForSleepCheckAtEndOfDestroyApp = 0"
                                    + " after sending: "
                                    + message.toString(), 21);
                            }
                        }
                    }
                }
        }
        catch (IOException exception)
        {
            Log.error("HttpTransport.WriteThread.sendMessage exception for url = "
                + httpUrl
                + ", exception = ", exception);
            // The URL in the log is null when the failure came before it was built.
            success = false;
        }
        catch (Exception exception)
        {
            Log.error("HttpTransport.WriteThread.sendMessage exception for url = "
                + httpUrl
                + ", exception = ", exception);
            success = false;
        }
        finally
        {
            // finally runs on every path, including both early returns, so the stream and
            // connection are closed; close errors are only logged and do not change the result.
            if (httpOutputStream != null)
            {
                try
                {
                    httpOutputStream.close();
                }
                catch (IOException exception)
                {
                    Log.error("HttpTransport.WriteThread.sendMessage exception for url = "
                        + httpUrl
                        + ", exception = ", exception);
                }
            }

            if (http != null)
            {
                try
                {
                    http.close();
                }
                catch (IOException exception)
                {
                    Log.error("HttpTransport.WriteThread.sendMessage exception for url = "
                        + httpUrl + ", exception = ", exception);
                }
            }
        }
        return success;
    }
}
