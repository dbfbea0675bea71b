/*
 * Thrown when the connection to the terminal fails (connect, send or receive).
 */
package at.evronix.pos.ecr;

public class ECRCommunicationException extends Exception {

	public ECRCommunicationException(Throwable cause) {
		super(cause);
	}
}
