/*
 * Runs a thread that moves gateway messages from the transport's notification queue into its
 * receive queue and then wakes the sender. The loop lasts while the app is running in state 0 and
 * this object is still the transport's readThread, so clearing that field in resetConnection or
 * reset ends it. Messages of type 12, and those tagged with another session, are dropped. No
 * reading is done while filtering is enabled.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;

public final class ReadThread extends Thread
{
    // these variables are used in the thread and should only be set when the thread is created
    public final HttpTransport transport;

    private int messageCount;

    private static Class loadReadThreadClass()
    {
        // The class is looked up once and cached in HttpTransport's static field; its name becomes
        // the thread name.
        Class readThreadClass = HttpTransport.readThreadClass;
        if(readThreadClass == null)
        {
            try
            {
                readThreadClass = Class.forName("unnamed.ReadThread");
            }
            catch(ClassNotFoundException classnotfoundexception)
            {
                throw new NoClassDefFoundError(classnotfoundexception.getMessage());
            }
            HttpTransport.readThreadClass = readThreadClass;
        }
        return readThreadClass;
    }

    public ReadThread(HttpTransport transport)
    {
        super(loadReadThreadClass().getName());
        this.transport = transport;
        messageCount = 0;
    }

    /**
     * run the read thread
     *
     */
    public final void run()
    {
        Log.log("Read Thread Starting", 21);
        // Checked on every pass, so a reset or shutdown stops the thread after the current read.
        while (AppContext.appState == 0
            && transport.readThread == this
            && AppContext.running
            && !AppContext.exiting)
        {
            try
            {
                // A successful read loops straight back; a filtered pass, or a read that hit a VM
                // error, yields first.
                if(!AppContext.filterEnabled && tryRead())
                {
                    continue;
                }
                // nothing was read - yield
                Thread.yield();
            }
            catch(IOException e)
            {
                Log.error("Http: ReadThread: IOException", e);
            }
            catch(SecurityException e)
            {
                // A SecurityException reaches reportError with a localized message and other
                // exceptions with null; IOExceptions are only logged, and the loop goes on in
                // every case.
                transport.reportError(StringResources.getString(1044));
            }
            catch(Exception e)
            {
                transport.reportError(null);
                Log.error("Http: ReadThread: Exception: ", e);
            }
        }
        Log.log("Read Thread Ending", 21);
    }

    /**
     *  read a message from the notification queue
     *
     * @return false if the virtual machine ran out of resources
     */
    private boolean tryRead()
    throws IOException, InterruptedException, InterruptedIOException
    {
        try
        {
            readMessage();
            return true;
        }
        catch (java.lang.OutOfMemoryError err)
        {
            // Memory and other VM errors are swallowed so the thread survives; run then yields
            // before trying again.
            return false;
        }
        catch (java.lang.VirtualMachineError err)
        {
            return false;
        }
    }

    /**
     *  read a response message from the server
     */
    private void readMessage() throws IOException, InterruptedException
    {
        GatewayMessage message = (GatewayMessage)transport.notificationQueue.dequeue();
        // Counts every dequeued message, including those dropped below.
        messageCount++;

        if (message.type == 12)
        {
            return;
        }

        // A local session id of 0 accepts messages from any session, as before WriteThread stores
        // the first id it receives.
        if (message.sessionId != MessageTransport.getSessionId() && MessageTransport.getSessionId() != 0)
        {
            Log.log("Wrong Session ID: " + message.toString(), 21);
            return; // toss messages from other sessions
        }

        Log.log("R: " + message.toString(), 21);

            System.currentTimeMillis();

        // The message is appended under recvQueueLock, the same lock HttpTransport.dequeue takes
        // to read from this queue.
        transport.recvQueueLock.lock();
        transport.recvQueue.addElement(message);
        transport.recvQueueLock.unlock();

        MessageTransport.wakeSender();
    }
}
