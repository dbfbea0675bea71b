/*
 * How the gateway frames the messages of a protocol: a fixed number of bytes, text up to a
 * delimiter, or custom, where the protocol reads and writes its streams itself.
 */
package at.evronix.pos.gateway;

public enum ProtocolType {
	FIXED_LENGTH, DELIMITER, CUSTOM
}
