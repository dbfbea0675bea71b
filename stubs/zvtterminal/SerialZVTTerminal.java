/*
 * Stands in for a ZVT payment terminal on a serial line (a device). It runs on one end of a socat
 * pseudo-terminal pair whose other end the register opens. A frame is DLE STX, the APDU with every
 * DLE doubled, DLE ETX and the XModem CRC of APDU and ETX, low byte first. Each received frame is
 * answered with ACK when its CRC checks and NAK otherwise; each sent frame waits 5 s for the
 * register's ACK and goes again after a NAK or no answer, three times at most.
 * An authorization (06 01 with the amount in BMP 04) is answered with 80 00 00, two intermediate
 * status messages (0A insert card, 0E please wait), the status information (result code 00, the
 * amount, a counted trace number, time and date) and the completion 06 0F, each message waiting
 * for the register's 80 00 00; any other command gets 84 83 00.
 * To try the line rules: mute=N leaves the first N frames unanswered, corrupt=N sends the first N
 * frames with a wrong CRC.
 *   java -cp target/classes zvtterminal.SerialZVTTerminal /tmp/zvtterminal [mute=N] [corrupt=N]
 */
package zvtterminal;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class SerialZVTTerminal
{
	static final int DLE = 0x10, STX = 0x02, ETX = 0x03, ACK = 0x06, NAK = 0x15;
	static final int ACK_TIMEOUT = 5000, BYTE_TIMEOUT = 1000;

	final InputStream in;
	final OutputStream out;
	int mute, corrupt, trace;

	SerialZVTTerminal (InputStream in, OutputStream out)
	{
		this.in = in;
		this.out = out;
	}

	public static void main (String[] args) throws IOException
	{
		SerialZVTTerminal terminal = new SerialZVTTerminal (new FileInputStream (args [0]), new FileOutputStream (args [0]));
		for (int i = 1; i < args.length; i++) {
			String[] option = args [i].split ("=");
			if (option [0].equals ("mute"))
				terminal.mute = Integer.parseInt (option [1]);
			else if (option [0].equals ("corrupt"))
				terminal.corrupt = Integer.parseInt (option [1]);
		}
		System.out.println ("ZVT terminal stand-in on " + args [0]);
		while (true)
			terminal.serve ();
	}

	/** Waits for one command and answers it. */
	void serve () throws IOException
	{
		byte[] apdu = receive (0);
		if (apdu == null)
			return;
		if (apdu.length >= 10 && apdu [0] == 0x06 && apdu [1] == 0x01 && apdu [3] == 0x04) {
			sendFrame (hex ("800000"));
			if (message (hex ("04FF010A")) && message (hex ("04FF010E"))) {
				trace++;
				Date now = new Date ();
				String statusInformation = "27" + "00"
					+ "04" + hex (Arrays.copyOfRange (apdu, 4, 10))
					+ "0B" + String.format ("%06d", trace)
					+ "0C" + new SimpleDateFormat ("HHmmss").format (now)
					+ "0D" + new SimpleDateFormat ("MMdd").format (now);
				if (message (hex ("040F" + String.format ("%02X", statusInformation.length () / 2) + statusInformation)))
					message (hex ("060F00"));
			}
		} else {
			sendFrame (hex ("848300"));
		}
	}

	/** Sends one terminal message and waits for the register's 80 00 00. */
	boolean message (byte[] apdu) throws IOException
	{
		if (!sendFrame (apdu))
			return false;
		byte[] answer = receive (ACK_TIMEOUT);
		if (answer == null || !hex (answer).equals ("800000")) {
			System.out.println ("no 80 00 00 from the register, transaction dropped");
			return false;
		}
		return true;
	}

	/** Frames the APDU and sends it until the register answers ACK, three times at most. */
	boolean sendFrame (byte[] apdu) throws IOException
	{
		ByteArrayOutputStream frame = new ByteArrayOutputStream ();
		frame.write (DLE);
		frame.write (STX);
		for (byte b : apdu) {
			frame.write (b);
			if (b == DLE)
				frame.write (DLE);
		}
		frame.write (DLE);
		frame.write (ETX);
		byte[] data = Arrays.copyOf (apdu, apdu.length + 1);
		data [apdu.length] = ETX;
		int crc = crc (data);
		frame.write (crc);
		frame.write (crc >> 8);
		for (int attempt = 1; attempt <= 3; attempt++) {
			byte[] bytes = frame.toByteArray ();
			if (corrupt > 0) {
				corrupt--;
				bytes [bytes.length - 2] ^= 0xFF;
			}
			System.out.println (">> " + hex (bytes));
			out.write (bytes);
			out.flush ();
			int answer = read (ACK_TIMEOUT);
			System.out.println ("<< " + (answer == ACK ? "ACK" : answer == NAK ? "NAK" : "no answer"));
			if (answer == ACK)
				return true;
		}
		return false;
	}

	/**
	 * Reads frames until one has a good CRC, answering each with ACK or NAK, and returns its APDU;
	 * null when nothing starts within the timeout (0: no limit) or a frame breaks off.
	 */
	byte[] receive (int timeout) throws IOException
	{
		while (true) {
			int b = read (timeout);
			if (b != DLE) {
				if (b < 0)
					return null;
				continue; // noise before a frame
			}
			if (read (BYTE_TIMEOUT) != STX)
				continue;
			ByteArrayOutputStream data = new ByteArrayOutputStream ();
			while (true) {
				b = read (BYTE_TIMEOUT);
				if (b < 0)
					return null;
				if (b == DLE) {
					b = read (BYTE_TIMEOUT);
					if (b == ETX)
						break;
					if (b != DLE)
						return null;
				}
				data.write (b);
			}
			int low = read (BYTE_TIMEOUT), high = read (BYTE_TIMEOUT);
			if (low < 0 || high < 0)
				return null;
			byte[] apdu = data.toByteArray ();
			data.write (ETX);
			boolean good = crc (data.toByteArray ()) == (low | high << 8);
			System.out.println ("<< frame " + hex (apdu) + (good ? " CRC ok" : " CRC wrong"));
			if (mute > 0) {
				mute--;
				System.out.println ("(mute: no answer)");
				continue;
			}
			out.write (good ? ACK : NAK);
			out.flush ();
			System.out.println (">> " + (good ? "ACK" : "NAK"));
			if (good)
				return apdu;
		}
	}

	/** One byte (0..255), or -1 when none comes within the timeout (0: no limit). */
	int read (int timeout) throws IOException
	{
		long end = System.currentTimeMillis () + timeout;
		while (timeout > 0 && in.available () == 0) {
			if (System.currentTimeMillis () >= end)
				return -1;
			try {
				Thread.sleep (2);
			} catch (InterruptedException e) {
				return -1;
			}
		}
		return in.read ();
	}

	/** CRC-16 as XModem computes it (polynomial 0x1021, start 0), bit by bit from the top. */
	static int crc (byte[] data)
	{
		int crc = 0;
		for (byte b : data)
			for (int bit = 7; bit >= 0; bit--) {
				boolean top = ((crc >> 15) & 1) != ((b >> bit) & 1);
				crc = (crc << 1) & 0xFFFF;
				if (top)
					crc ^= 0x1021;
			}
		return crc;
	}

	static byte[] hex (String s)
	{
		byte[] bytes = new byte [s.length () / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes [i] = (byte) Integer.parseInt (s.substring (2 * i, 2 * i + 2), 16);
		return bytes;
	}

	static String hex (byte[] bytes)
	{
		StringBuilder s = new StringBuilder ();
		for (byte b : bytes)
			s.append (String.format ("%02X", b));
		return s.toString ();
	}
}
