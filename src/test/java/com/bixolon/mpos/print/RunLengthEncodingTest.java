/*
 * Run-length coding of a one-bit image: the block cuts (600 rows, then 300) with their
 * header and trailer, and the runs of 0x00 and 0xFF with counts up to 255.
 */
package com.bixolon.mpos.print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class RunLengthEncodingTest {

	@Test
	public void encodeCutsRowsInto600Then300RowBlocks() {
		// 12 pixels wide is 2 bytes (16 bits) a row; 0x5A is copied as it is
		byte[] data = new byte[2 * 1000];
		Arrays.fill(data, (byte) 0x5A);
		byte[] out = RunLengthEncoding.encode(data, 12, 1000);
		int at = 0;
		for (int rows : new int[] {600, 300, 100}) {
			assertArrayEquals(new byte[] {0x08, 0x43, 0x52, 0, 0, 0, 0, 0, 16, 0, (byte) (rows % 256), (byte) (rows / 256)},
					Arrays.copyOfRange(out, at, at + 12));
			at += 12 + 2 * rows;
			assertArrayEquals(new byte[] {0x08, 0x43, 0x52, (byte) 0xFF, 0x00}, Arrays.copyOfRange(out, at, at + 5));
			at += 5;
		}
		assertEquals(at, out.length);
		assertEquals(12 + 600 + 5, RunLengthEncoding.encode(Arrays.copyOf(data, 600), 8, 600).length);
	}

	@Test
	public void runsOf00AndFFAreCappedAt255AndEndWithTheirBlock() {
		// 700 rows of 0x00, one byte wide: 600 rows (255 + 255 + 90), then 100
		assertArrayEquals(new byte[] {0, (byte) 255, 0, (byte) 255, 0, 90, 0, 100},
				RunLengthEncoding.encodeforLabel(new byte[700], 8, 700));
		assertArrayEquals(new byte[] {(byte) 0xFF, 2, 0x12, 0, 1},
				RunLengthEncoding.encodeforLabel(new byte[] {(byte) 0xFF, (byte) 0xFF, 0x12, 0}, 32, 1));
	}
}
