/*
 * Holds one parsed reply. readMessage fills the public fixed-width fields in slot order and leaves
 * null any slot beyond the reply's stated length. setExtraData fills the private reconciliation
 * JSON and the two receipt texts, which are reached only through their getters. All fields are
 * strings that keep their padding. Code and MessageType gather numeric codes and four-character
 * message type values.
 */
package at.elteren.smartpos.data;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Response implements Serializable
{
	// Response Fields
	/**
	 * length of the message
	 */
	public String length;

	/**
	 * id of the transaction
	 */
	public String transID;

	/**
	 * type of the message
	 */
	public String msgType;

	/**
	 * time of the transaction
	 */
	public String transactionDateTime;

	/**
	 * number to authorize the transaction
	 */
	public String authorNum;

	/**
	 * response code of the transaction
	 */
	public String responseCode;

	/**
	 * response text describes the result
	 */
	public String responseText;

	/**
	 * describes the type of the transaction
	 */
	public String transactionType;

	/**
	 * number of the credit card
	 */
	public String cardNum;

	/**
	 * issue of the credit card
	 */
	public String creditCardIssuer;

	/**
	 * VU number
	 */
	public String VUNum;

	/**
	 * id of the operator
	 */
	public String operatorID;

	/**
	 * serial number of the terminal
	 */
	public String serienNR;

	/**
	 * transaction id (TID) of the original transaction
	 */
	public String origTXID;

	/**
	 * system trace audit number
	 */
	public String stan;

	/**
	 * system trace audit number of the original transaction
	 */
	public String origStan;

	/**
	 * service code
	 */
	public String svc;

	/**
	 * data of the ECR (Electronic Cash Register)
	 */
	public String ecrData;

	/**
	 * contains the exchange rate
	 */
	public String exchangeRate;

	/**
	 * Foreign transaction amount, read from the 20-character slot after exchangeRate.
	 */
	public String foreignTXAmount;

	/**
	 * contains the balance amount
	 */
	public String balanceAmount;

	/**
	 * name of the merchant
	 */
	public String merchantName;

	/**
	 * address of the merchant
	 */
	public String merchantAddress;

	/**
	 * header of the receipt
	 */
	public String receiptHeader;

	/**
	 * footer of the receipt
	 */
	public String receiptFooter;

	/**
	 * bonus points
	 */
	public String bonusPoints;

	/**
	 * exchange fee
	 */
	public String exFee;

	/**
	 * reconciliation data as JSON string
	 */
	private String reconciliationResponse;

	/**
	 * content the receipt for merchant
	 */
	private String merchantReceipt;

	/**
	 * content the receipt for customer
	 */
	private String customerReceipt;

	/**
	 * @return the actual content of the stored receipt for merchant
	 */
	public String getMerchantReceipt()
	{
		return merchantReceipt;
	}

	/**
	 * @return the actual content of the stored receipt for customer
	 */
	public String getCustomerReceipt()
	{
		return customerReceipt;
	}

	/**
	 * @return returns reconciliationResponse field
	 */
	public String getReconciliationResponse()
	{
		return reconciliationResponse;
	}

	/**
	 * reads the reconciliation data and the merchant and customer receipts
	 * out of the extra data
	 * @param extraData merged field
	 */
	public void setExtraData(String extraData)
	{
		// Reconciliation data is parsed only while the field is still null, so a later call keeps
		// an earlier non-null JSON. Receipts, by contrast, are replaced whenever a new one is
		// found.
		if(reconciliationResponse == null)
			this.reconciliationResponse = ReconciliationParser.parse(extraData);
		// If the marker is missing, the receipt field keeps its previous value, which may be null.
		if(extraData.contains("MERCHANT_RECEIPT="))
		{
			// The group allows an optional \r\n between runs of ordinary characters, so a receipt
			// spread over several lines is captured whole, up to a closing brace.
			Pattern pattern = Pattern.compile("MERCHANT_RECEIPT=\\{((?:.*?\\r?\\n?)*)\\}", Pattern.MULTILINE);
			Matcher m = pattern.matcher(extraData);
			if(m.find())
				merchantReceipt = m.group(1);
		}

		// The customer receipt is parsed the same way as the merchant receipt; either may appear
		// without the other.
		if(extraData.contains("CUSTOMER_RECEIPT="))
		{
			Pattern pattern = Pattern.compile("CUSTOMER_RECEIPT=\\{((?:.*?\\r?\\n?)*)\\}", Pattern.MULTILINE);
			Matcher m = pattern.matcher(extraData);
			if(m.find())
				customerReceipt = m.group(1);
		}
	}

	/**
	 * interface for all codes described in the payware SDK
	 *
	 * see also {@link at.elteren.smartpos.data.Response}
	 */
	public interface Code
	{
		/**
		 * These are int constants while the Response fields are strings, so a comparison needs a
		 * conversion first.
		 */
		int SALE = 100;
		int VOID = 110;
		int DATA_EXCHANGE_START = 3001;
		int DATA_EXCHANGE_END = 3002;
		int DATA_EXCHANGE_FAILED = 3003;
		int TX_WAITING_FOR_CARD = 700;
		int TX_IN_PROGRESS = 701;
		int TX_NOT_IN_PROGRESS = 702;
		int TX_WAITING_FOR_REMOVE_CARD = 703;
		int TX_INITIALSE = 704;
		int TX_FC_WAITING_FOR_CARD = 705;
		int TX_WAS_SENT_WAIT_ON_REMOVE_CARD = 706;
		int TX_CANCELED_WAIT_ON_REMOVE_CARD = 707;
	}

	/**
	 * interface for all message types described in the payware SDK
	 *
	 * see also {@link at.elteren.smartpos.data.Response}
	 */
	public interface MessageType
	{
		/**
		 * Each value is four characters long, the width of the msgType slot read by readMessage,
		 * so it can be compared with msgType directly.
		 */
		String TRANSACTION_RESP = "0002";
		String TERMINA_STATUS = "9043";
		String STATUS_MESSAGE = "5747";
	}
}
