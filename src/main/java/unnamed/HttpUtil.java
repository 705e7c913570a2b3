package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The application's HTTP identity and plain HTTP calls: the user agent, URL encoding, a GET whose
 * body readResponse() hands out, and the upload of remote log lines.
 */
public final class HttpUtil {
	private static String sku;
	private static String serverUrl;
	private static byte[] response;
	private static final Vector remoteLines = new Vector();
	private static Thread remoteSender;

	private HttpUtil() {
	}

	/**
	 * Takes the SKU for the user agent and the provisioned identity URL for the remote log.
	 */
	public static final void initialize(String sku, String serverUrl) {
		HttpUtil.sku = sku;
		HttpUtil.serverUrl = serverUrl;
	}

	/**
	 * "SKU Profile/MIDP-2.0 Configuration/CLDC-1.1", from the runtime's profile and configuration.
	 */
	public static final String getUserAgent() {
		return new StringBuffer(String.valueOf(sku)).append(" Profile/")
				.append(System.getProperty("microedition.profiles")).append(" Configuration/")
				.append(System.getProperty("microedition.configuration")).toString();
	}

	/**
	 * Percent-encodes the UTF-8 bytes of s except letters, digits and "-_.~"; null gives null.
	 */
	public static final String encode(String s) {
		if (s == null) {
			return null;
		}
		byte[] b;
		try {
			b = s.getBytes("UTF-8");
		} catch (IOException e) {
			b = s.getBytes();
		}
		StringBuffer out = new StringBuffer(b.length);
		for (int i = 0; i < b.length; i++) {
			int c = b[i] & 0xFF;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_'
					|| c == '.' || c == '~') {
				out.append((char) c);
			} else {
				out.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
			}
		}
		return out.toString();
	}

	/**
	 * GETs url with the given Accept header. True when the server answered 200; its body is then
	 * kept for readResponse(). Errors are logged and give false.
	 */
	public static final synchronized boolean httpGet(String url, String accept) {
		response = null;
		HttpConnection http = null;
		InputStream in = null;
		try {
			http = (HttpConnection) Connector.open(url);
			http.setRequestMethod(HttpConnection.GET);
			http.setRequestProperty("Accept", accept);
			http.setRequestProperty("User-Agent", getUserAgent());
			if (http.getResponseCode() != HttpConnection.HTTP_OK) {
				return false;
			}
			in = http.openInputStream();
			response = readAll(in);
			return true;
		} catch (IOException e) {
			Log.error("httpGet " + url, e);
			return false;
		} finally {
			close(in, null, http);
		}
	}

	/**
	 * The body of the last successful httpGet, or null.
	 */
	public static final synchronized byte[] readResponse() {
		return response;
	}

	/**
	 * Queues one log line for upload to the access server's /mix/log, posted in the background so
	 * the logging thread never waits on the network. checkTimeStamp puts the current time in front
	 * of the line. data is always null: Log puts its dumps into the text; sendStackTrace has no
	 * stack to send on this platform.
	 */
	public static final void sendRemoteLog(String text, byte[] data, boolean checkTimeStamp, boolean sendStackTrace) {
		StringBuffer line = new StringBuffer();
		if (checkTimeStamp) {
			line.append(System.currentTimeMillis()).append(' ');
		}
		line.append(text);
		synchronized (remoteLines) {
			remoteLines.addElement(line.toString());
			if (remoteSender == null) {
				remoteSender = new Thread() {
					public void run() {
						postRemoteLines();
					}
				};
				remoteSender.start();
			}
		}
	}

	/**
	 * Posts the queued lines, one request per batch, until the queue is empty. A failed post drops
	 * its batch.
	 */
	private static void postRemoteLines() {
		for (;;) {
			StringBuffer body = new StringBuffer("u=").append(serverUrl).append('\n');
			synchronized (remoteLines) {
				if (remoteLines.isEmpty()) {
					remoteSender = null;
					return;
				}
				for (int i = 0; i < remoteLines.size(); i++) {
					body.append(remoteLines.elementAt(i)).append('\n');
				}
				remoteLines.removeAllElements();
			}
			HttpConnection http = null;
			OutputStream out = null;
			try {
				UmxSettings settings = TransportFactory.getCommonProperties();
				http = (HttpConnection) Connector.open("http://" + settings.getAccessUrl() + ":" + settings.getAccessPort()
						+ "/mix/log");
				http.setRequestMethod(HttpConnection.POST);
				http.setRequestProperty("User-Agent", getUserAgent());
				http.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
				out = http.openOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
				out = null;
				http.getResponseCode();
			} catch (Exception e) {
				// Dropped: reporting it through Log would queue another remote line.
			} finally {
				close(null, out, http);
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[512];
		int n;
		while ((n = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	private static void close(InputStream in, OutputStream out, HttpConnection http) {
		try {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			if (http != null) {
				http.close();
			}
		} catch (IOException e) {
		}
	}
}
