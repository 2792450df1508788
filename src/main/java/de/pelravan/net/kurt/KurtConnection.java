/*
 * connect binds a UDP socket with address reuse and starts a daemon thread that turns each
 * datagram into text and hands it to every listener. When receiving fails, which is what closing
 * the socket in disconnect causes, the thread closes the socket, calls connectionLost once with
 * the exception's message and ends. sendCommand needs connect first and sends to the given host on
 * the same port that was bound. Listeners sit in a copy-on-write list, so they may be added or
 * removed while the receiver is iterating.
 */
package de.pelravan.net.kurt;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * UDP socket on the KurT port: sends command lines as datagrams and hands each received datagram's
 * text to the listeners.
 */
public class KurtConnection {

	private final List<KurtListener> listeners = new CopyOnWriteArrayList<KurtListener>();
	private DatagramSocket socket;
	private int port;

	public void addKurtListener(KurtListener listener) {
		listeners.add(listener);
	}

	public void removeKurtListener(KurtListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Binds to the port on all addresses, with address reuse so that other KurT programs on this
	 * host can hold it too, and starts the receiver.
	 */
	public void connect(int port) throws SocketException {
		// Made unbound (null address) because reuse must be set before binding to take effect.
		final DatagramSocket socket = new DatagramSocket(null);
		socket.setReuseAddress(true);
		try {
			socket.bind(new InetSocketAddress(port));
		} catch (SocketException e) {
			// Closing here keeps a failed bind from leaving an open socket, and the fields are not
			// set, so any earlier socket stays in place.
			socket.close();
			throw e;
		}
		this.socket = socket;
		this.port = port;
		Thread receiver = new Thread("KurT receiver " + port) {
			public void run() {
				// One buffer serves every receive; each message is copied into a String before the
				// next receive, and 65535 bytes covers the largest UDP datagram.
				byte[] buffer = new byte[65535];
				try {
					while (true) {
						DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
						socket.receive(packet);
						String msg = new String(packet.getData(), 0, packet.getLength());
						for (KurtListener listener : listeners) {
							listener.kurtMessageReceived(msg);
						}
					}
				} catch (IOException e) {
					socket.close();
					for (KurtListener listener : listeners) {
						listener.connectionLost(e.getMessage());
					}
				}
			}
		};
		receiver.setDaemon(true);
		receiver.start();
	}

	/**
	 * Closes the socket; its receiver then reports the loss to the listeners.
	 */
	public void disconnect() {
		if (socket != null) {
			socket.close();
		}
	}

	public void sendCommand(String command, InetAddress target) throws IOException {
		byte[] data = command.getBytes();
		socket.send(new DatagramPacket(data, data.length, target, port));
	}
}
