/*
 * One transaction as the TECS terminal simulator sees it: the fields of the 508-character request
 * (offsets as TecsECR.generate writes them) and the data the simulator answers with. Amounts are
 * cents divided by 100.0, transaction ids the 20-character field; the original id after TXID is
 * zero-padded to the same form. A 0013 request with origin CAPTURE is a CAPTURE. The receipt
 * footer carries AID=, AC:, the CVM word and CTLS, as TecsResponse reads them back.
 */
package at.evronix.pos.ecr.tecs;

import at.evronix.helper.StringHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds one simulated TECS transaction: the parsing constructor checks a fixed-width request and
 * splits it into the request fields, the simulator fills the reply fields through the setters, and
 * the copy constructor duplicates a transaction with all its state. Reply-only transactions skip
 * parsing and keep the field defaults. The receipt footer is either set directly or assembled on
 * demand from the card fields given through setAid, setAc, setCardHolderAuthentication and
 * setCtls.
 */
class TecsSimulatorTransaction {

	private static final int REQUEST_LENGTH = 508;

	private String transactionId;
	private TecsMessageType messageType;
	private Date transactionDate = new Date();
	private String transactionSourceId = "";
	private String originalTransactionId = "";
	private Double amount = 0.0;
	private String tid = "";
	private String password = "";
	private TecsTxOriginIdentifier transactionOriginIdentifier = TecsTxOriginIdentifier.FACE2FACE;

	/**
	 * Null until the simulator decides the outcome; the copy constructor carries it over as is.
	 */
	private ResponseCodes rc;
	private boolean processed;
	private String authCode = "";
	private String txType = "";
	private String cardNumber = "";
	private String cardIssuer = "";
	private String vu = "";
	private String operatorId = "";
	private String serialNo = "";
	private String stan = "";
	private String originalStan = "";
	private String rrn = "";
	private String ecrData = "";
	private String receiptHeader = "";
	private String receiptFooter = "";
	private String bonusPoints = "";
	private String cardHolderAuthentication = "";
	private String aid = "";
	private String ac = "";
	private String cvm = "";
	private boolean ctls;

	/**
	 * Parses a request; throws IllegalArgumentException when it is not a well-formed request.
	 */
	TecsSimulatorTransaction(String request) {
		// The request must be exactly 508 characters and begin with its own length as four digits,
		// "0508"; a request of the right size with any other prefix is rejected.
		if (request == null || request.length() != REQUEST_LENGTH || !request.startsWith(String.format("%04d", REQUEST_LENGTH))) {
			throw new IllegalArgumentException("Invalid request length: " + (request == null ? "null" : request.length() + " " + request));
		}
		transactionId = request.substring(4, 24);
		// TecsMessageType.get gives null for an unknown four-character code, which is turned into
		// an IllegalArgumentException so every parse failure here surfaces as that one type.
		messageType = TecsMessageType.get(request.substring(24, 28));
		if (messageType == null) {
			throw new IllegalArgumentException("Unknown message type: " + request.substring(24, 28));
		}
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			// Strict parsing rejects dates such as month 13 or 31 February instead of rolling them
			// over into the next month or year.
			format.setLenient(false);
			transactionDate = format.parse(request.substring(28, 42));
		} catch (ParseException e) {
			throw new IllegalArgumentException("Invalid transaction date: " + request.substring(28, 42));
		}
		transactionSourceId = request.substring(42, 44);
		// The 40-character reference is trimmed first, so leading blanks before TXID are allowed;
		// for "TXID123" the rest, "123", is padded left to 20 and every space becomes '0', giving
		// 00000000000000000123 in the same form as transactionId.
		String reference = request.substring(44, 84).trim();
		if (reference.startsWith("TXID")) {
			originalTransactionId = StringHelper.padLeft(reference.substring(4), 20).replace(' ', '0');
		}
		// NumberFormatException is an IllegalArgumentException
		amount = Long.parseLong(request.substring(88, 99)) / 100.0;
		// tid and password are kept untrimmed at their fixed 8 characters, so they keep any
		// padding the sender wrote.
		tid = request.substring(102, 110);
		password = request.substring(192, 200);
		// Cleared from its FACE2FACE default so an unmatched code is detectable after the loop;
		// the codes are distinct, so at most one origin matches.
		transactionOriginIdentifier = null;
		for (TecsTxOriginIdentifier origin : TecsTxOriginIdentifier.values()) {
			if (origin.getCode().equals(request.substring(457, 458))) {
				transactionOriginIdentifier = origin;
			}
		}
		if (transactionOriginIdentifier == null) {
			throw new IllegalArgumentException("Unknown transaction origin: " + request.substring(457, 458));
		}
		// Runs only after the origin is known: a cancellation whose origin is CAPTURE is handled
		// as a CAPTURE from here on.
		if (messageType == TecsMessageType.CANCELLATION && transactionOriginIdentifier == TecsTxOriginIdentifier.CAPTURE) {
			messageType = TecsMessageType.CAPTURE;
		}
	}

	/**
	 * A reply-only transaction (status message, invalid request); the id is zero-padded to 20.
	 */
	TecsSimulatorTransaction(String transactionId, TecsMessageType messageType) {
		// Only the id and type are set; amount stays 0.0, tid and password empty, origin
		// FACE2FACE, rc null, and the date is the creation time.
		this.transactionId = StringHelper.padLeft(transactionId, 20).replace(' ', '0');
		this.messageType = messageType;
	}

	/**
	 * A copy of every field of the original.
	 */
	TecsSimulatorTransaction(TecsSimulatorTransaction original) {
		// Plain field assignment: the copy shares the same Date object with the original, while
		// later setter calls on either one do not affect the other.
		transactionId = original.transactionId;
		messageType = original.messageType;
		transactionDate = original.transactionDate;
		transactionSourceId = original.transactionSourceId;
		originalTransactionId = original.originalTransactionId;
		amount = original.amount;
		tid = original.tid;
		password = original.password;
		transactionOriginIdentifier = original.transactionOriginIdentifier;
		rc = original.rc;
		processed = original.processed;
		authCode = original.authCode;
		txType = original.txType;
		cardNumber = original.cardNumber;
		cardIssuer = original.cardIssuer;
		vu = original.vu;
		operatorId = original.operatorId;
		serialNo = original.serialNo;
		stan = original.stan;
		originalStan = original.originalStan;
		rrn = original.rrn;
		ecrData = original.ecrData;
		receiptHeader = original.receiptHeader;
		receiptFooter = original.receiptFooter;
		bonusPoints = original.bonusPoints;
		cardHolderAuthentication = original.cardHolderAuthentication;
		aid = original.aid;
		ac = original.ac;
		cvm = original.cvm;
		ctls = original.ctls;
	}

	String getTransactionId() {
		return transactionId;
	}

	void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	TecsMessageType getMessageType() {
		return messageType;
	}

	/**
	 * Same pattern the request date is parsed with, so a parsed transaction gives back its request
	 * date; formatting uses the default time zone.
	 */
	String getFormattedTransactionDateTime() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(transactionDate);
	}

	String getTransactionSourceId() {
		return transactionSourceId;
	}

	String getOriginalTransactionId() {
		return originalTransactionId;
	}

	void setOriginalTransactionId(String originalTransactionId) {
		this.originalTransactionId = originalTransactionId;
	}

	Double getAmount() {
		return amount;
	}

	void setAmount(Double amount) {
		this.amount = amount;
	}

	String getTid() {
		return tid;
	}

	String getPassword() {
		return password;
	}

	TecsTxOriginIdentifier getTransactionOriginIdentifier() {
		return transactionOriginIdentifier;
	}

	ResponseCodes getRc() {
		return rc;
	}

	void setRc(ResponseCodes rc) {
		this.rc = rc;
	}

	boolean isProcessed() {
		return processed;
	}

	void setProcessed(boolean processed) {
		this.processed = processed;
	}

	String getAuthCode() {
		return authCode;
	}

	void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	String getTxType() {
		return txType;
	}

	void setTxType(String txType) {
		this.txType = txType;
	}

	String getCardNumber() {
		return cardNumber;
	}

	void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	String getCardIssuer() {
		return cardIssuer;
	}

	void setCardIssuer(String cardIssuer) {
		this.cardIssuer = cardIssuer;
	}

	String getVu() {
		return vu;
	}

	void setVu(String vu) {
		this.vu = vu;
	}

	String getOperatorId() {
		return operatorId;
	}

	void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}

	String getSerialNo() {
		return serialNo;
	}

	void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	String getStan() {
		return stan;
	}

	void setStan(String stan) {
		this.stan = stan;
	}

	String getOriginalStan() {
		return originalStan;
	}

	void setOriginalStan(String originalStan) {
		this.originalStan = originalStan;
	}

	String getRrn() {
		return rrn;
	}

	void setRrn(String rrn) {
		this.rrn = rrn;
	}

	String getEcrData() {
		return ecrData;
	}

	void setEcrData(String ecrData) {
		this.ecrData = ecrData;
	}

	String getReceiptHeader() {
		return receiptHeader;
	}

	void setReceiptHeader(String receiptHeader) {
		this.receiptHeader = receiptHeader;
	}

	/**
	 * The footer set for the reply, or else, for a transaction paid by card,
	 * "AID=...;AC:...;" followed by the CVM word and "CTLS;" when contactless.
	 */
	String getReceiptFooter() {
		// An explicitly set footer takes precedence; without an AID, that is no card data, the
		// empty or set footer is returned unchanged.
		if (!receiptFooter.isEmpty() || aid.isEmpty()) {
			return receiptFooter;
		}
		// For example aid A0000000031010, ac 1A2B3C4D, authentication PIN and ctls true give
		// AID=A0000000031010;AC:1A2B3C4D;PIN;CTLS; and the third word comes from
		// cardHolderAuthentication.
		return "AID=" + aid + ";AC:" + ac + ";" + cardHolderAuthentication + ";" + (ctls ? "CTLS;" : "");
	}

	void setReceiptFooter(String receiptFooter) {
		this.receiptFooter = receiptFooter;
	}

	String getBonusPoints() {
		return bonusPoints;
	}

	void setBonusPoints(String bonusPoints) {
		this.bonusPoints = bonusPoints;
	}

	void setCardHolderAuthentication(String cardHolderAuthentication) {
		this.cardHolderAuthentication = cardHolderAuthentication;
	}

	void setAid(String aid) {
		this.aid = aid;
	}

	void setAc(String ac) {
		this.ac = ac;
	}

	void setCvm(String cvm) {
		this.cvm = cvm;
	}

	void setCtls(boolean ctls) {
		this.ctls = ctls;
	}
}
