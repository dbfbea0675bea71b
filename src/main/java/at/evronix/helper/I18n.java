/*
 * The texts the receipts print, in the terminal's language (EN or DE; others fall back to EN).
 */
package at.evronix.helper;

import java.util.HashMap;
import java.util.Map;

public class I18n {

	/**
	 * Each key maps to two texts, index 0 English and index 1 German; language picks the index for
	 * every get.
	 */
	private static final Map<String, String[]> TEXTS = new HashMap<>();
	/**
	 * Static, so setLanguage changes the language of every later receipt in the process, not of
	 * one Response.
	 */
	private static int language = 0;

	static {
		// key, English, German
		add("merchantCopy", "MERCHANT COPY", "HAENDLERBELEG");
		add("customerCopy", "CUSTOMER COPY", "KUNDENBELEG");
		// These upper-case keys are the TransactionType names Response.GenerateReceipt looks up; a
		// type without a key here prints its own name.
		add("PURCHASE", "PURCHASE", "KAUF");
		add("REFUND", "REFUND", "GUTSCHRIFT");
		add("CANCEL", "REVERSAL", "STORNO");
		add("PREAUTH", "PRE-AUTHORISATION", "RESERVIERUNG");
		add("CAPTURE", "BOOK TOTAL", "BUCHUNG");
		add("PREAUTH_CANCEL", "PRE-AUTH REVERSAL", "RESERVIERUNGSSTORNO");
		add("DIAGNOSIS", "DIAGNOSIS", "DIAGNOSE");
		add("BATCH_TOTALS", "TURNOVER TOTALS", "SUMMENBELEG");
		add("CLOSE_BATCH", "END OF DAY", "KASSENSCHNITT");
		add("date", "Date", "Datum");
		add("time", "Time", "Uhrzeit");
		add("terminalId", "Terminal ID", "Terminal-ID");
		add("receiptNo", "Receipt no", "Beleg-Nr.");
		add("trace", "Trace no", "Trace-Nr.");
		add("batchNo", "Batch no", "Abschluss-Nr.");
		add("amount", "Amount", "Betrag");
		add("total", "Total", "Gesamt");
		add("reference", "Reference", "Referenz");
		add("approved", "APPROVED", "ZAHLUNG ERFOLGT");
		add("declined", "NOT APPROVED", "ABGELEHNT");
		add("signature", "Signature", "Unterschrift");
		add("authCode", "Auth code", "Autorisierungs-Nr.");
	}

	private static void add(String key, String en, String de) {
		TEXTS.put(key, new String[] { en, de });
	}

	public static void setLanguage(String lang) {
		// Only "DE" in any letter case selects German; any other value, null included, selects
		// English.
		language = "DE".equalsIgnoreCase(lang) ? 1 : 0;
	}

	public static String get(String key) {
		String[] text = TEXTS.get(key);
		// An unknown key comes back as it stands, e.g. get("foo") gives "foo", so a missing text
		// shows its key instead of failing.
		return text == null ? key : text[language];
	}
}
