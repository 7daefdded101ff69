package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

/************************************************************************
 * Sends text messages on a background thread and reports the result.
 */
public final class SmsSender implements Runnable, MessageListener {

	/** The connection used to send and receive messages. */
	private MessageConnection connection = null;

	/** The sms:// destination URL of the message. */
	private String address;

	/** The payload of the SMS, i.e. its body. */
	private String payloadText;

	/** Telephone number to which the message will be sent. */
	private String phoneNumber;

	/**
	 * The port number to which the SMS has to be sent, -1 for none.
	 */
	private int port;

	/** Callback to transmit sending status. */
	private ResultCallback callback;

	/** Sending state. */
	private static final int STATE_SEND = 1;
	/** Receiving state. */
	private static final int STATE_RECV = 2;

	/**
	 * Chooses what run() does, so it must be set before each thread starts.
	 */
	private int state;
	
	/**
	 * Runs on the thread started by sendSms or notifyIncomingMessage; any other state does
	 * nothing.
	 */
	public final void run() {
		// Result codes: 1 sent, 2 other error, 3 security, 4 interrupted,
		// 5 illegal argument, 6 I/O error, 7 null pointer
		int result = 0;
		if (state == STATE_SEND) {
			// Send a message
			boolean opened = false;
			MessageConnection sendConnection = connection;
			try {
				// An already open connection is reused and left open; only a connection opened
				// here is closed in finally.
				if (sendConnection == null) {
					sendConnection = (MessageConnection) Connector.open(address);
					opened = true;
				}
				// Create a text message
				TextMessage textmessage = (TextMessage) sendConnection
						.newMessage(MessageConnection.TEXT_MESSAGE);
				// Set the destination address
				textmessage.setAddress(address);

				// Load the text payload
				textmessage.setPayloadText(payloadText);

				// Transport the message
				sendConnection.send(textmessage);

				// Signal success
				result = 1;
			} catch (SecurityException e) {
				result = 3;
				e.toString();
				e.printStackTrace();
			} catch (InterruptedIOException iioe) {
				result = 4;
				iioe.toString();
				iioe.printStackTrace();
			} catch (IllegalArgumentException e) {
				result = 5;
				e.toString();
				e.printStackTrace();
			} catch (IOException e) {
				result = 6;
				e.toString();
				e.printStackTrace();
			} catch (NullPointerException e) {
				result = 7;
				e.toString();
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				e.toString();
				result = 2;
			} finally {
				// A connection opened here stays out of the field, so another send's thread
				// neither reuses it nor closes it.
				if (opened) {
					try {
						sendConnection.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// Runs after every send attempt, success or failure; setCallback must be called first
			// or this throws outside the try.
			callback.onResult(result);

		} else if (state == STATE_RECV) {
			// Receive a message
			try {
				// receive() blocks until a message arrives; any failure here is printed and
				// dropped, and no callback is made.
				Message message = connection.receive();
				if (message instanceof TextMessage) {
					// We have a text message
					TextMessage textmessage = (TextMessage) message;
					textmessage.getAddress();
					textmessage.getPayloadText();
				} else {
					message.getAddress();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends sms.
	 * 
	 * @param number
	 *            the phone number to send to
	 * 
	 * @param port
	 *            not used; the message is always sent without a port
	 * @param text -
	 *            a sms to send
	 */
	public final void sendSms(final String number, final int port,
			final String text) {
		phoneNumber = number;
		payloadText = text;
		this.port = -1;

		String url = "sms://" + phoneNumber;
		if (this.port != -1) {
			url = url + ":" + String.valueOf(this.port);
		}
		address = url;
		state = STATE_SEND;
		// The new thread reads address and payloadText, so both must be set before start.
		new Thread(this).start();
	}

	/**
	 * Starts a thread that receives the incoming message.
	 * 
	 * @param conn
	 */
	public final void notifyIncomingMessage(final MessageConnection conn) {
		connection = conn;
		state = STATE_RECV;
		new Thread(this).start();
	}

	// Set callback for transmitting sms sending result
	public final void setCallback(final ResultCallback callbackIn) {
		this.callback = callbackIn;
	}
}
