/*
 * Stand-in for the RF card reader of the smartPOS: a TCP server that answers Command frames for
 * one card in its field, held in memory (type, UID, M0 password, M1 key, 64 blocks of 16 bytes).
 * open (1) gives the card's type and UID; M0 (2) and M1 (3) authentication check the password or
 * the key (and the UID); read (4) and write (5) a block need an authentication first; close (6)
 * answers and ends the session; transmit (7) hands each frame to the card, which knows READ
 * (0x30, block) and answers any other frame with a NAK (0x00). One session at a time.
 */
package at.elteren.smartpos.rf;

import at.elteren.ControlParser.Command;
import at.elteren.smartpos.data.RFKeyMode;
import at.elteren.smartpos.data.RFReturnCode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class RFReader implements Runnable
{
	private final ServerSocket server;
	private final int cardType;
	private final byte[] uid;
	private final byte[] password;
	private final byte[] key;
	private final byte[][] blocks = new byte[64][16];
	private boolean authenticated;

	public RFReader(int port, int cardType, byte[] uid, byte[] password, byte[] key) throws IOException
	{
		this.server = new ServerSocket(port);
		this.cardType = cardType;
		this.uid = uid;
		this.password = password;
		this.key = key;
	}

	public int getPort()
	{
		return server.getLocalPort();
	}

	public void close() throws IOException
	{
		server.close();
	}

	@Override
	public void run()
	{
		while(!server.isClosed())
		{
			try(Socket socket = server.accept())
			{
				authenticated = false;
				InputStream in = socket.getInputStream();
				OutputStream out = socket.getOutputStream();
				boolean open = true;
				while(open)
				{
					Command request = Command.read(in);
					Command answer = new Command((short) (0x0100 | request.messageType));
					open = answer(request, answer);
					out.write(answer.toByteArray());
					out.flush();
				}
			}
			catch(IOException e)
			{
				// the session or the server ended
			}
		}
	}

	/**
	 * Fills the answer to one request
	 * @return false when the session ends
	 */
	private boolean answer(Command request, Command answer)
	{
		boolean ok;
		switch(request.messageType)
		{
			case 1:
				answer.addParam(new byte[]{RFReturnCode.SUCCESS.value});
				answer.addParam(ByteBuffer.allocate(4).putInt(cardType).array());
				answer.addParam(uid);
				return true;
			case 2:
				authenticated = Arrays.equals(request.getParam(0), password);
				ok = authenticated;
				break;
			case 3:
				byte mode = request.getParam(0)[0];
				authenticated = (mode == RFKeyMode.KEY_A.value || mode == RFKeyMode.KEY_B.value)
						&& Arrays.equals(request.getParam(1), key) && block(request.getParam(2)) >= 0
						&& Arrays.equals(request.getParam(3), uid);
				ok = authenticated;
				break;
			case 4:
				int read = block(request.getParam(0));
				ok = authenticated && read >= 0;
				if(ok)
				{
					answer.addParam(new byte[]{RFReturnCode.SUCCESS.value});
					answer.addParam(blocks[read].clone());
					return true;
				}
				break;
			case 5:
				int write = block(request.getParam(0));
				byte[] data = request.getParam(1);
				ok = authenticated && write >= 0 && data != null && data.length == 16;
				if(ok)
					blocks[write] = data.clone();
				break;
			case 6:
				answer.addParam(new byte[]{RFReturnCode.SUCCESS.value});
				return false;
			case 7:
				answer.addParam(new byte[]{RFReturnCode.SUCCESS.value});
				for(int i = 0; request.getParam(i) != null; i++)
					answer.addParam(transmit(request.getParam(i)));
				return true;
			default:
				ok = false;
		}
		answer.addParam(new byte[]{(ok ? RFReturnCode.SUCCESS : RFReturnCode.INTERNAL_ERROR).value});
		return true;
	}

	/**
	 * @return the block number in the four bytes, or -1 if there is no such block
	 */
	private int block(byte[] number)
	{
		if(number == null || number.length != 4)
			return -1;
		int block = ByteBuffer.wrap(number).getInt();
		return block >= 0 && block < blocks.length ? block : -1;
	}

	/**
	 * The card's answer to one raw frame
	 */
	private byte[] transmit(byte[] frame)
	{
		if(frame.length == 2 && frame[0] == 0x30 && (frame[1] & 0xFF) < blocks.length)
			return blocks[frame[1] & 0xFF].clone();
		return new byte[]{0x00};
	}

	/**
	 * Starts the reader on the port given as the first argument (default 4711) with a card of type
	 * 1, UID 04A2B3C4, M0 password FFFFFFFF and M1 key FFFFFFFFFFFF.
	 */
	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 4711;
		byte[] ff = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
		RFReader reader = new RFReader(port, 1, new byte[]{0x04, (byte) 0xA2, (byte) 0xB3, (byte) 0xC4},
				Arrays.copyOf(ff, 4), ff);
		System.out.println("RF reader stand-in listening on port " + reader.getPort());
		reader.run();
	}
}
