/*
 * Stand-in for the phone's delivery of SMS texts to an application port (MicroEmulator's own
 * "sms" connection receives nothing); MicroEmulator opens this class for "sms://:PORT". Here a
 * text sent to the port is a UDP datagram (UTF-8) to 127.0.0.1:PORT; main() sends one:
 *   java -cp ... org.microemu.cldc.sms.Connection PORT TEXT
 * (in TEXT, "\1" and "\2" stand for the characters 1 and 2). Sending from the application is not
 * part of it.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.LinkedList;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

	private DatagramSocket socket;
	private MessageListener listener;
	private final LinkedList<String> inbox = new LinkedList<String>();

	public javax.microedition.io.Connection open(String name) throws IOException {
		// name is "sms://:PORT"
		int port = Integer.parseInt(name.substring(name.lastIndexOf(':') + 1));
		socket = new DatagramSocket(port, InetAddress.getByName("127.0.0.1"));
		Thread reader = new Thread("sms port " + port) {
			public void run() {
				byte[] buf = new byte[8192];
				while (!socket.isClosed()) {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					try {
						socket.receive(p);
					} catch (IOException e) {
						break;
					}
					String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
					MessageListener l;
					synchronized (inbox) {
						inbox.addLast(text);
						inbox.notifyAll();
						l = listener;
					}
					if (l != null) {
						l.notifyIncomingMessage(Connection.this);
					}
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
		return this;
	}

	public Message receive() throws IOException {
		String text;
		synchronized (inbox) {
			while (inbox.isEmpty()) {
				if (socket.isClosed()) {
					throw new IOException("closed");
				}
				try {
					inbox.wait(500);
				} catch (InterruptedException e) {
					throw new IOException(e.toString());
				}
			}
			text = inbox.removeFirst();
		}
		Message message = newMessage(TEXT_MESSAGE, "sms://127.0.0.1");
		((TextMessage) message).setPayloadText(text);
		return message;
	}

	public Message newMessage(String type) {
		return newMessage(type, null);
	}

	public Message newMessage(String type, String address) {
		return new Text(address);
	}

	public int numberOfSegments(Message message) {
		return 1;
	}

	public void send(Message message) throws IOException {
		throw new IOException("sending is not part of this stand-in");
	}

	public void setMessageListener(MessageListener l) {
		synchronized (inbox) {
			listener = l;
		}
	}

	public void close() {
		socket.close();
	}

	/** A received text. */
	private static final class Text implements TextMessage {
		private String address;
		private String payload;
		private final Date timestamp = new Date();

		Text(String address) {
			this.address = address;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Date getTimestamp() {
			return timestamp;
		}

		public String getPayloadText() {
			return payload;
		}

		public void setPayloadText(String text) {
			payload = text;
		}
	}

	/** Sends TEXT to the application port PORT on this machine. */
	public static void main(String[] args) throws IOException {
		byte[] b = args[1].replace("\\1", "\u0001").replace("\\2", "\u0002").getBytes(StandardCharsets.UTF_8);
		DatagramSocket s = new DatagramSocket();
		s.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.0.0.1"), Integer.parseInt(args[0])));
		s.close();
	}
}
