/*
 * The result of an ECR operation, shared by every terminal client: outcome (ok, response code and
 * text), transaction data (ids, amounts, card, brand, CVM, STAN), and what the service commands
 * report (end-of-day totals, terminal id, host, versions, network settings). The parsers of the
 * clients fill it through the protected setters; String fields start empty.
 */
package at.evronix.pos.ecr;

import at.evronix.helper.I18n;
import at.evronix.pos.logger.ILogger;
import at.evronix.pos.logger.LogManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Response {

	/**
	 * Static, so one header is shared by every Response in the process; GenerateReceipt uses it
	 * only when no headers are passed.
	 */
	private static String[] merchantHeader;

	protected ILogger log = LogManager.getLogger();

	private boolean ok;
	/**
	 * String fields start empty rather than null, so a field no parser set prints as nothing on
	 * the receipt instead of "null".
	 */
	private String responseCode = "";
	private String responseText = "";
	/**
	 * Null until a parser sets it; GenerateReceipt then leaves out the type line.
	 */
	private TransactionType transactionType;
	private String transactionId = "";
	/**
	 * Null until set; GenerateReceipt then leaves out the date line.
	 */
	private Date transactionDate;
	private String authCode = "";
	/**
	 * Printed by GenerateReceipt with two decimals after the currency.
	 */
	private double amount;
	private double tipAmount;
	private String currency = "";
	private String language = "";
	private String terminal = "";
	private String reference = "";
	private String clientId = "";

	private String PAN = "";
	/**
	 * GenerateReceipt prints cardNumber, not PAN, next to the brand.
	 */
	private String cardNumber = "";
	private String expiry = "";
	private String acquirer = "";
	private String brand = "";
	private String vu = "";
	private String operator = "";
	private String serialNo = "";
	private String stan = "";
	private String serviceCode = "";
	private String CVM = "";
	/**
	 * Chooses the receipt's last line: a signature line when true, otherwise the CVM text.
	 */
	private boolean signature;
	private boolean contactless;
	private String applicationIdentifier = "";
	private String actionCode = "";

	/**
	 * Totals start at zero and stay there for any response whose parser does not set them.
	 */
	private int totalCountCredit;
	private double totalAmountCredit;
	private int totalCountDebit;
	private double totalAmountDebit;

	private String hardwareTerminal = "";
	/**
	 * Reached only through the protected getter, so only subclasses and code in this package can
	 * read it.
	 */
	private boolean diagnosisReturnsDifferentTID;
	private String host = "";
	private String networkMedia = "";
	private String swVersion = "";
	private String packageVersion = "";
	private String terminalIpAddress = "";
	private String terminalSubnetMask = "";
	private String terminalGateway = "";
	private String macAddress = "";

	/**
	 * The lines printed at the top of every receipt; null for none.
	 */
	public static void setMerchantHeader(String[] header) {
		// Keeps the array itself, so later changes to its elements show on later receipts.
		merchantHeader = header;
	}

	public boolean isOk() {
		return ok;
	}

	protected void setOk(boolean ok) {
		this.ok = ok;
	}

	public String getResponseCode() {
		return responseCode;
	}

	protected void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseText() {
		return responseText;
	}

	protected void setResponseText(String responseText) {
		this.responseText = responseText;
	}

	public TransactionType getTransactionType() {
		return transactionType;
	}

	protected void setTransactionType(TransactionType transactionType) {
		this.transactionType = transactionType;
	}

	public String getTransactionId() {
		return transactionId;
	}

	protected void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public Date getTransactionDate() {
		return transactionDate;
	}

	protected void setTransactionDate(Date transactionDate) {
		this.transactionDate = transactionDate;
	}

	public String getAuthCode() {
		return authCode;
	}

	protected void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public double getAmount() {
		return amount;
	}

	protected void setAmount(double amount) {
		this.amount = amount;
	}

	public double getTipAmount() {
		return tipAmount;
	}

	/**
	 * Public, unlike most setters, as are setLanguage and setSignature, so code outside the
	 * parsers can set these three.
	 */
	public void setTipAmount(double tipAmount) {
		this.tipAmount = tipAmount;
	}

	/**
	 * There is no getter; the value shows only in the amount line of GenerateReceipt.
	 */
	protected void setCurrency(String currency) {
		this.currency = currency;
	}

	/**
	 * Only stored; GenerateReceipt takes its language from I18n, not from this field.
	 */
	public void setLanguage(String language) {
		this.language = language;
	}

	public String getTerminal() {
		return terminal;
	}

	protected void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	protected void setReference(String reference) {
		this.reference = reference;
	}

	protected void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getPAN() {
		return PAN;
	}

	protected void setPAN(String PAN) {
		this.PAN = PAN;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	protected void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getExpiry() {
		return expiry;
	}

	protected void setExpiry(String expiry) {
		this.expiry = expiry;
	}

	public String getAcquirer() {
		return acquirer;
	}

	protected void setAcquirer(String acquirer) {
		this.acquirer = acquirer;
	}

	public String getBrand() {
		return brand;
	}

	protected void setBrand(String brand) {
		this.brand = brand;
	}

	public String getVu() {
		return vu;
	}

	protected void setVu(String vu) {
		this.vu = vu;
	}

	public String getOperator() {
		return operator;
	}

	protected void setOperator(String operator) {
		this.operator = operator;
	}

	public String getSerialNo() {
		return serialNo;
	}

	protected void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public String getStan() {
		return stan;
	}

	protected void setStan(String stan) {
		this.stan = stan;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	protected void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public String getCVM() {
		return CVM;
	}

	protected void setCVM(String CVM) {
		this.CVM = CVM;
	}

	public boolean isSignature() {
		return signature;
	}

	public void setSignature(boolean signature) {
		this.signature = signature;
	}

	public boolean isContactless() {
		return contactless;
	}

	protected void setContactless(boolean contactless) {
		this.contactless = contactless;
	}

	protected void setApplicationIdentifier(String applicationIdentifier) {
		this.applicationIdentifier = applicationIdentifier;
	}

	protected void setActionCode(String actionCode) {
		this.actionCode = actionCode;
	}

	public int getTotalCountCredit() {
		return totalCountCredit;
	}

	protected void setTotalCountCredit(int totalCountCredit) {
		this.totalCountCredit = totalCountCredit;
	}

	public double getTotalAmountCredit() {
		return totalAmountCredit;
	}

	protected void setTotalAmountCredit(double totalAmountCredit) {
		this.totalAmountCredit = totalAmountCredit;
	}

	public int getTotalCountDebit() {
		return totalCountDebit;
	}

	protected void setTotalCountDebit(int totalCountDebit) {
		this.totalCountDebit = totalCountDebit;
	}

	public double getTotalAmountDebit() {
		return totalAmountDebit;
	}

	protected void setTotalAmountDebit(double totalAmountDebit) {
		this.totalAmountDebit = totalAmountDebit;
	}

	/**
	 * The TID the terminal itself reports (diagnosis).
	 */
	public String getHardwareTerminal() {
		return hardwareTerminal;
	}

	protected void setHardwareTerminal(String hardwareTerminal) {
		this.hardwareTerminal = hardwareTerminal;
	}

	/**
	 * Returns the same field as getHardwareTerminal, visible only to subclasses and this package.
	 */
	protected String getHardwareTerminalID() {
		return hardwareTerminal;
	}

	protected boolean isDiagnosisReturnsDifferentTID() {
		return diagnosisReturnsDifferentTID;
	}

	protected void setDiagnosisReturnsDifferentTID(boolean diagnosisReturnsDifferentTID) {
		this.diagnosisReturnsDifferentTID = diagnosisReturnsDifferentTID;
	}

	public String getHost() {
		return host;
	}

	protected void setHost(String host) {
		this.host = host;
	}

	public String getNetworkMedia() {
		return networkMedia;
	}

	protected void setNetworkMedia(String networkMedia) {
		this.networkMedia = networkMedia;
	}

	public String getSwVersion() {
		return swVersion;
	}

	protected void setSwVersion(String swVersion) {
		this.swVersion = swVersion;
	}

	public String getPackageVersion() {
		return packageVersion;
	}

	protected void setPackageVersion(String packageVersion) {
		this.packageVersion = packageVersion;
	}

	public String getTerminalIpAddress() {
		return terminalIpAddress;
	}

	protected void setTerminalIpAddress(String terminalIpAddress) {
		this.terminalIpAddress = terminalIpAddress;
	}

	public String getTerminalSubnetMask() {
		return terminalSubnetMask;
	}

	protected void setTerminalSubnetMask(String terminalSubnetMask) {
		this.terminalSubnetMask = terminalSubnetMask;
	}

	public String getTerminalGateway() {
		return terminalGateway;
	}

	protected void setTerminalGateway(String terminalGateway) {
		this.terminalGateway = terminalGateway;
	}

	public String getMacAddress() {
		return macAddress;
	}

	protected void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	/**
	 * A plain receipt, one item a line: the merchant header lines (the given ones, else those of
	 * setMerchantHeader), the copy title, date, terminal, transaction type, card, amount, auth code,
	 * STAN and the CVM, or a signature line when the card holder signs.
	 */
	public String GenerateReceipt(ReceiptHeader receiptHeader, String[] headers) {
		StringBuilder receipt = new StringBuilder();
		// Passed headers win even when empty: an empty array prints no header lines instead of the
		// shared ones.
		String[] lines = headers != null ? headers : merchantHeader;
		if (lines != null) {
			for (String line : lines) {
				receipt.append(line).append('\n');
			}
		}
		// Any value other than SALES, null included, gives the customer copy title.
		receipt.append(I18n.get(receiptHeader == ReceiptHeader.SALES ? "merchantCopy" : "customerCopy")).append('\n');
		if (transactionDate != null) {
			// Day.month.year and 24-hour time in the JVM's default time zone, with a new formatter
			// on each call.
			receipt.append(I18n.get("date")).append(' ').append(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(transactionDate)).append('\n');
		}
		receipt.append(I18n.get("terminalId")).append(' ').append(terminal).append('\n');
		if (transactionType != null) {
			// The enum name is the I18n key, so PURCHASE prints KAUF under German; a type without
			// a key prints its name as is.
			receipt.append(I18n.get(transactionType.name())).append('\n');
		}
		// With brand and card number still empty this line holds just a blank.
		receipt.append(brand).append(' ').append(cardNumber).append('\n');
		// Locale.ROOT keeps the decimal point a dot under any default locale, e.g. currency EUR
		// and amount 12.5 print "EUR 12.50".
		receipt.append(I18n.get("amount")).append(' ').append(String.format(Locale.ROOT, "%s %.2f", currency, amount)).append('\n');
		receipt.append(I18n.get("authCode")).append(' ').append(authCode).append('\n');
		receipt.append(I18n.get("trace")).append(' ').append(stan).append('\n');
		// When signature is true the CVM is not printed; the line shows the label, a blank line
		// and a rule to sign on, otherwise the CVM text alone, which may be empty.
		receipt.append(signature ? I18n.get("signature") + "\n\n________________________" : CVM).append('\n');
		return receipt.toString();
	}
}
