/*
 * Converts a Transaction into the fixed-width request string the terminal expects, and parses a
 * fixed-width reply into a Response. buildMessage checks each field against its width and pads it
 * through fillZeros (zeros on the left) or fillSpaces (spaces on the right). It then puts a
 * four-digit total length in front. readMessage walks the reply with a running offset, reading
 * each slot only while it ends within the length given in the first four characters. It passes any
 * trailing extra data to Response.setExtraData, which pulls out receipts and reconciliation data.
 * Both methods are static and keep no state between calls.
 */
package at.elteren.smartpos.connector;

import at.elteren.smartpos.data.Response;
import at.elteren.smartpos.data.Transaction;
import at.elteren.smartpos.exception.TransactionFieldException;

public class MessageBuilder
{
	/**
	 * provides a message which is according to the specification of the payware SDK. The method
	 * checks the max length of the fields and fills zeros or spaces to reach the defined length of every input.
	 * @param transaction the data object which has to be converted
	 * @return a String which conforms with the SDKs specification
	 * @throws TransactionFieldException if a mandatory field is missing or a field is too long
	 */
	public static String buildMessage(Transaction transaction) throws TransactionFieldException
	{
		// Fields are appended in a fixed order with fixed widths, and the receiver finds each one
		// by its offset, so reordering a block or changing a width shifts every later field. For
		// the mandatory ID, msgType and dateTime, null and empty both throw the one-argument
		// exception, and an over-long value throws with its actual and maximum length. Because
		// every field is padded to its exact width, the body is always
		// 20+4+14+2+40+4+11+3+8+20+39+13+9+1+8+250+2+3+2+1+50 = 504 characters.
		StringBuilder msg = new StringBuilder();
		//ID, mandatory
		if(transaction.ID != null)
			if(!transaction.ID.isEmpty())
				if(transaction.ID.length() <= 20)
					msg.append(MessageBuilder.fillZeros(transaction.ID, 20));
				else
					throw new TransactionFieldException("ID", transaction.ID.length(), 20);
			else
				throw new TransactionFieldException("ID");
		else
			throw new TransactionFieldException("ID");
		//message type, mandatory
		if(transaction.msgType != null)
			if(!transaction.msgType.isEmpty())
				if(transaction.msgType.length() <= 4)
					msg.append(MessageBuilder.fillZeros(transaction.msgType, 4));
				else
					throw new TransactionFieldException("msgType", transaction.msgType.length(), 4);
			else
				throw new TransactionFieldException("msgType");
		else
			throw new TransactionFieldException("msgType");
		//timestamp, mandatory
		if(transaction.dateTime != null)
			if(!transaction.dateTime.isEmpty())
				if(transaction.dateTime.length() <= 14)
					msg.append(MessageBuilder.fillZeros(transaction.dateTime, 14));
				else
					throw new TransactionFieldException("dateTime", transaction.dateTime.length(), 14);
			else
				throw new TransactionFieldException("dateTime");
		else
			throw new TransactionFieldException("dateTime");
		//source ID, defaults to 01, filled with zeros on the left side
		if(transaction.sourceID == null || transaction.sourceID.isEmpty())
			transaction.sourceID = "01";
		// The sourceID default is written back into the passed Transaction, so the caller's object
		// is changed even if a later field throws. A null sourceID becomes "01"; "7" is sent as
		// "07".
		if(transaction.sourceID.length() <= 2)
			msg.append(MessageBuilder.fillZeros(transaction.sourceID, 2));
		else
			throw new TransactionFieldException("sourceID", transaction.sourceID.length(), 2);
		//pan
		if(transaction.cardNum != null)
			if(!transaction.cardNum.isEmpty())
			{
				// Optional fields never throw for null or empty: the slot is filled entirely with
				// its padding character, here 40 spaces. Only a value longer than the slot raises
				// TransactionFieldException.
				if(transaction.cardNum.length() <= 40)
					msg.append(MessageBuilder.fillSpaces(transaction.cardNum, 40));
				else
					throw new TransactionFieldException("cardNum", transaction.cardNum.length(), 40);
			}
			else
				msg.append(MessageBuilder.fillSpaces(null, 40));
		else
			msg.append(MessageBuilder.fillSpaces(null, 40));
		//cvv2
		if(transaction.cvc2 != null)
			if(!transaction.cvc2.isEmpty())
			{
				// The length check must come before padding. fillSpaces and fillZeros stop only
				// when the length equals the target exactly, so a longer value would never reach
				// it.
				if(transaction.cvc2.length() <= 4)
					msg.append(MessageBuilder.fillSpaces(transaction.cvc2, 4));
				else
					throw new TransactionFieldException("cvc2", transaction.cvc2.length(), 4);
			}
			else
				msg.append(MessageBuilder.fillSpaces(null, 4));
		else
			msg.append(MessageBuilder.fillSpaces(null, 4));
		//amount
		if(transaction.amount != null)
			if(!transaction.amount.isEmpty())
			{
				// The amount is left-padded with zeros, so "1250" is sent as "00000001250". A null
				// or empty amount becomes eleven zeros.
				if(transaction.amount.length() <= 11)
					msg.append(MessageBuilder.fillZeros(transaction.amount, 11));
				else
					throw new TransactionFieldException("amount", transaction.amount.length(), 11);
			}
			else
				msg.append(MessageBuilder.fillZeros(null, 11));
		else
			msg.append(MessageBuilder.fillZeros(null, 11));
		//currency
		if(transaction.currency != null)
			if(!transaction.currency.isEmpty())
			{
				// Currency is right-padded to three characters, so "EU" would be sent as "EU"
				// followed by one space.
				if(transaction.currency.length() <= 3)
					msg.append(MessageBuilder.fillSpaces(transaction.currency, 3));
				else
					throw new TransactionFieldException("currency", transaction.currency.length(), 3);
			}
			else
				msg.append(MessageBuilder.fillSpaces(null, 3));
		else
			msg.append(MessageBuilder.fillSpaces(null, 3));
		//terminalNum
		if(transaction.terminalNum != null)
			if(!transaction.terminalNum.isEmpty())
			{
				// terminalNum and receiptNum are zero-padded on the left like the amount, e.g.
				// "123" becomes "00000123" in the eight-character slot.
				if(transaction.terminalNum.length() <= 8)
					msg.append(MessageBuilder.fillZeros(transaction.terminalNum, 8));
				else
					throw new TransactionFieldException("terminalNum", transaction.terminalNum.length(), 8);
			}
			else
				msg.append(MessageBuilder.fillZeros(null, 8));
		else
			msg.append(MessageBuilder.fillZeros(null, 8));
		//receiptNum
		if(transaction.receiptNum != null)
			if(!transaction.receiptNum.isEmpty())
			{
				if(transaction.receiptNum.length() <= 20)
					msg.append(MessageBuilder.fillZeros(transaction.receiptNum, 20));
				else
					throw new TransactionFieldException("receiptNum", transaction.receiptNum.length(), 20);
			}
			else
				msg.append(MessageBuilder.fillZeros(null, 20));
		else
			msg.append(MessageBuilder.fillZeros(null, 20));
		//paymentReason
		if(transaction.paymentReason != null)
			if(!transaction.paymentReason.isEmpty())
			{
				// paymentReason and transPlace take trailing spaces, so "Coffee" fills the
				// 39-character slot as "Coffee" followed by 33 spaces.
				if(transaction.paymentReason.length() <= 39)
					msg.append(MessageBuilder.fillSpaces(transaction.paymentReason, 39));
				else
					throw new TransactionFieldException("paymentReason", transaction.paymentReason.length(), 39);
			}
			else
				msg.append(MessageBuilder.fillSpaces(null, 39));
		else
			msg.append(MessageBuilder.fillSpaces(null, 39));
		//transPlace
		if(transaction.transPlace != null)
			if(!transaction.transPlace.isEmpty())
			{
				if(transaction.transPlace.length() <= 13)
					msg.append(MessageBuilder.fillSpaces(transaction.transPlace, 13));
				else
					throw new TransactionFieldException("transPlace", transaction.transPlace.length(), 13);
			}
			else
				msg.append(MessageBuilder.fillSpaces(null, 13));
		else
			msg.append(MessageBuilder.fillSpaces(null, 13));
		//authorNum
		if(transaction.authorNum != null)
			if(!transaction.authorNum.isEmpty())
			{
				// The authorization number uses a nine-character space-padded slot; null or empty
				// gives nine spaces.
				if(transaction.authorNum.length() <= 9)
					msg.append(MessageBuilder.fillSpaces(transaction.authorNum, 9));
				else
					throw new TransactionFieldException("authorNum", transaction.authorNum.length(), 9);
			}
			else
				msg.append(MessageBuilder.fillSpaces(null, 9));
		else
			msg.append(MessageBuilder.fillSpaces(null, 9));
		//originInd, defaults to 0
		if(transaction.originInd == null || transaction.originInd.isEmpty())
			transaction.originInd = "0";
		// The default "0" is written into the Transaction first, so null or empty never throws
		// here. Anything longer than one character still does.
		if(transaction.originInd.length() <= 1)
			msg.append(MessageBuilder.fillSpaces(transaction.originInd, 1));
		else
			throw new TransactionFieldException("originInd", transaction.originInd.length(), 1);
		//Password
		if(transaction.password != null)
			if(!transaction.password.isEmpty())
			{
				// The password slot is eight characters, right-padded with spaces; null or empty
				// sends eight spaces.
				if(transaction.password.length() <= 8)
					msg.append(MessageBuilder.fillSpaces(transaction.password, 8));
				else
					throw new TransactionFieldException("password", transaction.password.length(), 8);
			}
			else
				msg.append(MessageBuilder.fillSpaces(null, 8));
		else
			msg.append(MessageBuilder.fillSpaces(null, 8));

		//USERDATA
		if(transaction.ecrdata != null)
			if(!transaction.ecrdata.isEmpty())
			{
				// ecrdata is limited to 250 characters, but an over-long value is reported under
				// the field name "userdata" in the exception.
				if(transaction.ecrdata.length() <= 250)
					msg.append(MessageBuilder.fillSpaces(transaction.ecrdata, 250));
				else
					throw new TransactionFieldException("userdata", transaction.ecrdata.length(), 250);
			}
			else
				msg.append(MessageBuilder.fillSpaces(null, 250));
		else
			msg.append(MessageBuilder.fillSpaces(null, 250));
		//LANGUAGE CODE
		if(transaction.langCode != null)
		{
			if(!transaction.langCode.isEmpty())
			{
				// The language code is right-padded to two characters; null or empty gives two
				// spaces.
				if(transaction.langCode.length() <= 2)
					msg.append(MessageBuilder.fillSpaces(transaction.langCode, 2));
				else
					throw new TransactionFieldException("langCode", transaction.langCode.length(), 2);
			}
			else
				msg.append(MessageBuilder.fillSpaces(null, 2));
		}
		else
			msg.append(MessageBuilder.fillSpaces(null, 2));
		//DESTINATION CURRENCY
		if(transaction.desCurrency != null)
		{
			if(!transaction.desCurrency.isEmpty())
			{
				// The destination currency is padded like currency, to three characters with
				// trailing spaces.
				if(transaction.desCurrency.length() <= 3)
					msg.append(MessageBuilder.fillSpaces(transaction.desCurrency, 3));
				else
					throw new TransactionFieldException("desCurrency", transaction.desCurrency.length(), 3);
			}
			else
				msg.append(MessageBuilder.fillSpaces(null, 3));
		}
		else
			msg.append(MessageBuilder.fillSpaces(null, 3));
		//RECEIPT LAYOUT NUM
		if(transaction.receiptLayout != null)
			if(!transaction.receiptLayout.isEmpty())
				if(transaction.receiptLayout.length() <= 2)
					msg.append(MessageBuilder.fillZeros(transaction.receiptLayout, 2));
				else
					throw new TransactionFieldException("receiptLayout", transaction.receiptLayout.length(), 2);
			else
				msg.append(MessageBuilder.fillZeros(null, 2));
		else
			msg.append(MessageBuilder.fillZeros(null, 2));
		//Transaction Origin
		if(transaction.txOrigin != null)
			if(!transaction.txOrigin.isEmpty())
				if(transaction.txOrigin.length() <= 1)
					msg.append(MessageBuilder.fillZeros(transaction.txOrigin, 1));
				else
					throw new TransactionFieldException("txOrigin", transaction.txOrigin.length(), 1);
			else
				msg.append(MessageBuilder.fillZeros(null, 1));
		else
			msg.append(MessageBuilder.fillZeros(null, 1));
		//personalID
		if(transaction.personalID != null)
			if(transaction.personalID.length() <= 50)
				msg.append(MessageBuilder.fillSpaces(transaction.personalID, 50));
			else
				throw new TransactionFieldException("personalID", transaction.personalID.length(), 50);
		else
				msg.append(MessageBuilder.fillSpaces(null, 50));


		// personalID has no separate empty check, so an empty string pads to 50 spaces, the same
		// as null. receiptLayout and txOrigin, just before it, are zero-padded to 2 and 1
		// characters.
		String msgStub = msg.toString();
		// The header counts its own four characters: with the fixed 504-character body, length is
		// 508.
		int length = msgStub.length() + 4;

		String stub = String.valueOf(length);
		// A fresh builder is used so the header can be placed in front of the already built body.
		msg = new StringBuilder();

		// fillZeros turns 508 into "0508". The total must stay below 10000 to fit four digits,
		// which the fixed widths ensure.
		msg.append(MessageBuilder.fillZeros(stub, 4));
		msg.append(msgStub);
		return msg.toString();
	}

	/**
	 * Splits a reply into Response fields by fixed offsets. The first four characters are parsed
	 * as maxlen, the stated total length including the header. Each later slot is read only if pos
	 * + len does not exceed maxlen, so a short reply leaves the remaining fields null. Values keep
	 * their padding, since nothing is trimmed. A non-numeric header makes Integer.parseInt throw
	 * NumberFormatException, which is not caught here.
	 */
	public static Response readMessage(String result)
	{
		Response ret = new Response();
		int pos = 0;
		int len = 4;
		//length of Message
		ret.length = result.substring(pos,pos+len);
		// pos advances by the length of the substring just read, which always equals len. This
		// keeps pos at the start of the next slot.
		pos += ret.length.length();
		int maxlen = Integer.parseInt(ret.length);
		//alpha id
		len = 20;
		if(maxlen >= pos + len)
		{
			ret.transID = result.substring(pos,pos+len);
			pos += ret.transID.length();
		}
		//Message type
		len = 4;
		if(maxlen >= pos + len)
		{
			ret.msgType = result.substring(pos,pos+len);
			pos += ret.msgType.length();
		}
		//timeStamp
		len = 14;
		if(maxlen >= pos + len)
		{
			ret.transactionDateTime = result.substring(pos,pos+len);
			pos += ret.transactionDateTime.length();
		}
		//Authorisation Number
		len = 9;
		if(maxlen >= pos + len)
		{
			ret.authorNum = result.substring(pos,pos+len);
			pos += ret.authorNum.length();
		}
		//Return Code
		len = 4;
		if(maxlen >= pos + len)
		{
			ret.responseCode = result.substring(pos,pos+len);
			pos += ret.responseCode.length();
		}
		//Answer Text
		len = 80;
		if(maxlen >= pos + len)
		{
			ret.responseText = result.substring(pos,pos+len);
			pos += ret.responseText.length();
		}
		//Transaction Type
		len = 2;
		if(maxlen >= pos + len)
		{
			ret.transactionType = result.substring(pos,pos+len);
			pos += ret.transactionType.length();
		}
		//PAN
		len = 40;
		// The card number slot is 40 characters, the same width buildMessage uses for cardNum.
		if(maxlen >= pos + len)
		{
			ret.cardNum = result.substring(pos,pos+len);
			pos += ret.cardNum.length();
		}
		//COMPLETE CARD NAME
		len = 40;
		if(maxlen >= pos + len)
		{
			ret.creditCardIssuer = result.substring(pos,pos+len);
			pos += ret.creditCardIssuer.length();
		}
		//VU Number
		len = 15;
		if(maxlen >= pos + len)
		{
			ret.VUNum = result.substring(pos,pos+len);
			pos += ret.VUNum.length();
		}
		//SUPERVISOR / OPERATOR
		len = 12;
		if(maxlen >= pos + len)
		{
			ret.operatorID = result.substring(pos, pos + len);
			pos += ret.operatorID.length();
		}
		//SERIAL NUMBER
		len = 9;
		if(maxlen >= pos + len)
		{
			ret.serienNR = result.substring(pos, pos + len);
			pos += ret.serienNR.length();
		}
		//TRANSACTION ID
		len = 20;
		if(maxlen >= pos + len)
		{
			ret.origTXID = result.substring(pos,pos+len);
			pos += ret.origTXID.length();
		}
		//TRANSACTION STAN
		len = 6;
		if(maxlen >= pos + len)
		{
			ret.stan = result.substring(pos,pos+len);
			pos += ret.stan.length();
		}
		//ORIGINAL STAN
		len = 6;
		if(maxlen >= pos + len)
		{
			ret.origStan = result.substring(pos,pos+len);
			pos += ret.origStan.length();
		}
		//SERVICE CODE
		len = 3;
		if(maxlen >= pos + len)
		{
			ret.svc = result.substring(pos, pos + len);
			pos += ret.svc.length();
		}
		//ECR Data
		len = 250;
		// The 250-character ECR data slot has the same width as the ecrdata slot in buildMessage.
		if(maxlen >= pos + len)
		{
			ret.ecrData = result.substring(pos, pos + len);
			pos += ret.ecrData.length();
		}
		//Exchange Rate
		len = 20;
		if(maxlen >= pos + len)
		{
			ret.exchangeRate = result.substring(pos,pos+len);
			pos += ret.exchangeRate.length();
		}
		//Foreign TX Amount
		len = 20;
		if(maxlen >= pos + len)
		{
			ret.foreignTXAmount = result.substring(pos,pos+len);
			pos += ret.foreignTXAmount.length();
		}
		//Balance Amount
		len = 20;
		if(maxlen >= pos + len)
		{
			ret.balanceAmount = result.substring(pos,pos+len);
			pos += ret.balanceAmount.length();
		}
		//Merchant Name
		len = 25;
		if(maxlen >= pos + len)
		{
			ret.merchantName = result.substring(pos,pos+len);
			pos += ret.merchantName.length();
		}
		//Merchant Address
		len = 50;
		if(maxlen >= pos + len)
		{
			ret.merchantAddress = result.substring(pos,pos+len);
			pos += ret.merchantAddress.length();
		}
		//Receipt Header
		len = 100;
		if(maxlen >= pos + len)
		{
			ret.receiptHeader = result.substring(pos, pos + len);
			pos += ret.receiptHeader.length();
		}
		//Receipt Footer
		len = 100;
		if(maxlen >= pos + len)
		{
			ret.receiptFooter = result.substring(pos, pos + len);
			pos += ret.receiptFooter.length();
		}
		//BONUS POINTS
		len = 100;
		if(maxlen >= pos + len)
		{
			ret.bonusPoints = result.substring(pos, pos + len);
			pos += ret.bonusPoints.length();
		}
		//EX FEE
		len = 20;
		if(maxlen >= pos + len)
		{
			ret.exFee = result.substring(pos, pos + len);
			pos += ret.exFee.length();
		}
		//length of the extra data, including its own 4 digits
		int extraDataLength = 0;
		// When all fixed slots are present they end at offset 993. Four digits follow, giving the
		// extra data length including those four digits, so subtracting len leaves the payload
		// size. For example, "0104" means 100 characters of extra data.
		len = 4;
		if(maxlen >= pos + len)
		{
			try
			{
				String dataLength = result.substring(pos, pos + len);
				extraDataLength = Integer.parseInt(dataLength) - len;
				pos += len;
			}
			catch(NumberFormatException e)
			{
				// If the four characters are not a number, the Response is returned with only its
				// fixed fields filled.
				return ret;
			}
		}

		len = extraDataLength;
		// A stated length of 4 or less leaves extraDataLength at 0 or below. A reply too short for
		// the length slot leaves it at 0. In these cases setExtraData is not called.
		if(maxlen >= pos + len && len > 0)
		{
			String extraData = result.substring(pos, pos + len);
			// setExtraData searches the payload for reconciliation data and receipts; the raw
			// extra data is not stored as a field.
			ret.setExtraData(extraData);
		}

		return ret;
	}

	/**
	 * Right-pads value with spaces to exactly len characters, treating null as empty, so
	 * fillSpaces(null, 4) gives four spaces. The caller must make sure value is no longer than
	 * len, because the loop ends only on an exact match.
	 */
	private static String fillSpaces(String value, int len)
	{
		if(value == null)
			value = "";
		StringBuilder ret = new StringBuilder(value);
		while(ret.length() != len)
		{
			ret = new StringBuilder(ret.toString() + " ");
		}
		return ret.toString();
	}

	/**
	 * Left-pads with '0' to exactly len characters: fillZeros("42", 4) gives "0042", and
	 * fillZeros(null, 2) gives "00". The same no-longer-than-len rule applies.
	 */
	private static String fillZeros(String value, int len)
	{
		if(value == null)
			value = "";
		StringBuilder ret = new StringBuilder(value);
		while(ret.length() != len)
		{
			ret = new StringBuilder("0" + ret.toString());
		}
		return ret.toString();
	}

}
