/*
 * Stand-in for the KNXeasy gateway (a device, not rebuilt here), so that the monitor can be tried
 * on one machine. It answers KurT lines over UDP:
 *   PROTOCOL SYSID write ADDRESS EIS VALUE  stores the value and answers "ok"
 *   PROTOCOL SYSID read ADDRESS             answers the last written "ADDRESS EIS VALUE"
 * Start: java stubs/KurtDevice.java [port] [address]   (defaults 4950 and 127.0.0.2)
 */
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class KurtDevice {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 4950;
		InetAddress address = InetAddress.getByName(args.length > 1 ? args[1] : "127.0.0.2");
		DatagramSocket socket = new DatagramSocket(null);
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(address, port));
		System.out.println("KurT device stand-in on " + address.getHostAddress() + ":" + port);
		Map<String, String> values = new HashMap<String, String>();
		byte[] buffer = new byte[65535];
		while (true) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			socket.receive(packet);
			String line = new String(packet.getData(), 0, packet.getLength()).trim();
			System.out.println(packet.getSocketAddress() + ": " + line);
			String[] words = line.split("\\s+");
			String answer;
			if (words.length == 6 && words[2].equals("write")) {
				values.put(words[3], words[3] + " " + words[4] + " " + words[5]);
				answer = "ok";
			} else if (words.length == 4 && words[2].equals("read")) {
				answer = values.getOrDefault(words[3], "error: nothing written to " + words[3]);
			} else {
				answer = "error: cannot parse " + line;
			}
			byte[] data = (answer + "\n").getBytes();
			socket.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
		}
	}
}
