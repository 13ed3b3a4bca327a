package belnovan.dm;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the current song from the in-stream metadata of a SHOUTcast or Icecast station. The
 * station is asked once, on the first call, and its StreamTitle must read "Artist - Title".
 */
public class IcyStreamMeta {

	/**
	 * Non-greedy, so the title ends at the first "';" even if the song name itself holds one.
	 */
	private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';");

	private final URL streamUrl;
	/**
	 * Null until the first getter call; after that the first title read is kept for the life of
	 * this object.
	 */
	private String streamTitle;

	public IcyStreamMeta(URL streamUrl) {
		this.streamUrl = streamUrl;
	}

	public String getArtist() throws IOException {
		String title = getStreamTitle();
		return title.substring(0, dash(title));
	}

	public String getTitle() throws IOException {
		String title = getStreamTitle();
		// The +3 skips the " - " itself: "Artist - Title" has the dash at 6, so the title starts
		// at 9.
		return title.substring(dash(title) + 3);
	}

	private static int dash(String title) throws IOException {
		int dash = title.indexOf(" - ");
		if (dash < 0) {
			throw new IOException("No artist in StreamTitle: " + title);
		}
		return dash;
	}

	private String getStreamTitle() throws IOException {
		if (streamTitle == null) {
			streamTitle = readStreamTitle();
		}
		return streamTitle;
	}

	/**
	 * Skips icy-metaint audio bytes, then reads the metadata block: a length byte that counts
	 * 16-byte units, then the text holding StreamTitle.
	 */
	private String readStreamTitle() throws IOException {
		HttpURLConnection con = (HttpURLConnection) streamUrl.openConnection();
		try {
			// Must be set before getInputStream sends the request; without it the server sends no
			// icy-metaint header.
			con.setRequestProperty("Icy-MetaData", "1");
			DataInputStream in = new DataInputStream(con.getInputStream());
			String metaint = con.getHeaderField("icy-metaint");
			if (metaint == null) {
				throw new IOException("No icy-metaint from " + streamUrl);
			}
			// A header that is not a plain number makes parseInt throw NumberFormatException, not
			// IOException.
			in.readFully(new byte[Integer.parseInt(metaint.trim())]);
			// The length byte is unsigned, 0 to 255 units, so the block holds at most 4080 bytes.
			// A zero gives an empty block and then "No StreamTitle".
			byte[] metadata = new byte[in.readUnsignedByte() * 16];
			in.readFully(metadata);
			Matcher m = STREAM_TITLE.matcher(new String(metadata, StandardCharsets.UTF_8));
			if (!m.find()) {
				throw new IOException("No StreamTitle from " + streamUrl);
			}
			return m.group(1);
		} finally {
			con.disconnect();
		}
	}
}
