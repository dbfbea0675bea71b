/*
 * Byte and resource helpers: hex formatting of byte arrays and strings, reading a raw resource or
 * asset into a byte array, a bounds-checked range copy, and extracting an 8-byte key from a
 * 24-byte input.
 */
package com.bixolon.mpos.utility;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public final class Utility {
	
	private static final String TAG = Utility.class.getSimpleName();
	
	public static String toHexString(final byte[] data) {
		String res = null;
		// Null or empty input returns null, not an empty string; each byte is masked to 0 to 255
		// and padded to two lowercase digits, so {0x0A, 0xFF} gives "0a ff".
		if(data != null && data.length > 0) {
			StringBuffer sb = new StringBuffer();
			for(int i=0; i<data.length; i++) {
				
				String tmp = Integer.toHexString(data[i] & 0x000000FF);
				if(tmp.length() == 1) {
					sb.append('0');
				}
				sb.append(tmp);
				if(i < data.length -1) {
					sb.append(' ');
				}
			}
			res = sb.toString();
		}
		return res;
	}
	
	public static String toHexStringNoSpace(final byte[] data) {
		String res = null;
		if(data != null && data.length > 0) {
			StringBuffer sb = new StringBuffer();
			for(int i=0; i<data.length; i++) {
				// Same as toHexString but with no separators, so {0x0A, 0xFF} gives "0aff".
				String tmp = Integer.toHexString(data[i] & 0x000000FF);
				if(tmp.length() == 1) {
					sb.append('0');
				}
				sb.append(tmp);
			}
			res = sb.toString();
		}
		return res;
	}
	
	public static String stringToHex(String in) {
	    String hex = "";
	    for (int i = 0; i < in.length(); i++){
	        // Each char becomes uppercase hex of at least two digits, so "A" gives "41"; a char
	        // above 0xFF gives more digits.
	        hex += String.format("%02X", (int)in.charAt(i));
	    }
	    return hex;
	}

	public static byte[] getBinary(Context context, int fid) {
		byte[] binary = null;
		InputStream is = null;
		
		is = context.getResources().openRawResource(fid);
		BufferedInputStream bis = new BufferedInputStream(is);
		try {
			// The array is sized from available() and filled by a single read; a read of zero
			// bytes or an IOException returns null.
			int len = bis.available();
			binary = new byte[len];
			
			int res = 0;
			try {
				res = bis.read(binary);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(res > 0) {
				return binary;
			} else {
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				bis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}

	public static byte[] getBinary(Context context, String fname) {
		byte[] binary = null;
		InputStream is = null;
		AssetManager am = context.getAssets();
		try {
			is = am.open(fname);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		BufferedInputStream bis = new BufferedInputStream(is);
		try {
			// Same single read as the resource version; a missing asset returns null, and the
			// finally block closes both streams.
			int len = bis.available();
			binary = new byte[len];
			
			try {
				int res = bis.read(binary);
				if(res > 0) {
					return binary;
				} else {
					return null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			try {
				bis.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				is.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		
		return null;
	}
	
	public static byte[] copyOfRange(byte[] original, int from, int to) 
			throws ArrayIndexOutOfBoundsException, IllegalArgumentException, NullPointerException {

	    Objects.requireNonNull(original);

        // from may equal the length, which gives an empty copy when to equals it too; a to beyond
        // the length fails inside the loop with ArrayIndexOutOfBoundsException.
        if (from < 0 || from > original.length) {
            throw new ArrayIndexOutOfBoundsException();
        }

        if( from > to) {
			throw new IllegalArgumentException();
		}

	    int newLength = to - from;
		
		byte[] copy = new byte[newLength];

		for (int i = from; i < to; i++)
			copy[i - from] = original[i];
		
		return copy;
	}
	
	public static byte[] decodeKey(byte[] in) {
		// Takes every third byte from index 2 through 23 and subtracts in[0], wrapping modulo 256;
		// for example in[0] = 0x10 and in[2] = 0x15 give out[0] = 0x05. Input shorter than 24
		// bytes returns null.
		if(in == null || in.length < 24) return null;
		byte[] out = new byte[8];
		out[0] = (byte)(in[2] - in[0]);
		out[1] = (byte)(in[5] - in[0]);
		out[2] = (byte)(in[8] - in[0]);
		out[3] = (byte)(in[11] - in[0]);
		out[4] = (byte)(in[14] - in[0]);
		out[5] = (byte)(in[17] - in[0]);
		out[6] = (byte)(in[20] - in[0]);
		out[7] = (byte)(in[23] - in[0]);
		
		return out;
	}
}
