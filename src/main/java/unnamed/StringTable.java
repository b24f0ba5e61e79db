package unnamed;

import java.io.UnsupportedEncodingException;

/** The texts by number, read from lines "number=text" (UTF-8); '~' in a text is a line break. */
public final class StringTable {

	private String[] texts = new String[0];

	public StringTable(byte[] data) {
		if (data == null) {
			return;
		}
		String all;
		try {
			all = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			all = new String(data);
		}
		int start = 0;
		while (start < all.length()) {
			int end = all.indexOf('\n', start);
			if (end < 0) {
				end = all.length();
			}
			String line = all.substring(start, end);
			start = end + 1;
			if (line.endsWith("\r")) {
				line = line.substring(0, line.length() - 1);
			}
			int equals = line.indexOf('=');
			if (equals > 0) {
				put(Integer.parseInt(line.substring(0, equals).trim()), line.substring(equals + 1).replace('~', '\n'));
			}
		}
	}

	private void put(int id, String text) {
		if (id >= texts.length) {
			String[] grown = new String[id + 1];
			System.arraycopy(texts, 0, grown, 0, texts.length);
			texts = grown;
		}
		texts[id] = text;
	}

	/** Text id, null when there is none. */
	public final String get(int id) {
		if (id < 0 || id >= texts.length) {
			return null;
		}
		return texts[id];
	}

	/** Text id, empty when there is none. */
	public final String getString(int id) {
		String text = get(id);
		return text == null ? "" : text;
	}
}
