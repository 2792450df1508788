/*
 * Checks KurtConnection on loopback: a line sent reaches a second socket that plays the device,
 * the device's reply reaches the listener, disconnecting reports the loss, and a port held without
 * reuse is refused. Listener calls go into a blocking queue, so the test thread can wait up to
 * five seconds for the receiver thread.
 */
package de.pelravan.net.kurt;

import static org.junit.Assert.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class KurtConnectionTest {

	private final BlockingQueue<String> heard = new LinkedBlockingQueue<String>();
	private final KurtConnection connection = new KurtConnection();
	private int port;

	@Before
	public void setUp() throws Exception {
		// Binding port 0 lets the system choose a free port, which is then released for the tests
		// to use.
		DatagramSocket free = new DatagramSocket(0);
		port = free.getLocalPort();
		free.close();
		connection.addKurtListener(new KurtListener() {
			public void kurtMessageReceived(String msg) {
				heard.add("msg " + msg);
			}

			public void connectionLost(String error) {
				heard.add("lost " + error);
			}
		});
	}

	@After
	public void tearDown() {
		connection.disconnect();
	}

	@Test
	public void lineGoesToTheDeviceOnTheSharedPortAndItsAnswerIsHeard() throws Exception {
		DatagramSocket device = new DatagramSocket(null);
		device.setReuseAddress(true);
		device.setSoTimeout(5000);
		device.bind(new InetSocketAddress("127.0.0.2", port));
		try {
			connection.connect(port);
			connection.sendCommand("KNXnet/IP 0 read 1/2/3", InetAddress.getByName("127.0.0.2"));
			DatagramPacket packet = new DatagramPacket(new byte[100], 100);
			device.receive(packet);
			assertEquals("KNXnet/IP 0 read 1/2/3", new String(packet.getData(), 0, packet.getLength()));
			// Replies to the sender's address, which is the connection's port, so the receiver
			// thread picks it up.
			device.send(new DatagramPacket("ok".getBytes(), 2, packet.getSocketAddress()));
			assertEquals("msg ok", heard.poll(5, TimeUnit.SECONDS));
		} finally {
			device.close();
		}
	}

	@Test
	public void disconnectReportsTheLoss() throws Exception {
		connection.connect(port);
		connection.disconnect();
		// The expected text is the message of the exception the JDK raises when a blocked
		// receive's socket is closed.
		assertEquals("lost Socket closed", heard.poll(5, TimeUnit.SECONDS));
	}

	@Test(expected = SocketException.class)
	public void portHeldWithoutReuseIsRefused() throws Exception {
		// This socket binds without reuse, so the connection's bind fails although it asks for
		// reuse, and connect closes its own socket before rethrowing.
		DatagramSocket holder = new DatagramSocket(port);
		try {
			connection.connect(port);
		} finally {
			holder.close();
		}
	}
}
