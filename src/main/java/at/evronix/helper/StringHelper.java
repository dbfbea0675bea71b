/*
 * String helpers of the ECR code: mask a secret for the log, check a payment reference, pad a
 * field on the left.
 */
package at.evronix.helper;

public class StringHelper {

	/**
	 * The characters a reference may hold besides letters and digits, as the error text of the
	 * clients lists them: -_+*#.()/%!"$%\/=?:,;{[]}~<>|
	 */
	private static final String REFERENCE = "[A-Za-z0-9\\-_+*#.()/%!\"$\\\\=?:,;{\\[\\]}~<>|]{0,20}";

	/**
	 * Replaces the characters from start up to (not including) end with the mask character; the
	 * range is cut to the length of the text, e.g. ("secret12", 0, 5, '*') gives "*****t12".
	 */
	public static String maskString(String text, int start, int end, char mask) {
		StringBuilder masked = new StringBuilder(text);
		for (int i = Math.max(start, 0); i < Math.min(end, text.length()); i++) {
			masked.setCharAt(i, mask);
		}
		return masked.toString();
	}

	/**
	 * True when the reference has at most 20 characters, each a letter, a digit or one of the
	 * allowed special characters.
	 */
	public static boolean checkReference(String reference) {
		return reference.matches(REFERENCE);
	}

	/**
	 * Right-aligns the text in a field of the given width, filling with blanks on the left; a longer
	 * text stays as it is.
	 */
	public static String padLeft(String text, int width) {
		return String.format("%" + width + "s", text);
	}
}
