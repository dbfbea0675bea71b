/*
 * The gateway program: serves one protocol class on a TCP port. main reads
 * evronix.gateway.properties in the working directory (evronix.gateway.port,
 * evronix.gateway.protocol = class name). Each connection gets its own thread and a new protocol
 * instance, which is handed the socket and its streams; messages are framed as the protocol's
 * getProtocolType says until the peer closes. Bytes and text convert as ISO-8859-1.
 */
package at.evronix.pos.gateway;

import at.evronix.pos.logger.LogManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Properties;

public class Gateway {

	public static void main(String[] args) throws Exception {
		Properties config = new Properties();
		try (FileInputStream in = new FileInputStream("evronix.gateway.properties")) {
			config.load(in);
		}
		int port = Integer.parseInt(config.getProperty("evronix.gateway.port"));
		serve(new ServerSocket(port), config.getProperty("evronix.gateway.protocol"));
	}

	/**
	 * Accepts connections on the server socket until it is closed, each served by a new instance of
	 * the protocol class in its own thread.
	 */
	public static void serve(ServerSocket server, String protocol) throws IOException, ClassNotFoundException {
		Class<? extends GatewayProtocolBase> protocolClass = Class.forName(protocol).asSubclass(GatewayProtocolBase.class);
		LogManager.getLogger().info("Gateway serves " + protocol + " on port " + server.getLocalPort());
		while (true) {
			Socket client = server.accept();
			new Thread(() -> handle(client, protocolClass)).start();
		}
	}

	private static void handle(Socket client, Class<? extends GatewayProtocolBase> protocolClass) {
		LogManager.getLogger().info("Connection from " + client.getRemoteSocketAddress());
		try (Socket socket = client) {
			GatewayProtocolBase protocol = protocolClass.getDeclaredConstructor().newInstance();
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			protocol.setClientSocket(socket);
			protocol.setInputStream(in);
			protocol.setOutputStream(out);
			while (!socket.isClosed()) {
				ProtocolType type = protocol.getProtocolType();
				if (type == ProtocolType.CUSTOM) {
					protocol.processInput();
					continue;
				}
				byte[] request = type == ProtocolType.FIXED_LENGTH ? readFixed(in, protocol.getLengthField()) : readUntil(in, protocol.getDelimiter());
				if (request == null) {
					break;
				}
				String reply = protocol.processInput(new String(request, StandardCharsets.ISO_8859_1));
				out.write(reply.getBytes(StandardCharsets.ISO_8859_1));
				if (type == ProtocolType.DELIMITER) {
					out.write(protocol.getDelimiter());
				}
				out.flush();
			}
		} catch (Exception e) {
			LogManager.getLogger().error("Connection failed: " + e, e);
		}
		LogManager.getLogger().info("Connection from " + client.getRemoteSocketAddress() + " closed");
	}

	/**
	 * Up to length bytes (fewer when the stream ends first), or null when it has ended.
	 */
	private static byte[] readFixed(InputStream in, int length) throws IOException {
		byte[] data = in.readNBytes(length);
		return data.length == 0 ? null : data;
	}

	/**
	 * The bytes before the delimiter, or null when the stream ends first.
	 */
	private static byte[] readUntil(InputStream in, byte[] delimiter) throws IOException {
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) {
			message.write(c);
			byte[] data = message.toByteArray();
			if (data.length >= delimiter.length && Arrays.equals(data, data.length - delimiter.length, data.length, delimiter, 0, delimiter.length)) {
				return Arrays.copyOf(data, data.length - delimiter.length);
			}
		}
		return null;
	}
}
