/*
 * How the cardholder was verified. toString gives the one-byte code as two hex digits, as the ZVT
 * cardholder authentication tag carries it; getCardHolderAuthenticationText the word a receipt or
 * reply shows.
 */
package at.evronix.helper;

public enum CardholderAuthentication {
	NO_CARDHOLDER_AUTHENTICATION("00", "NO CVM"), SIGNATURE("01", "SIGNATURE"), ONLINE_PIN("02", "PIN"),
	OFFLINE_PIN("03", "PIN");

	private final String code;
	private final String text;

	CardholderAuthentication(String code, String text) {
		this.code = code;
		this.text = text;
	}

	public String getCardHolderAuthenticationText() {
		return text;
	}

	@Override
	public String toString() {
		return code;
	}
}
