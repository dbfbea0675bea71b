/*
 * One control frame between the app and a smartPOS device: a message type and a list of byte
 * array parameters. On the wire (big-endian): type (2 bytes), number of parameters (2 bytes), then
 * each parameter as its length (2 bytes) and its bytes. A device answers request type t with type
 * 0x0100 | t, its first parameter being the one-byte return code.
 */
package at.elteren.ControlParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class Command
{
	public final short messageType;

	private final ArrayList<byte[]> params = new ArrayList<>();

	public Command(short messageType)
	{
		this.messageType = messageType;
	}

	public void addParam(byte[] param)
	{
		params.add(param);
	}

	/**
	 * @return the parameter at index, or null if there is none
	 */
	public byte[] getParam(int index)
	{
		if(index < 0 || index >= params.size())
			return null;
		return params.get(index);
	}

	public byte[] toByteArray()
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try
		{
			out.writeShort(messageType);
			out.writeShort(params.size());
			for(byte[] param : params)
			{
				out.writeShort(param.length);
				out.write(param);
			}
		}
		catch(IOException e)
		{
			// a ByteArrayOutputStream does not fail
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	/**
	 * Reads one command from the stream, blocking until it is complete.
	 * @throws java.io.EOFException if the stream ends before the command is complete
	 */
	public static Command read(InputStream in) throws IOException
	{
		DataInputStream data = new DataInputStream(in);
		Command command = new Command(data.readShort());
		int count = data.readUnsignedShort();
		for(int i = 0; i < count; i++)
		{
			byte[] param = new byte[data.readUnsignedShort()];
			data.readFully(param);
			command.addParam(param);
		}
		return command;
	}
}
