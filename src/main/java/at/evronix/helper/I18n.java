/*
 * The texts the receipts print, in the terminal's language (EN or DE; others fall back to EN).
 */
package at.evronix.helper;

import java.util.HashMap;
import java.util.Map;

public class I18n {

	private static final Map<String, String[]> TEXTS = new HashMap<>();
	private static int language = 0;

	static {
		// key, English, German
		add("merchantCopy", "MERCHANT COPY", "HAENDLERBELEG");
		add("customerCopy", "CUSTOMER COPY", "KUNDENBELEG");
	}

	private static void add(String key, String en, String de) {
		TEXTS.put(key, new String[] { en, de });
	}

	public static void setLanguage(String lang) {
		language = "DE".equalsIgnoreCase(lang) ? 1 : 0;
	}

	public static String get(String key) {
		String[] text = TEXTS.get(key);
		return text == null ? key : text[language];
	}
}
