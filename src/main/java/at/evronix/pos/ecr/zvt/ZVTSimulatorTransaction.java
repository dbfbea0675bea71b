/*
 * Holds one transaction of the ZVT simulator: its type, test card, amount, reference, currency,
 * date, response code and receipt number. A random trace number is created at construction, and
 * PREAUTH transactions also get a reservation number that is appended to it. Receipt text is built
 * on demand by ReceiptGenerator, depending on the ConfigByte flags and the receiptByInitalTx flag.
 * getReceipts rebuilds both receipt lists, and getReceiptCopy returns the copies filled by the
 * most recent getReceipts call.
 */
package at.evronix.pos.ecr.zvt;

import at.evronix.helper.ResponseCodes;
import at.evronix.helper.TestCards;
import at.evronix.pos.ecr.ReceiptHeader;
import at.evronix.pos.ecr.TransactionType;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

class ZVTSimulatorTransaction {

	private TransactionType originalTransactionType;

	/**
	 * Left null by the initializer; every constructor sets it through resetReceiptByInitialTx, so
	 * the unboxing in getReceipts does not meet null.
	 */
	protected Boolean receiptByInitalTx = null;
	
	protected List<String> receipts = new LinkedList<String>();
	protected List<String> receiptCopy = new LinkedList<String>();
	
	private TransactionType transactionType;
	
	private TestCards card;
	
	private Double amount;
	/**
	 * A value of 0 gives an empty trace number, 1 gives 8 digits, and any other value gives 6
	 * digits.
	 */
	private int tracenumberFormat;
	private String tracenumber;
	private String reservationNumber = ""; //reservation number is appended as suffix to tracenumber (this applies only for preauth and its dependent transactions)
	
	private String reference;
	private String currency = "0978";
	
	private Date transactionDate;
	private ResponseCodes rc;
	private int receiptNo;
	
	public ZVTSimulatorTransaction(TransactionType transactionType,
			TestCards card, Double amount, String reference,
			int tracenumberFormat, Date transactionDate, ResponseCodes rc, String currency, int receiptNo) {
		this.transactionType = transactionType;
		this.card = card;
		this.amount = amount;
		this.reference = reference;
		this.tracenumberFormat = tracenumberFormat;
		this.transactionDate = transactionDate;
		this.rc = rc;
		this.currency = currency;
		this.receiptNo = receiptNo;

		//Default: when transaction is instantiated we check the config: if receipt is set to true, 
		//then the other transactions (after the initial one) are also requested to transmit the receipts.
		resetReceiptByInitialTx();
		
		// Must come after rc and tracenumberFormat are assigned, because both decide the trace
		// number.
		createNewTracenumber();
		
		//create a new reservation number 
		if(this.transactionType == TransactionType.PREAUTH) {
			// Eleven random digits followed by "0", giving a 12-character reservation number.
			this.reservationNumber = createTraceNumber(11) + "0";
		}
		
	}
	
	public ZVTSimulatorTransaction(int tracenumberFormat, ResponseCodes rc) {
		// Builds a transaction with no type, card, amount, reference or currency, dated now. It is
		// still given a trace number and a receipt flag.
		this(null, null, null, null, tracenumberFormat, new Date(), rc, null, 0);
	}

	public ZVTSimulatorTransaction(TransactionType transactionType,
			TestCards card, Double amount, String reference,
			int tracenumberFormat, ResponseCodes rc, int receiptNo) {
		// Uses the current date and the currency code "0978".
		this(transactionType, card, amount, reference, tracenumberFormat, new Date(), rc, "0978", receiptNo);
	}

	
	public TestCards getCard() {
		return card;
	}
	public void setCard(TestCards card) {
		this.card = card;
	}
	public TransactionType getTransactionType() {
		return transactionType;
	}
	public void setTransactionType(TransactionType transactionType) {
		this.transactionType = transactionType;
	}
	public Double getAmount() {
		return amount;
	}
	public void setAmount(Double amount) {
		this.amount = amount;
	}
	public String getReference() {
		return reference;
	}
	public void setReference(String reference) {
		this.reference = reference;
	}
	public String getTracenumber() {
		// With no reservation number the suffix is empty. For a PREAUTH with format 1 the result
		// is 8 + 12 = 20 characters.
		return tracenumber + this.reservationNumber;
	}

	public void createNewTracenumber(){
		//use fixed trace number if transaction should fail by abortion or timeout
		if (rc != null && rc == ResponseCodes.ABORTKEY_OR_TIMEOUT) {
			tracenumber = "10000000";
		}
		else {
			int traceNumberLength = (tracenumberFormat == 0) ? 0
			: (tracenumberFormat == 1) ? 8
			: 6;
			tracenumber = createTraceNumber(traceNumberLength);
		}
	}
	
	public String getReservationNumber() {
		return reservationNumber;
	}
	public Date getTransactionDate() {
		return transactionDate;
	}
	public void setTransactionDate(Date transactionDate) {
		this.transactionDate = transactionDate;
	}
	public ResponseCodes getRc() {
		return rc;
	}
	public void setRc(ResponseCodes rc) {
		this.rc = rc;
	}
	
	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public int getReceiptNo() {
		return receiptNo;
	}

	public void setReceiptNo(int receiptNo) {
		this.receiptNo = receiptNo;
	}

	private String createTraceNumber(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// 10 * Math.random() lies in [0, 10), so the index is 0 to 9 and each character is a
			// random decimal digit. A length of 0 returns "".
			sb.append("0123456789".charAt((int) (10 * Math.random())));
		}
		return sb.toString();
	}

	public TransactionType getOriginalTransactionType() {
		return originalTransactionType;
	}

	public void setOriginalTransactionType(
			TransactionType originalTransactionType) {
		this.originalTransactionType = originalTransactionType;
	}
	
	public void setReceiptByInitalTx(boolean receiptByInitalTx) {
		this.receiptByInitalTx = receiptByInitalTx;
	}

	public void resetReceiptByInitialTx() {
		// Reads the configuration each time it is called, so it resets the flag to the current ECR
		// receipt setting.
		if (ConfigByte.isEcrRequestsReceipt()) {
			this.receiptByInitalTx = true;
		}
		else {
			this.receiptByInitalTx = false;
		}
	}

	public List<String> getReceipts() {
		// Both lists are replaced on every call, so receipts from earlier calls are not kept.
		receipts = new LinkedList<String>();
		receiptCopy = new LinkedList<String>();
		if (transactionType != null) {
			if (ConfigByte.isEcrRequestsReceipt() && receiptByInitalTx) {
				switch (transactionType) {
					case PURCHASE:
					case CANCEL:
					case REFUND:
				    case PREAUTH:
				    case PREAUTH_CANCEL:
				    case CAPTURE:
				        // The SALES receipt comes first, then the CUSTOMER receipt, each followed
				        // right away by its copy, so the two lists stay index-aligned. In every
				        // other case both lists stay empty.
				        if (ConfigByte.isEcrPrintsPaymentReceipt()) {
				            receipts.add(ReceiptGenerator.getTransactionReceipt(ReceiptHeader.SALES, this));
							receiptCopy.add(ReceiptGenerator.getReceiptCopy());
							receipts.add(ReceiptGenerator.getTransactionReceipt(ReceiptHeader.CUSTOMER, this));
							receiptCopy.add(ReceiptGenerator.getReceiptCopy());
						}
						break;

					default:
						break;
				}
			}
		}
		return receipts; 
	}
	

	public List<String> getReceiptCopy() {

		// Returns the list filled by the last getReceipts call, or an empty list when the ECR does
		// not request receipts.
		if (ConfigByte.isEcrRequestsReceipt()) {
			return receiptCopy;
		}
		else {
			return new LinkedList<String>();
		}
	}


}
