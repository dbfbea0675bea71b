/*
 * Compresses a packed one-bit-per-pixel image into run-length coded blocks. encode cuts the rows
 * into a first block of 600 rows and later blocks of 300 rows. It wraps each block's compress
 * output in a header with the width in bits and the row count, and in a trailer. encodeforLabel
 * emits the same compressed blocks with no header or trailer. compress walks one block, and
 * getCodeCount measures each run of 0x00 or 0xFF bytes without passing the block end.
 */
package com.bixolon.mpos.print;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * RunLengthEncoding.java
 *
 * Encodes image data for printing via <i>run-length encoding (RLE)</i>.
 */
public class RunLengthEncoding {
	
	/**
	 * The tag, which identifies the log messages.
	 */
	private static final String TAG = RunLengthEncoding.class.getSimpleName();

	/**
	 * The height in rows of the first encoded block; the following blocks use 300 rows.
	 */
	private static int HEIGHT_OFFSET = 600;
	
	/**
	 * The size of the buffer the encoded data is written to.
	 */
	private static int CAPACITY = 172032;
	
	/**
	 * Header written before each encoded block.
	 */
	private static byte[] RLE_COMMAND1 = {0x08, 0x43, 0x52, 0x00, 0x00, 0x00, 0x00, 0x00};
	
	/**
	 * Trailer written after each encoded block.
	 */
	private static byte[] RLE_COMMAND3 = {0x08, 0x43, 0x52, (byte)0xff, 0x00};
	
	/**
	 * Creates and returns the RLE-encoded data the set of image data will result in.
	 * 
	 * @param data The input {@code <img>} data. 
	 * @param width The width of the image in pixel.
	 * @param height The height of the image in pixel.
	 * @return The resulting RLE-encoded data.
	 */
	public static byte[] encode(byte[] data, int width,  int height) {
		ByteBuffer buffer = ByteBuffer.allocate(CAPACITY);
		int pos = 0;
		int blockEnd = 0;
		boolean first = true;
		int remainder = 0;
		int size = 0;
		// Bytes per row, rounded up: width 100 gives 12 full bytes plus 1 for the remaining 4
		// pixels, so 13.
		size = width/8;
		remainder = width%8;
		if(remainder != 0) size += 1;

		int h_offset = HEIGHT_OFFSET;
		while(height > 0) {
			if(height > h_offset) {
				buffer.put(RLE_COMMAND1);
				// Header width in bits, low byte first: 13 bytes per row gives 104, written as 104
				// then 0.
				buffer.put((byte)((size*8)%256));
				buffer.put((byte)((size*8)/256));
				buffer.put((byte)(h_offset%256));
				buffer.put((byte)(h_offset/256));
				// blockEnd becomes the end offset of this block in data and pos is its start; compress
				// passes blockEnd on so that no run crosses into the next block.
				blockEnd += (size*h_offset);
				pos += compress(data, buffer, size*h_offset, pos, blockEnd);
				buffer.put(RLE_COMMAND3);
				// Height 1000 becomes blocks of 600, 300 and then 100 rows.
				height -= h_offset;
				if(first) {
					first = false;
					h_offset = 300;
				}
			} else {
				buffer.put(RLE_COMMAND1);
				buffer.put((byte)((size*8)%256));
				buffer.put((byte)((size*8)/256));
				buffer.put((byte)(height%256));
				buffer.put((byte)(height/256));
				blockEnd += (size*height);
				pos += compress(data, buffer, size*height, pos, blockEnd);
				buffer.put(RLE_COMMAND3);
				height = 0;
			}
		}

		return Arrays.copyOfRange(buffer.array(), 0, buffer.position());
	}

	private static int compress(byte[] data, ByteBuffer destBuffer, int size, int src_pos, int blockEnd) {
		int cnt_0 = 0;
		int cnt_1 = 0;
		int pos = 0;
		
		for(pos=0; pos<size; pos++) {
			// A 0x00 or 0xFF byte is written as that byte plus a run count from 1 to 255, and any
			// other byte is copied as is, so 00 00 00 7A becomes 00 03 7A.
			if(data[src_pos+pos] == (byte)0x00) {
				cnt_0 = getCodeCount(data, (byte)0x00, src_pos+pos, blockEnd);
				destBuffer.put((byte)0x00);
				destBuffer.put((byte)cnt_0);
				pos += (cnt_0 - 1);
			} else if((data[src_pos+pos]&0xFF) == 0xFF) {
				cnt_1 = getCodeCount(data, (byte)0xFF, src_pos+pos, blockEnd);
				destBuffer.put((byte)0xFF);
				destBuffer.put((byte)cnt_1);
				pos += (cnt_1 - 1);
			} else {
				destBuffer.put(data[src_pos+pos]);
			}
		}
		// Runs stop at the block end, so pos finishes equal to size and the caller's offset moves
		// by exactly one block.
		return pos;
	}
	
	private static int getCodeCount(byte[] data, byte val, int pos, int max) {
		int cnt = 0;
		while(pos < max) {
			// Runs are capped at 255 so the count fits in one byte; a longer run continues as a
			// new pair.
			if((val != data[pos]) || (cnt == 255)) return cnt;
			cnt++;
			pos++;
		}
		return cnt;
	}
	
	public static byte[] encodeforLabel(byte[] data, int width,  int height) {
		ByteBuffer buffer = ByteBuffer.allocate(CAPACITY);
		int pos = 0;
		int blockEnd = 0;
		boolean first = true;
		int remainder = 0;
		int size = 0;
		size = width/8;
		remainder = width%8;
		if(remainder != 0) size += 1;
		
		int h_offset = HEIGHT_OFFSET;
		while(height > 0) {
			if(height > h_offset) {
				// No header or trailer is written here, but the rows are still cut into the same
				// blocks, so runs break at the same places as in encode.
				blockEnd += (size*h_offset);
				pos += compress(data, buffer, size*h_offset, pos, blockEnd);
				height -= h_offset;
				
				if(first) {
					first = false;
					h_offset = 300;
				}
			} else {
				blockEnd += (size*height);
				pos += compress(data, buffer, size*height, pos, blockEnd);
				height = 0;
			}
		}
		
		return Arrays.copyOfRange(buffer.array(), 0, buffer.position());
	}
}
