package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;

/**
 * The languages listed in /langs.lng: code and name, one per line.
 */
public final class LanguageList {

	private static LanguageList instance = null;
	private Hashtable strings = new Hashtable();

	private LanguageList() {
		InputStream in = getClass().getResourceAsStream("/langs.lng");

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			int c = 0;
			// the end of the file ends its last line too
			while ((c = in.read()) != -1 || baos.size() > 0) {

				// Lines are collected as bytes and only then turned into text.
				byte br = (byte) c;

				if (c == '\n' || c == -1) {
					byte[] line = baos.toByteArray();
					String event = StringUtil.toText(line);
					// drop the UTF-8 byte order mark
					if (event.startsWith("\uFEFF")) {
						event = event.substring(1);
					}

					Vector v = StringUtil.split(event, '\t');
					// Lines without a tab are skipped. A later line with the same key replaces the
					// earlier value.
					if (v.size() > 1) {
						String key = (String) v.elementAt(0);
						String value = (String) v.elementAt(1);

						strings.put(key.trim(), value.trim());
					}
					baos.reset();
				} else {
					baos.write(br);
				}
			}

			in.close();
		} catch (IOException ioEx) {
			XmppSession.getInstance().showAlert(
					AlertType.ERROR, 2, 2, ioEx.getMessage());
		}
	}

	/**
	 * Returns the number of localized strings.
	 * @return int
	 */
	public final int size() {
		return strings.size();
	}

	public static LanguageList getInstance() {
		if (instance == null) {
			// Built on first use, which reads the whole file.
			instance = new LanguageList();
		}

		return instance;
	}

	/**
	 * The keys for which there are strings.
	 * @return Enumeration
	 */
	public final Enumeration keys() {
		return strings.keys();
	}

	/**
	 * Returns the localized string for a key.
	 * @param key the string key
	 * @return String
	 */
	public final String get(String key) {
		// Adding "" turns a null key into the string "null" instead of passing null to the
		// Hashtable.
		return (String) strings.get(key + "");
	}
}
