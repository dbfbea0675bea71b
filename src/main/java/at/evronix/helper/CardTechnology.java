/*
 * How a card was read. toString gives the one-byte code as two hex digits, as the ZVT card
 * technology tag carries it.
 */
package at.evronix.helper;

public enum CardTechnology {
	MAGSTRIPE("00"), CHIP("01"), NFC("02");

	private final String code;

	CardTechnology(String code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return code;
	}
}
