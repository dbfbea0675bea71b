/*
 * The byte helpers: hex text, the bounds of copyOfRange and the key taken from 24 bytes.
 */
package com.bixolon.mpos.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class UtilityTest {

	@Test
	public void writesBytesAndTextAsHex() {
		byte[] data = {0x0A, (byte) 0xFF, 0x00};
		// toHexString gives lowercase bytes separated by spaces, and toHexStringNoSpace gives them
		// without spaces.
		assertEquals("0a ff 00", Utility.toHexString(data));
		assertEquals("0aff00", Utility.toHexStringNoSpace(data));
		// An empty array and null both give null rather than "".
		assertNull(Utility.toHexString(new byte[0]));
		assertNull(Utility.toHexStringNoSpace(null));
		// stringToHex writes each character as one uppercase byte: 'A' is 41, 'a' is 61, '~' is
		// 7E.
		assertEquals("41617E", Utility.stringToHex("Aa~"));
	}

	@Test
	public void copyOfRangeChecksItsBounds() {
		byte[] data = {1, 2, 3};
		assertArrayEquals(new byte[] {2, 3}, Utility.copyOfRange(data, 1, 3));
		// An empty range at the end of the array is allowed.
		assertArrayEquals(new byte[0], Utility.copyOfRange(data, 3, 3));
		// A start or end outside the array throws ArrayIndexOutOfBoundsException, start > end
		// throws IllegalArgumentException, and a null array throws NullPointerException.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> Utility.copyOfRange(data, 4, 4));
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> Utility.copyOfRange(data, -1, 2));
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> Utility.copyOfRange(data, 1, 4));
		assertThrows(IllegalArgumentException.class, () -> Utility.copyOfRange(data, 2, 1));
		assertThrows(NullPointerException.class, () -> Utility.copyOfRange(null, 0, 0));
	}

	@Test
	public void decodeKeyTakesEveryThirdByteLessTheFirst() {
		byte[] in = new byte[24];
		in[0] = 0x10;
		// Bytes 0x15…0x1C are placed at indexes 2, 5, …, 23, and then index 23 is overwritten with
		// 0x05.
		for (int i = 0; i < 8; i++) {
			in[2 + 3 * i] = (byte) (0x15 + i);
		}
		in[23] = 0x05;
		// Each of those bytes has in[0] subtracted: 0x15−0x10 = 5, up to 0x1B−0x10 = 11, and
		// 0x05−0x10 wraps to 0xF5.
		assertArrayEquals(new byte[] {5, 6, 7, 8, 9, 10, 11, (byte) 0xF5}, Utility.decodeKey(in));
		// Input of any length but 24, or null, gives null.
		assertNull(Utility.decodeKey(new byte[23]));
		assertNull(Utility.decodeKey(null));
	}
}
