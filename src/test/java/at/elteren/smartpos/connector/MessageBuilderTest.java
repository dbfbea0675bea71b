/*
 * MessageBuilder is checked in both directions. buildMessage lays Transaction fields into
 * fixed-width slots after a four-digit length, and readMessage splits a fixed-layout reply and its
 * extra data into a Response. SLOTS drives one loop that walks the slots in order, keeping each
 * slot's offset from 4 up to the total of 508, and checks padding, the over-length message and the
 * empty-field default. sale() and reply() are public so that SmartPOSControllerTest builds its
 * traffic from them.
 */
package at.elteren.smartpos.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import at.elteren.smartpos.data.Response;
import at.elteren.smartpos.data.Transaction;
import at.elteren.smartpos.exception.TransactionFieldException;

import org.json.JSONObject;
import org.junit.Test;

public class MessageBuilderTest {

	/** field, name in the exception, slot width, padding ('0' left, ' ' right) in message order */
	private static final Object[][] SLOTS = {
			{"ID", "ID", 20, '0'}, {"msgType", "msgType", 4, '0'}, {"dateTime", "dateTime", 14, '0'},
			{"sourceID", "sourceID", 2, '0'}, {"cardNum", "cardNum", 40, ' '}, {"cvc2", "cvc2", 4, ' '},
			{"amount", "amount", 11, '0'}, {"currency", "currency", 3, ' '}, {"terminalNum", "terminalNum", 8, '0'},
			{"receiptNum", "receiptNum", 20, '0'}, {"paymentReason", "paymentReason", 39, ' '},
			{"transPlace", "transPlace", 13, ' '}, {"authorNum", "authorNum", 9, ' '}, {"originInd", "originInd", 1, ' '},
			{"password", "password", 8, ' '}, {"ecrdata", "userdata", 250, ' '}, {"langCode", "langCode", 2, ' '},
			{"desCurrency", "desCurrency", 3, ' '}, {"receiptLayout", "receiptLayout", 2, '0'},
			{"txOrigin", "txOrigin", 1, '0'}, {"personalID", "personalID", 50, ' '}};

	/**
	 * sourceID and originInd are left unset here; buildMessage fills in their defaults.
	 */
	public static Transaction sale() {
		Transaction t = new Transaction();
		t.ID = "42";
		t.msgType = "1";
		t.dateTime = "20240102030405";
		t.amount = "1250";
		t.currency = "EUR";
		t.terminalNum = "123";
		t.paymentReason = "Coffee";
		t.password = "secret";
		return t;
	}

	/**
	 * Reflection needs each named field to be a public String field of Transaction.
	 */
	private static void set(Transaction t, String field, String value) throws Exception {
		Transaction.class.getField(field).set(t, value);
	}

	/**
	 * '0' pads on the left with zeros, any other padding on the right with spaces. A value already
	 * at or above the width is returned unchanged.
	 */
	private static String pad(String value, int width, char padding) {
		StringBuilder b = new StringBuilder(value);
		while (b.length() < width) {
			if (padding == '0') b.insert(0, '0'); else b.append(' ');
		}
		return b.toString();
	}

	@Test
	public void buildsTheSaleMessageAndWritesTheDefaultsBack() throws Exception {
		Transaction t = sale();
		String msg = MessageBuilder.buildMessage(t);
		assertEquals(508, msg.length());
		// The prefix "0508" is the length. It is followed by ID 42 padded to 20 digits, msgType 1
		// as 0001, the date and time, and sourceID's default 01.
		assertEquals("0508000000000000000000420001" + "20240102030405" + "01", msg.substring(0, 44));
		// amount starts at offset 88, after cardNum and cvc2: 00000001250 (11 digits), then EUR,
		// then terminal 123 as 00000123.
		assertEquals("00000001250EUR00000123", msg.substring(88, 110));
		assertEquals("Coffee ", msg.substring(130, 137));
		// Offset 191 holds originInd's default 0, followed by the password padded with spaces to
		// 8.
		assertEquals("0secret  ", msg.substring(191, 200));
		// buildMessage writes the defaults back into the transaction it was given.
		assertEquals("01", t.sourceID);
		assertEquals("0", t.originInd);
	}

	@Test
	public void everySlotHasItsWidthPaddingAndLimit() throws Exception {
		int offset = 4;
		for (int i = 0; i < SLOTS.length; i++) {
			Object[] slot = SLOTS[i];
			String field = (String) slot[0];
			int width = (Integer) slot[2];
			char padding = (Character) slot[3];
			Transaction t = sale();
			set(t, field, "7");
			String msg = MessageBuilder.buildMessage(t);
			assertEquals(field, 508, msg.length());
			assertEquals(field, pad("7", width, padding), msg.substring(offset, offset + width));
			set(t, field, pad("", width + 1, '0'));
			try {
				MessageBuilder.buildMessage(t);
				fail(field);
			} catch (TransactionFieldException e) {
				assertEquals("Field " + slot[1] + " has length " + (width + 1) + ", maximum is " + width, e.getMessage());
			}
			// Slots 0 to 2 (ID, msgType, dateTime) are mandatory and are tested below. Any other
			// empty field becomes padding, except sourceID and originInd, which take 01 and 0.
			if (i > 2) { // not mandatory
				set(t, field, "");
				String empty = MessageBuilder.buildMessage(t).substring(offset, offset + width);
				String expected = field.equals("sourceID") ? "01" : field.equals("originInd") ? "0" : pad("", width, padding);
				assertEquals(field, expected, empty);
			}
			// For example, after ID the offset is 24, and after msgType it is 28.
			offset += width;
		}
		assertEquals(508, offset);
	}

	@Test
	public void missingMandatoryFieldsThrow() throws Exception {
		for (String field : new String[]{"ID", "msgType", "dateTime"}) {
			// null and the empty string are both reported as missing.
			for (String value : new String[]{null, ""}) {
				Transaction t = sale();
				set(t, field, value);
				try {
					MessageBuilder.buildMessage(t);
					fail(field);
				} catch (TransactionFieldException e) {
					assertEquals("Mandatory field " + field + " is missing", e.getMessage());
				}
			}
		}
	}

	/** a reply with every fixed slot filled, followed by the extra data */
	public static String reply(String responseCode, String extraData) {
		// The body has transID 20, msgType 4, dateTime 14, authorNum 9, responseCode 4, text 80,
		// two characters, card 40, issuer 40, 776 blanks, then the extra data's length counting
		// its own four digits, then the data. Without extra data the body is 993 long.
		String body = "00000000000000000042" + "0002" + "20240102030405" + String.format("%-9s", "123456")
				+ responseCode + String.format("%-80s", "APPROVED") + "01" + String.format("%-40s", "541333******0003")
				+ String.format("%-40s", "MasterCard") + String.format("%-776s", "") + String.format("%04d", extraData.length() + 4)
				+ extraData;
		// The prefix counts itself too. With empty extra data it is 0997.
		return String.format("%04d", body.length() + 4) + body;
	}

	@Test
	public void readsTheReplyWithReceiptsAndReconciliation() throws Exception {
		Response r = MessageBuilder.readMessage(reply("0000", "RECON_DATA={\"CBD\":[{\"CB\":\"VISA:A0000000031010\",\"DC\":2,"
				+ "\"DA\":1234,\"TA\":5,\"DT\":1239,\"CC\":1,\"CT\":42}],\"DCS\":2,\"DAS\":1234,\"TAS\":5,\"DTS\":1239,\"CCS\":1,\"CTS\":42}\r\n"
				+ "MERCHANT_RECEIPT={SHOP\r\nTOTAL 12.50}CUSTOMER_RECEIPT={COPY}"));
		assertEquals("00000000000000000042", r.transID);
		assertEquals("0002", r.msgType);
		assertEquals("123456   ", r.authorNum);
		assertEquals("0000", r.responseCode);
		assertEquals("MasterCard", r.creditCardIssuer.trim());
		assertEquals(20, r.exFee.length());
		assertEquals("SHOP\r\nTOTAL 12.50", r.getMerchantReceipt());
		assertEquals("COPY", r.getCustomerReceipt());
		// The compact RECON_DATA keys come back under long names. CB is split at the colon into
		// cardProviderName and cardAID, and amounts in cents become decimals: DA 1234 gives 12.34,
		// TA 5 gives 0.05, CT 42 gives 0.42. Counts such as DC stay integers.
		JSONObject recon = new JSONObject(r.getReconciliationResponse());
		JSONObject card = recon.getJSONArray("cardtypeData").getJSONObject(0);
		assertEquals("A0000000031010", card.getString("cardAID"));
		assertEquals("VISA", card.getString("cardProviderName"));
		assertEquals(2, card.getInt("numberOfDebit"));
		assertEquals(12.34, card.getDouble("debitAmount"), 1e-6);
		assertEquals(0.05, card.getDouble("tip"), 1e-6);
		assertEquals(12.39, card.getDouble("debitTotal"), 1e-6);
		assertEquals(1, card.getInt("numberOfCredit"));
		assertEquals(0.42, card.getDouble("creditTotal"), 1e-6);
		assertEquals(2, recon.getInt("numberOfDebitSum"));
		assertEquals(12.34, recon.getDouble("debitAmountSum"), 1e-6);
		assertEquals(0.05, recon.getDouble("tipSum"), 1e-6);
		assertEquals(12.39, recon.getDouble("debitSum"), 1e-6);
		assertEquals(1, recon.getInt("numberOfCreditSum"));
		assertEquals(0.42, recon.getDouble("creditAmountSum"), 1e-6);
	}

	@Test
	public void reconciliationWithoutCardsOrWithMalformedJson() throws Exception {
		// Without CBD the list of card types is empty; malformed JSON gives a null reconciliation.
		Response r = MessageBuilder.readMessage(reply("0000", "RECON_DATA={\"DCS\":0}"));
		assertEquals(0, new JSONObject(r.getReconciliationResponse()).getJSONArray("cardtypeData").length());
		assertNull(MessageBuilder.readMessage(reply("0000", "RECON_DATA={\"CBD\":[}")).getReconciliationResponse());
		// A reply without RECON_DATA or without a MERCHANT_RECEIPT leaves that getter null, while
		// the customer receipt is still read.
		Response none = MessageBuilder.readMessage(reply("0000", "CUSTOMER_RECEIPT={COPY}"));
		assertNull(none.getReconciliationResponse());
		assertNull(none.getMerchantReceipt());
		assertEquals("COPY", none.getCustomerReceipt());
	}

	@Test
	public void shortRepliesLeaveTheLaterFieldsNull() {
		// 0042 = 4 + 20 + 14 + 4, so the reply ends after dateTime and every later field stays
		// null.
		Response r = MessageBuilder.readMessage("0042" + "00000000000000000042" + "0002" + "20240102030405");
		assertEquals("20240102030405", r.transactionDateTime);
		assertNull(r.authorNum);
		assertNull(r.getCustomerReceipt());
		// The 997-character empty reply is cut to 993, dropping its four-digit extra-data length,
		// and its prefix is corrected to 0993. The fixed slots are still read, but no receipts.
		Response noExtra = MessageBuilder.readMessage(reply("0000", "").substring(0, 993).replaceFirst("^0997", "0993"));
		assertEquals(20, noExtra.exFee.length());
		assertNull(noExtra.getMerchantReceipt());
	}
}
