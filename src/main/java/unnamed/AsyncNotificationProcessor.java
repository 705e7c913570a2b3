/*
 * Long-polls a server over HTTP on a loop thread and turns each response body into GatewayMessage
 * objects placed on a MessageQueue. Each process call runs doPoll, which opens a read connection
 * to /mix/cmt and sends session and sequence headers. readResponse then has verifyHttpOk check the
 * status and session id before it splits the body into length-prefixed packets. pollConnection and
 * sessionId describe the poll in flight: flushCometPoll and beforeStop use them to end that poll
 * early, and readResponse and afterStop clear them. A failed iteration waits 5.5 seconds and adds
 * 40000 to backoffTime.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.midlet.MIDlet;

/**
 * This class is a thread which keeps an HTTP connection to the server open.
 * Notifications are sent from the server through this persistent HTTP
 * connection.
 */
public final class AsyncNotificationProcessor extends LoopThread { 
  /**
   * Receives every parsed message; process stops the thread when it is null, and readResponse
   * enqueues into it without its own check.
   */
  public MessageQueue queue;
  public CookieManager cookieManager;
  /**
   * Set when a poll request begins; verifyHttpOk subtracts it from the current time to measure the
   * round trip.
   */
  public long requestStartTime = 0;
  /**
   * Holds the last reply's round-trip time in milliseconds after verifyHttpOk, and grows by 40000
   * for each iteration of process that fails.
   */
  public long backoffTime = 0;
  /**
   * Session id captured when the current poll was opened and sent as X-MixSessionID; 0 means no
   * poll is outstanding, which makes flushCometPoll do nothing.
   */
  private int sessionId = 0;
  /**
   * The poll connection still awaiting verification; readResponse clears it once the status is
   * accepted, and afterStop clears it too.
   */
  private HttpConnection pollConnection;

  public AsyncNotificationProcessor() {
    super("AsyncNotificationProcessor");
  }

  /**
   * One loop iteration. An InterruptedException restores the interrupt flag and is rethrown; any
   * other failure, including the RuntimeException from verifyHttpOk, waits 5.5 seconds unless
   * stopping and raises backoffTime by 40000.
   */
  public final void process() throws InterruptedException, Exception {
    try {
      if (queue == null) {
        stop();
        Log.debug("queue must be set before starting AsyncNotificationProcessor");
      }
      // shouldSkipPoll always returns false, so every iteration polls.
      if (shouldSkipPoll()) {
        Thread.sleep(10000);
      } else {
        doPoll();
      }
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw e;
    } catch (NullPointerException npe) {
      if (!stopping) {
        Thread.sleep(5500);
      }
      backoffTime = backoffTime + 40000L;
    } catch (Exception e2) {
      if (!stopping) {
        Thread.sleep(5500);
      }
      backoffTime = backoffTime + 40000L;
    }
  }

  private boolean shouldSkipPoll() {
    return false;
  }

  private void doPoll() throws InterruptedException, IOException {
    HttpConnection connection = null;
    try {
      // With the app paused or no session yet, the iteration only waits 5.5 seconds and sends
      // nothing.
      if (AppContext.paused || MessageTransport.getSessionId() == 0) {
        Thread.sleep(5500);
        return;
      }
      requestStartTime = System.currentTimeMillis();
      String path = "/mix/cmt";
      String url = buildUrl(path, null);
      connection = openConnection(url);
      // Captured before setRequestHeaders so the X-MixSessionID header and the later comparison in
      // verifyHttpOk use the same id.
      sessionId = MessageTransport.getSessionId();
      setRequestHeaders(connection, false);
      pollConnection = connection;
      readResponse(connection);
    } finally {
      if (connection != null) {
        try {
          connection.close();
        } catch (IOException e) {
          // Ignore close exceptions
        }
      }
    }
  }

  /**
   * The third argument of Connector.open is the timeouts flag, so timeout exceptions are requested
   * only when SessionHandler reports the service suspended or active.
   */
  private HttpConnection openConnection(String url) throws IOException {
    int mode = Connector.READ;
    boolean transcodingProxy = SessionHandler.isServiceSuspended() 
        || SessionHandler.isServiceActive();
    HttpConnection connection = (HttpConnection) Connector.open(url, 
        mode, transcodingProxy);
    return connection;
  }

  /**
   * Asks the server to end the outstanding poll by requesting /mix/flush on the same host and port
   * with flush headers. Does nothing unless AppContext.flushCometPoll is set and a poll is in
   * flight; every failure is swallowed and a non-200 reply is only logged.
   */
  public final void flushCometPoll() throws InterruptedException, IOException {
    if (!AppContext.flushCometPoll) {
      return;
    }
    if (pollConnection == null || sessionId == 0) {
      return;
    }
    HttpConnection connection = null;
    try {
      String host = MessageTransport.getBackupHost();
      String port = MessageTransport.getBackupPort();
      String url = new StringBuffer("http://").append(host).append(":").append(port).append("/mix/flush?.rand=")
          .append(System.currentTimeMillis()).toString();
      connection = openConnection(url);
      setRequestHeaders(connection, true);
      int responseCode = connection.getResponseCode();
      if (responseCode != HttpConnection.HTTP_OK) {
        String message = connection.getResponseMessage();
        Log.log(new StringBuffer("AsyncNotificationProcessor.flushCometPoll connection response code = ")
            .append(responseCode).append(", message = ").append(message).toString(), 21);
      }
    } catch (Exception e) {
      // Ignore
    } finally {
      if (connection != null) {
        try {
          connection.close();
        } catch (IOException e) {
          // Ignore close exceptions
        }
      }
    }
  }

  /**
   * Reads one poll response. verifyHttpOk throws on a bad status or session mismatch before any
   * state is cleared, so a rejected poll leaves pollConnection set. The body is a run of packets,
   * each with 8 header bytes whose last four give the full packet length, followed by the rest of
   * the packet.
   */
  private void readResponse(HttpConnection connection) throws IOException, InterruptedException {
    verifyHttpOk(connection);
    pollConnection = null;
    sessionId = 0;
    if (cookieManager != null) {
      cookieManager.storeCookies(connection);
    }
    // ContentConnection.getLength returns -1 when the length is unknown, so a reply without a
    // length yields no messages, the same as an empty one.
    long contentLength = ((ContentConnection) connection).getLength();
    if (contentLength <= 0) {
      return;
    }
    if (!isOctetStreamResponse(connection)) {
      Log.debug("Comet response is not application/octet-stream");
      return;
    }
    InputStream input = null;
    ByteArrayOutputStream packetBytes = new ByteArrayOutputStream();
    byte[] commandBytes = new byte[4];
    try {
      input = ((InputConnection) connection).openDataInputStream();
      int b = 0;
      while (b != -1) {
        int messageLength = 0;
        int readLength = 0;
        // Reads the 8-byte header, copying bytes 4 to 7 into commandBytes.
        while (readLength < 8) {
          b = input.read();
          if (b == -1) {
            break;
          }
          messageLength++;
          packetBytes.write(b);
          if (readLength >= 4) {
            commandBytes[readLength - 4] = (byte) b;
          }
          readLength++;
        }
        if (b != -1) {
          // The length counts the header too: a value of 20 reads 12 more bytes. Because
          // messageLength is already 8 here, a value of 8 or less never matches and the rest of
          // the stream joins this packet.
          int packetLength = ByteUtil.readInt(commandBytes, 0);
          while (true) {
            b = input.read();
            if (b == -1) {
              break;
            }
            messageLength++;
            packetBytes.write(b);
            if (messageLength == packetLength) {
              break;
            }
          }
        }
        // A packet cut short by end of stream is still handed to GatewayMessage.parse, and a null result
        // is dropped. The buffer is empty when the stream ended exactly at a packet boundary.
        byte[] sequenceBytes = packetBytes.toByteArray();
        if (sequenceBytes != null && sequenceBytes.length > 0) {
          GatewayMessage message = GatewayMessage.parse(sequenceBytes);
          if (message != null) {
            // The message's sequence goes to MessageTransport.setClientId; the next poll's
            // X-MixSeq header is read from MessageTransport.getClientId.
            MessageTransport.setClientId(message.sequence);
            message.setSessionId(MessageTransport.getSessionId());
            queue.enqueue(message);
          }
        }
        // Cleared so each packet is parsed on its own; the outer loop ends once a read returns -1.
        packetBytes.reset();
      }
    } catch (SecurityException e) {
      Log.error(e);
    } catch (IOException e) {
      Log.error(e);
    } catch (Exception e) {
      Log.error(e);
    } finally {
      try {
        packetBytes.close();
      } catch (IOException e) {
        Log.error(e);
      }
      if (input != null) {
        try {
          input.close();
        } catch (IOException e) {
          Log.error(e);
        }
      }
      if (connection != null) {
        try {
          connection.close();
        } catch (IOException e) {
          Log.error(e);
        }
      }
    }
  }

  public static final String buildUrl(String urlPath, String query) {
    String host = MessageTransport.getBackupHost();
    String port = MessageTransport.getBackupPort();
    StringBuffer url = new StringBuffer();
    url.append(new StringBuffer("http://").append(host).append(":").append(port).append(urlPath).toString());
    if (!StringUtil.isEmpty(query)) {
      url.append(query);
    }
    url.append(new StringBuffer("?.rand=").append(System.currentTimeMillis()).toString());
    return url.toString();
  }

  /**
   * Sets the headers shared by polls and flushes; a flush request omits Content-Type, X-MixSeq and
   * X-MixMaxResponseSize. X-CRID is sent only when the MIDlet property is non-empty.
   */
  private void setRequestHeaders(HttpConnection connection, boolean flush) throws IOException {
    connection.setRequestProperty("User-Agent", HttpUtil.getUserAgent());
    String carrierRouteId = ((MIDlet) AppContext.midlet).getAppProperty("umx-carrier_route_id");
    if (StringUtil.isNotEmpty(carrierRouteId)) {
      connection.setRequestProperty("X-CRID", carrierRouteId);
    }
    connection.setRequestProperty("X-MixSessionID", Integer.toString(sessionId));
    connection.setRequestProperty("X-MixUserAgent", HttpUtil.getUserAgent());
    connection.setRequestProperty("Content-Length", "0");
    if (!flush) {
      connection.setRequestProperty("Content-Type", "application/octet-stream");
      connection.setRequestProperty("X-MixSeq", Integer.toString(MessageTransport.getClientId()));
      connection.setRequestProperty("X-MixMaxResponseSize", Integer.toString(MessageTransport.getTimeout()));
    }
    if (cookieManager != null) {
      cookieManager.applyCookies(connection);
    }
  }

  /**
   * Case-insensitive prefix match, so parameters after the media type still pass; a missing header
   * gives false.
   */
  private boolean isOctetStreamResponse(HttpConnection connection) throws IOException {
    String contentType = connection.getHeaderField("Content-Type");
    if (contentType != null && contentType.toLowerCase().startsWith("application/octet-stream".toLowerCase())) {
      return true;
    }
    return false;
  }

  /**
   * Returns 0 when the header is absent or not an integer.
   */
  private int readSessionId(HttpConnection connection) throws IOException {
    String sessionIdValue = connection.getHeaderField("X-MixSessionID");
    int sessionId = 0;
    if (StringUtil.isNotEmpty(sessionIdValue)) {
      try {
        sessionId = Integer.parseInt(sessionIdValue);
      } catch (Exception e) {
        // Ignore
      }
    }
    return sessionId;
  }

  /**
   * Accepts only HTTP 200 with a session id equal to MessageTransport's current one. Otherwise it
   * logs and throws a RuntimeException carrying the message and code, which process treats as a
   * failed poll.
   */
  public final void verifyHttpOk(HttpConnection connection) throws IOException, InterruptedException {
    int responseCode = connection.getResponseCode();
    // When the reply has no X-MixSessionID header, the id sent with the request is compared
    // instead.
    int sessionId = this.sessionId;
    String sessionIdValue = connection.getHeaderField("X-MixSessionID");
    if (StringUtil.isNotEmpty(sessionIdValue)) {
      sessionId = readSessionId(connection);
    }
    // Runs for every reply, good or bad, so backoffTime ends as the elapsed milliseconds of this
    // request.
    backoffTime = System.currentTimeMillis() - requestStartTime;
    if (responseCode == HttpConnection.HTTP_OK && MessageTransport.getSessionId() == sessionId) {
      return;
    }
    String message = connection.getResponseMessage();
    if (MessageTransport.getSessionId() != sessionId) {
      Log.debug(new StringBuffer("AsyncNotificationProcessor.verifyHttpOk WRONG sessionId = ").append(sessionId)
          .append(", NetworkController.getSessionId() = ").append(MessageTransport.getSessionId()).toString());
    }
    Log.log(new StringBuffer("AsyncNotificationProcessor.verifyHttpOk connection response code = ")
        .append(responseCode).append(", message = ").append(message).toString(), 21);
    throw new RuntimeException(new StringBuffer().append(message).append(": ").append(responseCode).toString());
  }

  /**
   * Ends a poll in flight by requesting a flush, waking any thread waiting on the connection
   * object, then closing it; any failure is ignored.
   */
  public final void beforeStop() throws InterruptedException, Exception {
    if (pollConnection == null) {
      return;
    }
    try {
      flushCometPoll();
      // Wake any waiter on the poll connection, then close it.
      synchronized (pollConnection) {
        pollConnection.notify();
      }
      pollConnection.close();
    } catch (Exception e) {
      // Ignore
    }
  }

  /**
   * Clears the poll state so a later flushCometPoll or beforeStop finds no poll to end.
   */
  public final void afterStop() throws InterruptedException, Exception {
    pollConnection = null;
    sessionId = 0;
  }
}
