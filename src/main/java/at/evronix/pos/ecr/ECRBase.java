/*
 * Base of the terminal clients: holds the connection settings (TID, password, host, port, timeout,
 * SSL, language, currency) and the last transaction id, and declares the operations. The settings
 * not given to a constructor come from evronix.properties in the working directory, or from
 * defaults without it. Operations a client does not override throw ECRException "not supported";
 * the short forms call the full ones with a fresh transaction id, no tip, no MOTO and client 1.
 */
package at.evronix.pos.ecr;

import at.evronix.pos.ecr.tecs.TecsClient;
import at.evronix.pos.logger.ILogger;
import at.evronix.pos.logger.LogManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.net.ssl.SSLSocketFactory;

public abstract class ECRBase {

	protected ILogger log = LogManager.getLogger();

	protected String tid;
	protected String password;
	protected String host;
	protected int port;
	protected int timeout;
	protected boolean sslflag;
	protected String language;
	protected String currency;
	/**
	 * Left null by every constructor here; nothing in this class writes it.
	 */
	protected String transactionId;

	public ECRBase() {
		Properties props = new Properties();
		// Try-with-resources closes the file; a missing or unreadable file leaves props empty, so
		// each getProperty below returns its default.
		try (FileInputStream in = new FileInputStream("evronix.properties")) {
			props.load(in);
		} catch (IOException e) {
			log.debug("No evronix.properties in the working directory, using defaults.");
		}
		tid = props.getProperty("evronix.tid", "00000000");
		password = props.getProperty("evronix.tecs.password", "");
		host = props.getProperty("evronix.tecs.host", "localhost");
		// A non-numeric port or timeout in the file throws NumberFormatException out of the
		// constructor.
		port = Integer.parseInt(props.getProperty("evronix.tecs.port", "9200"));
		timeout = Integer.parseInt(props.getProperty("evronix.tecs.timeout", "60000"));
		// Any ssl text other than "true" in any letter case gives false.
		sslflag = Boolean.parseBoolean(props.getProperty("evronix.tecs.ssl", "false"));
		language = props.getProperty("evronix.tecs.language", "EN");
		currency = props.getProperty("evronix.tecs.currency", "EUR");
	}

	public ECRBase(String tid, String password) {
		// Every longer constructor chains down to this one, so the file is always read first and
		// the given arguments then override it; e.g. the six-argument form keeps language and
		// currency from the file or their defaults EN and EUR.
		this();
		this.tid = tid;
		this.password = password;
	}

	public ECRBase(String tid, String password, String host, int port, int timeout, boolean sslflag) {
		this(tid, password);
		this.host = host;
		this.port = port;
		this.timeout = timeout;
		this.sslflag = sslflag;
	}

	public ECRBase(String tid, String password, String host, int port, int timeout, boolean sslflag, String language) {
		this(tid, password, host, port, timeout, sslflag);
		this.language = language;
	}

	public ECRBase(String tid, String password, String host, int port, int timeout, boolean sslflag, String language, String currency) {
		this(tid, password, host, port, timeout, sslflag, language);
		this.currency = currency;
	}

	/**
	 * A TECS client with the settings of evronix.properties.
	 */
	public static ECRBase getTecsClient() {
		// Built by the no-argument constructor, so every setting comes from evronix.properties or
		// its default.
		return new TecsClient();
	}

	public String getCurrency() {
		return currency;
	}

	/**
	 * The version from the jar manifest, null when none is recorded.
	 */
	protected String getImplementationVersion() {
		// Reads the Implementation-Version of the manifest of the concrete subclass's package, so
		// the version is that of the jar holding the client.
		return getClass().getPackage().getImplementationVersion();
	}

	protected SSLSocketFactory getSSLSocketFactory() {
		// The JVM default factory, so key and trust material come from the standard system
		// properties or the runtime's defaults.
		return (SSLSocketFactory) SSLSocketFactory.getDefault();
	}

	/**
	 * The three operations every client must implement; the others fall back to the ECRException
	 * throws below.
	 */
	public abstract Response purchase(String transId, String currency, double amount, double tip, String reference, int clientId, boolean moto)
			throws ECRException, ECRCommunicationException;

	public abstract Response cancel(String currency, double amount, String transId, String refTraceId, int clientId) throws ECRException, ECRCommunicationException;

	public abstract Response refund(String transId, String currency, double amount, String reference, int clientId) throws ECRException, ECRCommunicationException;

	public Response purchase(String transId, String currency, double amount, String reference, int clientId) throws ECRException, ECRCommunicationException {
		return purchase(transId, currency, amount, 0, reference, clientId, false);
	}

	public Response cancel(double amount, String refTraceId) throws ECRException, ECRCommunicationException {
		// Uses the configured currency, a time-based id and client 1 instead of asking the caller.
		return cancel(currency, amount, newTransactionId(), refTraceId, 1);
	}

	public Response refund(String transId, String currency, double amount, String reference) throws ECRException, ECRCommunicationException {
		return refund(transId, currency, amount, reference, 1);
	}

	/**
	 * Goes through the five-argument capture, so it throws "capture not supported" unless a
	 * subclass overrides that form.
	 */
	public Response capture(double amount, String refTraceId) throws ECRException, ECRCommunicationException {
		return capture(currency, amount, newTransactionId(), refTraceId, 1);
	}

	public Response capture(String currency, double amount, String transId, String refTraceId, int clientId) throws ECRException, ECRCommunicationException {
		// ECRException rather than ECRCommunicationException, so callers can tell an unsupported
		// operation from a failed connection.
		throw new ECRException("capture not supported");
	}

	public Response preauth(String transId, String currency, double amount, String reference, int clientId) throws ECRException, ECRCommunicationException {
		throw new ECRException("preauth not supported");
	}

	public Response preauthCancel(String currency, double amount, String transId, String refTraceId, int clientId) throws ECRException, ECRCommunicationException {
		throw new ECRException("preauthCancel not supported");
	}

	public Response status() throws ECRException, ECRCommunicationException {
		throw new ECRException("status not supported");
	}

	public Response openSystemMenu() throws ECRException, ECRCommunicationException {
		throw new ECRException("openSystemMenu not supported");
	}

	public Response closeBatch(int clientId) throws ECRException, ECRCommunicationException {
		throw new ECRException("closeBatch not supported");
	}

	public Response diagnosis() throws ECRException, ECRCommunicationException {
		throw new ECRException("diagnosis not supported");
	}

	public Response restartPaymentApplication() throws ECRException, ECRCommunicationException {
		throw new ECRException("restartPaymentApplication not supported");
	}

	public Response connectionStatus() throws ECRException, ECRCommunicationException {
		throw new ECRException("connectionStatus not supported");
	}

	/**
	 * A numeric id from the current time, for operations that are given none.
	 */
	private static String newTransactionId() {
		// A new formatter each call, as SimpleDateFormat is not thread-safe; the 17 digits run
		// from year to milliseconds, e.g. a call at 14:05:09.007 ends in 140509007, and two calls
		// in the same millisecond get the same id.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
	}
}
