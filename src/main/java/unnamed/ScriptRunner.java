package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import main.GameMIDlet;

/**
 * The HTTP client of the score server (its address is the JAD property Score-Server). A fetch answers the table of a
 * mode, one "name<TAB>score" a line; a submission answers YES (taken into the table) or NO. Any failure gives
 * "Connection Error.".
 */
public final class ScriptRunner {
	/**
	 * Static and shared; when the JAD lacks Score-Server it stays null, and start then answers
	 * "Connection Error.".
	 */
	public static String url;
	public static String lastResponse = "";
	private String request;

	/** Reads the server's address from the JAD. */
	public ScriptRunner(GameCore game) {
		try {
			url = GameMIDlet.getInstance().getAppProperty("Score-Server");
		} catch (Exception e) {
			System.out.println("ScriptRunner: no Score-Server property " + e);
		}
	}

	/** Forgets a prepared submission: the next start fetches the table. */
	public final void reset() {
		this.request = null;
	}

	/** Prepares the submission of a score (slot) and name (path) for the mode being played. */
	public final void load(int slot, String path) {
		this.request = new StringBuffer("/submit?mode=").append(GameCore.gameMode).append("&score=").append(slot)
				.append("&name=").append(encode(path)).toString();
	}

	/** Sends the prepared submission, or fetches the table of the mode; waits for the answer. */
	public final void start() {
		// A prepared submission wins, and start does not clear it, so every start resends it until
		// reset.
		String query = this.request != null ? this.request : "/scores?mode=" + GameCore.gameMode;
		HttpConnection connection = null;
		InputStream in = null;
		try {
			if (url == null || url.length() == 0) {
				throw new IOException("no score server");
			}
			connection = (HttpConnection) Connector.open(url + query);
			connection.setRequestMethod(HttpConnection.GET);
			int status = connection.getResponseCode();
			if (status != HttpConnection.HTTP_OK) {
				// Recorded before throwing, so High Scores sees a status other than 200 and shows
				// the error text.
				GameCore.httpStatus = status;
				throw new IOException("HTTP " + status);
			}
			in = connection.openInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[256];
			// Stops at the -1 that marks the end of the body, and also on a zero-length read.
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				body.write(buffer, 0, n);
			}
			lastResponse = new String(body.toByteArray(), "UTF-8").trim();
			GameCore.httpStatus = status;
		} catch (Exception e) {
			System.out.println("ScriptRunner " + url + query + ": " + e);
			lastResponse = "Connection Error.";
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (IOException e) {
			}
			// Raised in finally, so it is set after every attempt, whether it failed or not.
			GameCore.requestDone = true;
		}
	}

	// %-encodes all but letters and digits
	private static String encode(String text) {
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < text.length(); ++i) {
			char ch = text.charAt(i);
			if (ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z' || ch >= '0' && ch <= '9') {
				out.append(ch);
			} else {
				// Only the low 8 bits of a char are written, as two hex digits: ' ' (32) becomes
				// %20.
				out.append('%').append("0123456789ABCDEF".charAt(ch >> 4 & 15)).append("0123456789ABCDEF".charAt(ch & 15));
			}
		}
		return out.toString();
	}
}
