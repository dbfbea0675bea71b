/*
 * Thrown when an ECR operation is refused or fails, e.g. an invalid reference or an operation the
 * terminal does not support.
 */
package at.evronix.pos.ecr;

public class ECRException extends Exception {

	public ECRException(String message) {
		super(message);
	}

	public ECRException(Throwable cause) {
		super(cause);
	}
}
