/*
 * Thrown by MessageBuilder.buildMessage when a mandatory field is missing or a field is longer
 * than its slot; the message names the field and, for a long one, both lengths.
 */
package at.elteren.smartpos.exception;

public class TransactionFieldException extends Exception
{
	public TransactionFieldException(String field)
	{
		super("Mandatory field " + field + " is missing");
	}

	public TransactionFieldException(String field, int length, int maxLength)
	{
		super("Field " + field + " has length " + length + ", maximum is " + maxLength);
	}
}
