/*
 * Holds one request to the terminal. MessageBuilder.buildMessage reads the public fields in slot
 * order and pads each to its width; it writes the sourceID and originInd defaults back into them.
 */
package at.elteren.smartpos.data;

public class Transaction
{
	/**
	 * id of the transaction, mandatory, up to 20 characters
	 */
	public String ID;

	/**
	 * type of the message, mandatory, up to 4 characters
	 */
	public String msgType;

	/**
	 * time of the transaction (yyyyMMddHHmmss), mandatory
	 */
	public String dateTime;

	/**
	 * id of the source, defaults to 01
	 */
	public String sourceID;

	/**
	 * number of the credit card
	 */
	public String cardNum;

	/**
	 * card verification code
	 */
	public String cvc2;

	/**
	 * amount in cents
	 */
	public String amount;

	/**
	 * currency of the amount
	 */
	public String currency;

	/**
	 * number of the terminal
	 */
	public String terminalNum;

	/**
	 * number of the receipt
	 */
	public String receiptNum;

	/**
	 * reason of the payment
	 */
	public String paymentReason;

	/**
	 * place of the transaction
	 */
	public String transPlace;

	/**
	 * number to authorize the transaction
	 */
	public String authorNum;

	/**
	 * origin indicator, defaults to 0
	 */
	public String originInd;

	/**
	 * password of the terminal
	 */
	public String password;

	/**
	 * data of the ECR (Electronic Cash Register)
	 */
	public String ecrdata;

	/**
	 * language code
	 */
	public String langCode;

	/**
	 * destination currency
	 */
	public String desCurrency;

	/**
	 * number of the receipt layout
	 */
	public String receiptLayout;

	/**
	 * origin of the transaction
	 */
	public String txOrigin;

	/**
	 * personal id
	 */
	public String personalID;
}
