/*
 * Stand-in for the radio station, an outside SHOUTcast/Icecast server that can't be had here.
 * It listens on a free local port and answers each request with an endless audio/mpeg body of
 * silent bytes. A request with "Icy-MetaData: 1" also gets an icy-metaint header and, after every
 * METAINT bytes, a metadata block holding StreamTitle='<song>'; with the song its caller set.
 */
package station;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class IcyStation implements Closeable {

	public static final int METAINT = 8192;

	private final ServerSocket server;
	private volatile String song;

	public IcyStation(String song) throws IOException {
		this.song = song;
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket client = server.accept();
					Thread serve = new Thread(() -> serve(client));
					serve.setDaemon(true);
					serve.start();
				} catch (IOException closed) {
					return;
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getLocalPort();
	}

	public void setSong(String song) {
		this.song = song;
	}

	private void serve(Socket client) {
		try (Socket c = client) {
			BufferedReader request = new BufferedReader(
					new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
			boolean icy = false;
			for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
				icy |= line.replace(" ", "").equalsIgnoreCase("Icy-MetaData:1");
			}
			OutputStream out = c.getOutputStream();
			out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\n"
					+ (icy ? "icy-metaint: " + METAINT + "\r\n" : "") + "\r\n")
					.getBytes(StandardCharsets.ISO_8859_1));
			byte[] audio = new byte[METAINT];
			while (true) { // until the listener hangs up
				out.write(audio);
				// The full title follows every block here. Real servers send a zero length byte
				// while the title is unchanged.
				if (icy) {
					out.write(metadata());
				}
				out.flush();
			}
		} catch (IOException hungUp) {
			// the listener closed the connection
		}
	}

	/** A length byte counting 16-byte units, then StreamTitle padded with zeros to that length. */
	private byte[] metadata() {
		byte[] text = ("StreamTitle='" + song + "';").getBytes(StandardCharsets.UTF_8);
		int units = (text.length + 15) / 16;
		byte[] block = new byte[1 + units * 16];
		block[0] = (byte) units;
		System.arraycopy(text, 0, block, 1, text.length);
		return block;
	}

	@Override
	public void close() throws IOException {
		server.close();
	}
}
