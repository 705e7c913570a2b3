package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import com.bridatix.app.MIM;

/**
 * Receives the push texts the phone delivers to the application's SMS port and hands each to the
 * midlet (sendSms); a text that arrives while the application is paused wakes it.
 */
public final class MessageService implements MessageListener {

	public MIM midlet = null;

	private final String smsPort;
	private MessageConnection connection = null;

	public MessageService(String smsPort) {
		this.smsPort = smsPort;
	}

	public final void start() {
		try {
			connection = (MessageConnection) Connector.open("sms://:" + smsPort);
			connection.setMessageListener(this);
		} catch (IOException e) {
			Log.error("MessageService.start: ", e);
		}
	}

	public final void stop() {
		if (connection != null) {
			try {
				connection.close();
			} catch (IOException e) {
				Log.error(e);
			}
			connection = null;
		}
	}

	/**
	 * The listener must not block, so the message is read on a thread of its own.
	 */
	public final void notifyIncomingMessage(final MessageConnection conn) {
		new Thread("MessageService.receive") {
			public final void run() {
				try {
					Message message = conn.receive();
					if (message instanceof TextMessage) {
						midlet.sendSms(((TextMessage) message).getPayloadText(), AppContext.paused);
					}
				} catch (IOException e) {
					Log.error(e);
				}
			}
		}.start();
	}
}
