/*
 * Drives payment-terminal operations over a plain or TLS socket: each operation fills a TecsECR
 * message, sends it and returns the parsed TecsResponse. Every public operation takes the same
 * path. It fills a TecsECR with the terminal number parsed from tid, the password, currency,
 * language and its own fields, passes it to sendToTecs, then stamps the result with a
 * TransactionType and logs the outcome. sendToTecs owns one socket for exactly one exchange,
 * optionally tunnels through an HTTPS proxy via doTunnelHandshake, and keeps reading until a final
 * message type arrives. Connection settings and the last transactionId are inherited ECRBase
 * state, and every constructor validates tid and password before any operation can run.
 */
package at.evronix.pos.ecr.tecs;

import at.evronix.helper.StringHelper;
import at.evronix.pos.ecr.ECRBase;
import at.evronix.pos.ecr.ECRCommunicationException;
import at.evronix.pos.ecr.ECRException;
import at.evronix.pos.ecr.Response;
import at.evronix.pos.ecr.TransactionType;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import sun.net.www.protocol.http.HttpURLConnection;

/**
 * Konkreter Client für die Ansteuerung des evronix-tecs-Interface. Implementiert
 * die erforderlichen Transaktionen.
 */
public class TecsClient extends ECRBase {

    /**
     * Used both in the log entry and in the IllegalArgumentException when checkTid's range test
     * fails; a non-numeric TID gets a different message instead.
     */
    private static final String EXCEPTION_MESSAGE_TID_WRONG                     = "TID must be 7 or 8 digit and matching the evronix requirements, please check!";

    /**
     * Used as the exception text in checkPassword, whose log line repeats the same wording as a
     * literal.
     */
    private static final String EXCEPTION_MESSAGE_PASSWORD_WRONG                = "Password must not be 'null' and exactly 8 characters long!";

    /**
     * Erstelle eines Tecs-Clients mit allen Standardeinstellungen
     */
    public TecsClient() {
        // The no-argument form checks the tid and password already held by ECRBase, so defaults
        // that fail checkTid or checkPassword make construction throw IllegalArgumentException
        // before anything is logged.
        checkTid(tid);
        checkPassword(password);
        // The masked copy, not the plain password, goes into the debug line below; the plain value
        // stays in the inherited field for building messages.
        String pw = StringHelper.maskString(password, 0, 5, '*');
        // A null implementation version is logged as a question mark.
        String version = getImplementationVersion();
        log.debug("Initializing TecsClient V" + (version == null ? "?" : version));
        log.debug("TID: " + tid + ", Password: " + pw + ", Host: " + host + ", Port: " + port + ", Timeout: " + timeout + ", SSL: " + sslflag + ", Language: " + language);

    }

    /**
     * Erstelle eines Tecs-Clients mit übergebener TID und Passwort
     * 
     * @param tid
     *            die Terminal-ID
     * @param password
     *            das Passwort (8-stellig)
     */
    public TecsClient(String tid, String password) {
        // The checks read this.tid and this.password, the values as stored by the superclass, not
        // the raw arguments.
        super(tid, password);
        checkTid(this.tid);
        checkPassword(this.password);
        String pw = StringHelper.maskString(this.password, 0, 5, '*');
        String version = getImplementationVersion();
        log.debug("Initializing TecsClient V" + (version == null ? "?" : version));
        log.debug("TID: " + this.tid + ", Password: " + pw + ", Host: " + host + ", Port: " + port + ", Timeout: " + timeout + ", SSL: " + sslflag + ", Language: " + language);

    }

    /**
     * Erstelle eines Tecs-Clients mit allen Parametern
     * 
     * @param tid
     *            die Terminal-ID
     * @param password
     *            das Passwort (8-stellig)
     * @param host
     *            der Hostaname des Servers auf dem der Tecs-Controller läuft
     *            z.B.: "127.0.0.1"
     * @param port
     *            der Port des Servers auf dem der Tecs-Controller läuft
     * @param timeout
     *            das Socket-Timeout in Millisekunden
     * @param sslflag
     *            true, wenn die Verbindung mit SSL erfolgen soll
     */
    public TecsClient(String tid, String password, String host, int port, int timeout, boolean sslflag) {
        // Host, port, timeout and SSL flag are only stored here; no connection is opened until an
        // operation calls sendToTecs.
        super(tid, password, host, port, timeout, sslflag);
        checkTid(this.tid);
        checkPassword(this.password);
        String pw = StringHelper.maskString(this.password, 0, 5, '*');
        String version = getImplementationVersion();
        log.debug("Initializing TecsClient V" + (version == null ? "?" : version));
        log.debug("TID: " + this.tid + ", Password: " + pw + ", Host: " + this.host + ", Port: " + this.port + ", Timeout: " + this.timeout + ", SSL: " + this.sslflag + ", Language: " + language);

    }

    /**
     * Erstelle eines Tecs-Clients mit allen Parametern
     * 
     * @param tid
     *            die Terminal-ID
     * @param password
     *            das Passwort (8-stellig)
     * @param host
     *            der Hostaname des Servers auf dem der Tecs-Controller läuft
     *            z.B.: "127.0.0.1"
     * @param port
     *            der Port des Servers auf dem der Tecs-Controller läuft
     * @param timeout
     *            das Socket-Timeout in Millisekunden
     * @param sslflag
     *            true, wenn die Verbindung mit SSL erfolgen soll
     * @param language
     *            Sprachcode ISO639-1 'de' für 'deutsch' oder 'en' für 'englisch'
     */
    public TecsClient(String tid, String password, String host, int port, int timeout, boolean sslflag, String language) {
        super(tid, password, host, port, timeout, sslflag, language);
        checkTid(this.tid);
        checkPassword(this.password);
        String pw = StringHelper.maskString(this.password, 0, 5, '*');
        String version = getImplementationVersion();
        log.debug("Initializing TecsClient V" + (version == null ? "?" : version));
        log.debug("TID: " + this.tid + ", Password: " + pw + ", Host: " + this.host + ", Port: " + this.port + ", Timeout: " + this.timeout + ", SSL: " + this.sslflag + ", Language: " + this.language);
    }

    /**
     * Erstelle eines Tecs-Clients mit allen Parametern
     * 
     * @param tid
     *            die Terminal-ID
     * @param password
     *            das Passwort (8-stellig)
     * @param host
     *            der Hostaname des Servers auf dem der Tecs-Controller läuft
     *            z.B.: "127.0.0.1"
     * @param port
     *            der Port des Servers auf dem der Tecs-Controller läuft
     * @param timeout
     *            das Socket-Timeout in Millisekunden
     * @param sslflag
     *            true, wenn die Verbindung mit SSL erfolgen soll
     * @param language
     *            Sprachcode ISO639-1 'de' für 'deutsch' oder 'en' für 'englisch'
     * @param currency
     *            Währungscode ISO4217 Alpha-3
     */
    public TecsClient(String tid, String password, String host, int port, int timeout, boolean sslflag, String language, String currency) {
        // The currency given here becomes the inherited currency field that status,
        // openSystemMenu, closeBatch, diagnosis, restartPaymentApplication and connectionStatus
        // send, while capture, purchase, cancel, refund and preauth take their own currency
        // argument.
        super(tid, password, host, port, timeout, sslflag, language, currency);
        checkTid(this.tid);
        checkPassword(this.password);
        String pw = StringHelper.maskString(this.password, 0, 5, '*');
        String version = getImplementationVersion();
        log.debug("Initializing TecsClient V" + (version == null ? "?" : version));
        log.debug("TID: " + this.tid + ", Password: " + pw + ", Host: " + this.host + ", Port: " + this.port + ", Timeout: " + this.timeout + ", SSL: " + this.sslflag + ", Language: " + this.language);
    }

    /**
     * Erstelle eines Tecs-Clients mit allen Parametern
     * 
     * @param tid
     *            die Terminal-ID
     * @param password
     *            das Passwort (8-stellig)
     * @param host
     *            der Hostaname des Servers auf dem der Tecs-Controller läuft
     *            z.B.: "127.0.0.1"
     * @param port
     *            der Port des Servers auf dem der Tecs-Controller läuft
     * @param timeout
     *            das Socket-Timeout in Millisekunden
     * @param sslflag
     *            true, wenn die Verbindung mit SSL erfolgen soll
     * @param language
     *            Sprachcode ISO639-1 'de' für 'deutsch' oder 'en' für 'englisch'
     * @param currency
     *            Währungscode ISO4217 Alpha-3
     * @param merchantHeader
     *            Kundenbeleg-Information als String-Array, darf null sein
     */
    public TecsClient(String tid, String password, String host, int port, int timeout, boolean sslflag, String language, String currency, String[] merchantHeader) {
        // The merchant header is not passed to the superclass; it only goes to Response.
        super(tid, password, host, port, timeout, sslflag, language, currency);
        // A static setter on Response, so the header is not bound to this client instance; a null
        // array is passed on unchanged.
        Response.setMerchantHeader(merchantHeader);
        // Builds a rendering of the header for the log only: for {"A","B"} the loop yields "{A,B,"
        // and the closing brace makes "{A,B,}"; for a null array the string stays "{".
        String header = "{";
        if (merchantHeader != null) {
            for (String name : merchantHeader) {
                header += name + ",";
            }
            header += "}";
        }
        // Here the merchant header is set before tid and password are checked, so it stays set on
        // Response even when validation throws.
        checkTid(this.tid);
        checkPassword(this.password);
        String pw = StringHelper.maskString(this.password, 0, 5, '*');
        String version = getImplementationVersion();
        log.debug("Initializing TecsClient V" + (version == null ? "?" : version));
        log.debug("TID: " + this.tid + ", Password: " + pw + ", Host: " + this.host + ", Port: " + this.port + ", Timeout: " + this.timeout + ", SSL: " + this.sslflag + ", Language: " + this.language + ", MerchantHeader: " + header);
    }

    /**
     * Settles an earlier transaction: refTraceId is sent as the original transaction id with the
     * CAPTURE origin identifier, and the amount is sent as given, without the absolute-value step
     * purchase uses.
     */
    @Override
    public Response capture(String currency, double amount, String transId, String refTraceId, int clientId) throws ECRException, ECRCommunicationException {
        log.debug("Entering capture (currency: {" + currency + "}, amount: {" + amount + "}, txId: {" + transId + "}, originalTxId: {" + refTraceId + "}, client: {" + clientId + "})");
        Response response = new Response();
        try {
            TecsECR ecr = new TecsECR();
            ecr.setTransactionId(transId);
            ecr.setMsgType(TecsMessageType.CAPTURE);
            try {
                // Long.valueOf throws on a non-numeric or null tid; the failure is rethrown as a
                // plain Exception so the outer catch wraps it in ECRException like every other
                // non-communication error.
                ecr.setTerminal(Long.valueOf(this.tid));
            } catch (Exception n) {
                log.error("Mandatory property tid is empty!");
                throw new Exception("Mandatory property tid is empty!");
            }

            ecr.setPassword(this.password);
            ecr.setPaymentReason("");

            ecr.setOriginalTransactionId(refTraceId);

            ecr.setCurrency(currency);
            ecr.setTxOriginIdentifier(TecsTxOriginIdentifier.CAPTURE);
            ecr.setAmount(amount);
            // clientId travels as its decimal string in the source id field.
            ecr.setSrcid(String.valueOf(clientId));
            ecr.setLanguage(language);
            // sendToTecs returns null when the socket is not connected; the cast and
            // setTransactionType then throw NullPointerException, which the generic catch below
            // turns into ECRException.
            response = sendToTecs(ecr);
            ((TecsResponse) response).setTransactionType(TransactionType.CAPTURE);
            if (response.isOk()) {
                log.info("Capture of " + amount + " successfully completed with TransactionID " + response.getTransactionId() + ".");
            } else {
                log.info("Capture with TransactionID " + response.getTransactionId() + " not successful.");
            }
        } catch (ECRCommunicationException ce) {
            // Caught first so communication failures reach the caller unchanged instead of being
            // wrapped by the generic catch below.
            throw ce;
        } catch (Exception e) {
            log.error("Capture failed: " + e.getMessage());
            // Everything else, including a tid parse failure or a null response, surfaces as
            // ECRException wrapping the original exception.
            throw new ECRException(e);
        }
        log.debug("Leaving Capture with OK " + response.isOk());
        // The inherited transactionId is updated whenever a response came back, OK or not; on any
        // exception the previous value stays.
        transactionId = response.getTransactionId();
        return response;
    }

    /**
     * Sends a sale, or a mail or telephone order when moto is true; the reference is validated
     * before any message is built, so an invalid one never reaches the socket.
     */
    @Override
    public Response purchase(String transId, String currency, double amount, double tip, String reference, int clientId, boolean moto) throws ECRException, ECRCommunicationException {
        log.debug("Entering purchase(txId: {" + transId + "}, currency: {" + currency + "}, amount: {" + amount + "}, tip: {" + tip + "}, Reference: {" + reference + "}, Client: {" + clientId
                + "})");
        // This check sits outside the try block, so its ECRException goes straight to the caller
        // and is not routed through the generic wrapper.
        if (!StringHelper.checkReference(reference)) {
            log.error("reference: " + reference + " A maximum of 20 alphanumeric characters with the following special characters are allowed for the reference! -_+*#.()/%!\"$%\\/=?:,;{[]}~<>|");
            throw new ECRException("A maximum of 20 alphanumeric characters with the following special characters are allowed for the reference! -_+*#.()/%!\"$%\\/=?:,;{[]}~<>|");

        }
        Response response = new Response();
        TecsECR ecr = new TecsECR();
        try {
            ecr.setMsgType(TecsMessageType.PURCHASE);
            ecr.setTransactionId(transId);
            try {
                ecr.setTerminal(Long.valueOf(this.tid));
            } catch (Exception n) {
                log.error("Mandatory property tid is empty!");
                throw new Exception("Mandatory property tid is empty!");
            }

            ecr.setSrcid(String.valueOf(clientId));
            ecr.setPassword(this.password);
            // The validated reference travels as the receipt number.
            ecr.setReceiptNumber(reference);
            ecr.setPaymentReason("");
            ecr.setCurrency(currency);
            // Math.abs discards the sign: an amount of -12.5 with a tip of -1.0 is sent as 12.5
            // and 1.0, so purchase never sends a negative amount or tip.
            ecr.setAmount(Math.abs(amount));
            ecr.setTip(Math.abs(tip));

            ecr.setLanguage(language);
            // Only the MOTO case sets an origin identifier; a plain purchase sends the message
            // without calling setTxOriginIdentifier.
            if (moto) {
                ecr.setTxOriginIdentifier(TecsTxOriginIdentifier.MOTO);
            }
            response = sendToTecs(ecr);
            // The flag is checked again after sending so the response type mirrors the request,
            // MOTO or PURCHASE.
            if (moto) {
                ((TecsResponse) response).setTransactionType(TransactionType.MOTO);
            } else {
                ((TecsResponse) response).setTransactionType(TransactionType.PURCHASE);
            }
            // The logged amount and tip are read back from the host response, not taken from the
            // arguments.
            if (response.isOk()) {
                log.info("Purchase of " + currency + " " + response.getAmount() + " (incl. EUR " + response.getTipAmount() + " TIP) successfully completed with TransactionID "
                        + response.getTransactionId() + ".");
            } else {
                log.info("Purchase of " + currency + " " + response.getAmount() + " (incl. EUR " + response.getTipAmount() + " TIP) with TransactionID " + response.getTransactionId()
                        + " not successful. " + "(" + response.getResponseCode() + ") " + response.getResponseText() + ".");
            }
        } catch (ECRCommunicationException ce) {
            throw ce;
        } catch (Exception e) {
            log.error("Error in Purchase: " + e.getMessage());
            throw new ECRException(e);
        }
        transactionId = response.getTransactionId();
        log.debug("Leaving Purchase with OK " + response.isOk());
        return response;
    }

    /**
     * Reverses an earlier transaction identified by refTraceId, always with the FACE2FACE origin
     * identifier and with amount passed unchanged; preauthCancel reuses this method.
     */
    @Override
    public Response cancel(String currency, double amount, String transId, String refTraceId, int clientId) throws ECRException, ECRCommunicationException {
        log.debug("Entering cancel(currency: {" + currency + "}, amount: {" + amount + "}, txId: {" + transId + "}, originalTxId: {" + refTraceId + "}, client: {" + clientId + "}");
        Response response = new Response();
        try {
            TecsECR ecr = new TecsECR();
            ecr.setTransactionId(transId);
            ecr.setMsgType(TecsMessageType.CANCELLATION);
            try {
                ecr.setTerminal(Long.valueOf(this.tid));
            } catch (Exception n) {
                log.error("Mandatory property tid is empty!");
                throw new Exception("Mandatory property tid is empty!");
            }

            ecr.setPassword(this.password);
            ecr.setSrcid(String.valueOf(clientId));
            ecr.setOriginalTransactionId(refTraceId);
            ecr.setTxOriginIdentifier(TecsTxOriginIdentifier.FACE2FACE);
            ecr.setCurrency(currency);
            ecr.setAmount(amount);
            ecr.setLanguage(language);
            response = sendToTecs(ecr);
            // Language and signature are overwritten after parsing, so every cancel response
            // reports signature false regardless of what the host sent.
            response.setLanguage(language);
            ((TecsResponse) response).setTransactionType(TransactionType.CANCEL);
            response.setSignature(false);
            if (response.isOk()) {
                log.info("Cancel of " + currency + " " + amount + " successfully completed with TransactionID " + response.getTransactionId() + ".");
            } else {
                log.info("Cancel of " + currency + " " + amount + " with TransactionID " + response.getTransactionId() + " not successful.");
            }
        } catch (ECRCommunicationException ce) {
            throw ce;
        } catch (Exception e) {
            throw new ECRException(e);
        }
        transactionId = response.getTransactionId();
        log.debug("Leaving cancel with OK " + response.isOk());
        return response;
    }

    /**
     * Sends a credit note for the amount with the reference as receipt number; no original
     * transaction id is sent and the amount keeps its sign.
     */
    @Override
    public Response refund(String transId, String currency, double amount, String reference, int clientId) throws ECRException, ECRCommunicationException {
        log.debug("Entering refund(txId: {" + transId + "}, currency: {" + currency + "}, amount: {" + amount + "}, reference: {" + reference + "}, client: {" + clientId + "})");
        if (!StringHelper.checkReference(reference)) {
            log.error("reference: " + reference + " A maximum of 20 alphanumeric characters with the following special characters are allowed for the reference! -_+*#.()/%!\"$%\\/=?:,;{[]}~<>|");
            throw new ECRException("A maximum of 20 alphanumeric characters with the following special characters are allowed for the reference! -_+*#.()/%!\"$%\\\\/=?:,;{[]}~<>|");
        }
        Response response = new Response();
        try {
            TecsECR ecr = new TecsECR();
            ecr.setMsgType(TecsMessageType.CREDIT_NOTE);
            try {
                ecr.setTerminal(Long.valueOf(this.tid));
            } catch (Exception n) {
                log.error("Mandatory property tid is empty!");
                throw new Exception("Mandatory property tid is empty!");
            }

            ecr.setPassword(this.password);
            ecr.setTransactionId(transId);
            ecr.setCurrency(currency);
            ecr.setAmount(amount);
            ecr.setReceiptNumber(reference);
            ecr.setSrcid(String.valueOf(clientId));
            ecr.setLanguage(language);
            response = sendToTecs(ecr);
            ((TecsResponse) response).setTransactionType(TransactionType.REFUND);
            response.setLanguage(language);
            if (response.isOk()) {
                log.info("Refund of " + amount + " successfully completed with TransactionID " + response.getTransactionId() + ".");
            } else {
                log.info("Refund with TransactionID " + response.getTransactionId() + " not successful.");
            }
        } catch (ECRCommunicationException ce) {
            throw ce;
        } catch (Exception e) {
            throw new ECRException(e);
        }
        transactionId = response.getTransactionId();
        log.debug("Leaving refund with OK " + response.isOk());
        return response;
    }

    /**
     * Sendet aufbereitete Daten in der von Tecs vorgesehenen ASCII-Form an das evronix-TECS-Inteface und erstellt ein Antwortobjekt
     * 
     * @param ecr
     *            aufbereitete Daten für einen Kassenvorgang in der von TECS vorgesehenen Form
     * @return die Antwort des TECS-Systems als Response-Objekt, oder null wenn der Socket nicht verbunden ist
     * @throws Exception
     *             bei Verbindungs- oder Kommunikationsfehlern
     */
    private Response sendToTecs(TecsECR ecr) throws Exception {
        log.debug("Generate TECS-ECR Message");
        // The request text is generated once up front; the same TecsECR object is later used to
        // parse every reply.
        String msg = ecr.generate();
        TecsResponse retval = null;
        // client stays null if socket creation throws, a case the finally block has to tolerate.
        Socket client = null;
        log.debug("Sending Message to host");

        try {
            // sslflag picks between TLS and plain TCP; a proxy is only considered on the TLS path.
            if (sslflag) {
                log.debug("Open SSL connection to " + host + ":" + port);
                SSLSocketFactory sslsocketfactory = getSSLSocketFactory();
                // Tunnelling is used only when both the https.proxyHost and https.proxyPort system
                // properties are set. A non-numeric port makes Integer.parseInt throw
                // NumberFormatException, which none of the socket catches below handle, so callers
                // report it as ECRException.
                String proxyHost = System.getProperty("https.proxyHost");
                String proxyPort = System.getProperty("https.proxyPort");
                if (proxyHost != null && proxyPort != null) {
                    log.debug("Using Proxy: " + proxyHost + ":" + proxyPort);
                    Socket proxySocket = new Socket(proxyHost, Integer.parseInt(proxyPort));
                    // The CONNECT exchange must finish on the raw proxy socket before the TLS
                    // layer is created, because the TLS handshake has to travel inside the
                    // established tunnel.
                    doTunnelHandshake(proxySocket, host, port);
                    // autoClose true makes closing the TLS socket also close the underlying proxy
                    // socket, so the finally block only needs to close client.
                    client = (SSLSocket) sslsocketfactory.createSocket(proxySocket, host, port, true);
                } else
                    client = (SSLSocket) sslsocketfactory.createSocket(host, port);
            } else {
                log.debug("Open Connection to " + host + ":" + port);
                client = new Socket(host, port);
            }
            // If the socket reports not connected, nothing is sent and retval stays null.
            if (client.isConnected()) {
                log.debug("Host connected.");
                // The timeout governs every blocking read below; expiry raises
                // SocketTimeoutException, which is reported as a communication error.
                client.setSoTimeout(this.timeout);
                log.debug("[SEND >>] " + msg);
                DataInputStream in = new DataInputStream(client.getInputStream());
                OutputStream out = client.getOutputStream();
                // The request is encoded with the platform default charset, while replies are
                // decoded as UTF-8.
                out.write(msg.getBytes());
                out.flush();
                // Each reply is read whole: its four-digit length header, then as many bytes as the
                // header counts, however the host splits them into packets. A host that closes
                // before a whole reply has come raises EOFException, a communication error.
                byte[] content = new byte[4];
                in.readFully(content);
                content = Arrays.copyOf(content, Integer.parseInt(new String(content, "UTF-8")));
                in.readFully(content, 4, content.length - 4);
                String rsp = new String(content, "UTF-8");
                log.debug("[RECV <<] " + rsp.replace("\0", ""));
                log.debug("Parsing Response and convert to TecsResponse");
                // getResponse parses this reply, and its message type decides whether more replies
                // are expected.
                retval = (TecsResponse) ecr.getResponse(rsp);
                // keep reading until a final response type arrives
                while (!rsp.trim().isEmpty()
                        && (!retval.getMessageType().equals(TecsMessageType.TRANSACTION_RESPONSE.getCode()) && !retval.getMessageType().equals(TecsMessageType.TERMINAL_STATUS.getCode()) && !retval
                                .getMessageType().equals(TecsMessageType.CONNECTION_STATUS.getCode()))) {
                    // Each further reply replaces the previous parse, so retval holds the last
                    // message and intermediate ones are only logged. Example: a non-final message
                    // followed by a TRANSACTION_RESPONSE reply ends the loop with the transaction
                    // response as the result.
                    content = new byte[4];
                    in.readFully(content);
                    content = Arrays.copyOf(content, Integer.parseInt(new String(content, "UTF-8")));
                    in.readFully(content, 4, content.length - 4);
                    rsp = new String(content, "UTF-8");
                    log.debug("[RECV <<] " + rsp.replace("\0", ""));
                    log.debug("Parsing Response and convert to TecsResponse");
                    retval = (TecsResponse) ecr.getResponse(rsp);
                }
                // Only the streams are closed here; the socket itself is closed in the finally
                // block, which runs on every path.
                out.close();
                in.close();
            }
        } catch (ConnectException e) {
            log.debug("Can't connect to host.");
            // ConnectException is a SocketException, so this catch must stay above the
            // SocketException one. It is rethrown unwrapped, so the operation methods turn it into
            // ECRException rather than ECRCommunicationException.
            throw e;
        } catch (SocketTimeoutException e) {
            log.warn("Timeout is set to " + this.timeout + ". Probably too low! Need cleanup of transactions.");
            // SocketTimeoutException is an IOException subtype and must precede the IOException
            // catch; as ECRCommunicationException it passes through the operation methods
            // unwrapped.
            throw new ECRCommunicationException(e);
        } catch (SocketException e) {
            log.warn("Socket Exception. Need transaction cleanup. " + e.getMessage());
            e.printStackTrace();
            throw new ECRCommunicationException(e);
        } catch (IOException e) {
            // Any remaining I/O failure, such as a read or write error or a failed proxy tunnel,
            // is reported the same way.
            log.warn("Connection lost. Need cleanup of transactions.");
            e.printStackTrace();
            throw new ECRCommunicationException(e);
        } finally {
            try {
                log.debug("Closing client socket.");
                // If socket creation failed, client is null and close throws NullPointerException;
                // the Throwable catch absorbs it so the original exception still propagates.
                client.close();
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        // Returns null only when the socket was not connected; every failure path throws instead.
        return retval;
    }

    /**
     * Sends the CONNECT handshake to establish a proxy connection to a target URL
     * 
     * @param s
     *            Establish socket to Proxy Server
     * @param host
     *            host to tunnel through
     * @param port
     *            port to tunnel through
     */
    private void doTunnelHandshake(Socket s, String host, int port) throws IOException {
        OutputStream out = s.getOutputStream();
        // The request line is built from this.host and this.port, while the host and port
        // parameters appear only in the error message below.
        String msg = "CONNECT " + this.host + ":" + this.port + " HTTP/1.0\n" + "User-Agent: " + HttpURLConnection.userAgent + "\r\n\r\n";
        byte b[];
        try {
            // ASCII7 is tried first; if the JVM does not know that charset name, the default
            // charset is used instead.
            b = msg.getBytes("ASCII7");
        } catch (UnsupportedEncodingException ignored) {
            b = msg.getBytes();
        }
        out.write(b);
        out.flush();
        // At most 200 bytes of the status line are kept; a longer line is truncated, which still
        // leaves the status code at its start.
        byte rsp[] = new byte[200];
        InputStream in = s.getInputStream();
        int newlinesSeen = 0;
        int responseLength = 0;
        boolean headerDone = false;
        // read until an empty line, keeping only the first line of the proxy reply
        while (newlinesSeen < 2) {
            // newlinesSeen counts consecutive line feeds, skips carriage returns and resets on any
            // other byte, so two in a row mark the blank line that ends the header. Example: for
            // "HTTP/1.1 200 OK\r\n\r\n" the first \n counts one, \r is skipped, the second \n
            // counts two, and the loop ends with the status line stored.
            int c = in.read();
            if (c < 0) {
                // A proxy that closes before the blank line makes the tunnel fail with
                // IOException, which sendToTecs reports as ECRCommunicationException.
                throw new IOException("Unexpected EOF from proxy");
            }
            if (c == '\n') {
                newlinesSeen++;
                // After the first line feed nothing more is stored, so the header lines after the
                // status line are read and discarded.
                headerDone = true;
                continue;
            }
            if (c != '\r') {
                if (!headerDone && responseLength < rsp.length) {
                    rsp[responseLength++] = (byte) c;
                }
                newlinesSeen = 0;
            }
        }
        String response;
        try {
            response = new String(rsp, 0, responseLength, "ASCII7");
        } catch (UnsupportedEncodingException ignored) {
            response = new String(rsp, 0, responseLength);
        }
        // Only a 200 status from HTTP/1.0 or HTTP/1.1 is accepted; any other reply, such as 407,
        // aborts before TLS is layered on the socket.
        if (!response.startsWith("HTTP/1.0 200") && !response.startsWith("HTTP/1.1 200")) {
            throw new IOException("Unable to tunnel through " + host + ":" + port + ".  Proxy returns \"" + response + "\"");
        }
    }

    /**
     * Sends a PURCHASE message marked with the PRE_AUTHORIZATION origin; unlike purchase it passes
     * the amount with its sign and sends no tip.
     */
    @Override
    public Response preauth(String transId, String currency, double amount, String reference, int clientId) throws ECRCommunicationException, ECRException {
        log.debug("Entering preauth (txId: {" + transId + "}, currency: {" + currency + "}, amount: {" + amount + "}, reference: {" + reference + "}, Client: {" + clientId + "})");
        if (!StringHelper.checkReference(reference)) {
            log.error("reference: " + reference + " A maximum of 20 alphanumeric characters with the following special characters are allowed for the reference! -_+*#.()/%!\"$%\\/=?:,;{[]}~<>|");
            throw new ECRException("A maximum of 20 alphanumeric characters with the following special characters are allowed for the reference! -_+*#.()/%!\"$%\\\\/=?:,;{[]}~<>|");
        }
        Response response = new Response();
        try {
            TecsECR ecr = new TecsECR();
            ecr.setTransactionId(transId);
            ecr.setMsgType(TecsMessageType.PURCHASE);
            try {
                ecr.setTerminal(Long.valueOf(this.tid));
            } catch (Exception n) {
                log.error("Mandatory property tid is empty!");
                throw new Exception("Mandatory property tid is empty!");
            }

            ecr.setPassword(this.password);
            ecr.setReceiptNumber(reference);
            ecr.setPaymentReason("");
            ecr.setCurrency(currency);
            ecr.setTxOriginIdentifier(TecsTxOriginIdentifier.PRE_AUTHORIZATION);
            ecr.setAmount(amount);
            ecr.setSrcid(String.valueOf(clientId));

            ecr.setLanguage(language);
            response = sendToTecs(ecr);
            ((TecsResponse) response).setTransactionType(TransactionType.PREAUTH);
            response.setLanguage(language);
            if (response.isOk()) {
                log.info("PreAuthorization of " + amount + " successfully completed with TransactionID " + response.getTransactionId() + ".");
            } else {
                log.info("PreAuthorization with TransactionID " + response.getTransactionId() + " not successful.");
            }
        } catch (ECRCommunicationException ce) {
            throw ce;
        } catch (Exception e) {
            log.error("PreAuthorization failed: " + e.getMessage());
            throw new ECRException(e);
        }
        transactionId = response.getTransactionId();
        log.debug("Leaving PreAuthorization with OK " + response.isOk());
        return response;
    }

    /**
     * Runs a normal cancel, then relabels the response as PREAUTH_CANCEL; by then cancel has
     * already logged under its own name and updated transactionId.
     */
    @Override
    public Response preauthCancel(String currency, double amount, String transId, String refTraceId, int clientId) throws ECRException, ECRCommunicationException {
        Response response = cancel(currency, amount, transId, refTraceId, clientId);
        ((TecsResponse) response).setTransactionType(TransactionType.PREAUTH_CANCEL);
        response.setLanguage(language);
        return response;
    }

    /**
     * Queries the terminal state; TERMINAL_STATUS is itself a final reply type, so a matching
     * first reply ends the read loop. Like the other service methods below, it leaves the
     * inherited transactionId unchanged.
     */
    @Override
    public Response status() throws ECRException, ECRCommunicationException {
        log.debug("Entering status()");
        Response response = new Response();
        try {
            TecsECR ecr = new TecsECR();
            ecr.setMsgType(TecsMessageType.TERMINAL_STATUS);
            try {
                ecr.setTerminal(Long.valueOf(this.tid));
            } catch (Exception n) {
                log.error("Mandatory property tid is empty!");
                throw new Exception("Mandatory property tid is empty!");
            }

            ecr.setPassword(this.password);
            ecr.setCurrency(currency);
            ecr.setLanguage(language);
            response = sendToTecs(ecr);
            ((TecsResponse) response).setTransactionType(TransactionType.STATUS);
            response.setLanguage(language);
            if (response.isOk()) {
                log.info("Status successfully completed with TransactionID " + response.getTransactionId() + ".");
            } else {
                log.info("Status not successful.");
            }
        } catch (ECRCommunicationException ce) {
            throw ce;
        } catch (Exception e) {
            throw new ECRException(e);
        }
        log.debug("Leaving status with OK " + response.isOk());
        return response;
    }

    /**
     * Builds the same minimal message as status (terminal, password, currency and language) but
     * with the SYSTEM_MENU type.
     */
    @Override
    public Response openSystemMenu() throws ECRException, ECRCommunicationException {
        log.debug("Entering openSystemMenu()");
        Response response = new Response();
        try {
            TecsECR ecr = new TecsECR();
            ecr.setMsgType(TecsMessageType.SYSTEM_MENU);
            try {
                ecr.setTerminal(Long.valueOf(this.tid));
            } catch (Exception n) {
                log.error("Mandatory property tid is empty!");
                throw new Exception("Mandatory property tid is empty!");
            }

            ecr.setPassword(this.password);
            ecr.setCurrency(currency);
            ecr.setLanguage(language);
            response = sendToTecs(ecr);
            ((TecsResponse) response).setTransactionType(TransactionType.OPEN_SYSTEM_MENU);
            response.setLanguage(language);
            if (response.isOk()) {
                log.info("OpenSystemMenu successfully completed with TransactionID " + response.getTransactionId() + ".");
            } else {
                log.info("OpenSystemMenu not successful.");
            }
        } catch (ECRCommunicationException ce) {
            throw ce;
        } catch (Exception e) {
            throw new ECRException(e);
        }
        log.debug("Leaving OpenSystemMenu with OK " + response.isOk());
        return response;
    }

    /**
     * clientId is only logged; unlike the transaction methods, no source id is put on the
     * close-batch message.
     */
    @Override
    public Response closeBatch(int clientId) throws ECRException, ECRCommunicationException {
        log.debug("Entering closeBatch() witch client id " + clientId);
        Response response = new Response();
        try {
            TecsECR ecr = new TecsECR();
            ecr.setMsgType(TecsMessageType.CLOSE_BATCH);
            try {
                ecr.setTerminal(Long.valueOf(this.tid));
            } catch (Exception n) {
                log.error("Mandatory property tid is empty!");
                throw new Exception("Mandatory property tid is empty!");
            }

            ecr.setPassword(this.password);
            ecr.setCurrency(currency);
            ecr.setLanguage(language);
            response = sendToTecs(ecr);
            ((TecsResponse) response).setTransactionType(TransactionType.CLOSE_BATCH);
            response.setLanguage(language);
            if (response.isOk()) {
                log.info("Close batch successfully completed with TransactionID " + response.getTransactionId() + ".");
            } else {
                log.info("Close batch not successful.");
            }
        } catch (ECRCommunicationException ce) {
            throw ce;
        } catch (Exception e) {
            throw new ECRException(e);
        }
        log.debug("Leaving Close batch with OK " + response.isOk());
        return response;
    }

    /**
     * Sends a DIAGNOSIS message with no amount or transaction id; the result is whichever final
     * message the host returns.
     */
    @Override
    public Response diagnosis() throws ECRException, ECRCommunicationException {
        log.debug("Entering diagnosis()");
        Response response = new Response();
        try {
            TecsECR ecr = new TecsECR();
            ecr.setMsgType(TecsMessageType.DIAGNOSIS);
            try {
                ecr.setTerminal(Long.valueOf(this.tid));
            } catch (Exception n) {
                log.error("Mandatory property tid is empty!");
                throw new Exception("Mandatory property tid is empty!");
            }

            ecr.setPassword(this.password);
            ecr.setCurrency(currency);
            ecr.setLanguage(language);
            response = sendToTecs(ecr);
            ((TecsResponse) response).setTransactionType(TransactionType.DIAGNOSIS);
            response.setLanguage(language);
            if (response.isOk()) {
                log.info("diagnosis successfully completed with TransactionID " + response.getTransactionId() + ".");
            } else {
                log.info("diagnosis not successful.");
            }
        } catch (ECRCommunicationException ce) {
            throw ce;
        } catch (Exception e) {
            throw new ECRException(e);
        }
        log.debug("Leaving diagnosis batch with OK " + response.isOk());
        return response;
    }

    /**
     * Uses the KILL_APPLICATION message type, and the response is labelled RESTART_APPLICATION.
     */
    @Override
    public Response restartPaymentApplication() throws ECRException, ECRCommunicationException {
        log.debug("Entering restart payment application");
        Response response = new Response();
        try {
            TecsECR ecr = new TecsECR();
            ecr.setMsgType(TecsMessageType.KILL_APPLICATION);
            try {
                ecr.setTerminal(Long.valueOf(this.tid));
            } catch (Exception n) {
                log.error("Mandatory property tid is empty!");
                throw new Exception("Mandatory property tid is empty!");
            }

            ecr.setPassword(this.password);
            ecr.setCurrency(currency);
            ecr.setLanguage(language);
            response = sendToTecs(ecr);
            ((TecsResponse) response).setTransactionType(TransactionType.RESTART_APPLICATION);
            response.setLanguage(language);
            if (response.isOk()) {
                log.info("restart payment application successfully completed with TransactionID " + response.getTransactionId() + ".");
            } else {
                log.info("restart payment application not successful.");
            }
        } catch (ECRCommunicationException ce) {
            throw ce;
        } catch (Exception e) {
            throw new ECRException(e);
        }
        log.debug("Leaving restart payment application batch with OK " + response.isOk());
        return response;
    }

    /**
     * CONNECTION_STATUS is itself one of the final reply types, so a single matching reply ends
     * the read loop in sendToTecs.
     */
    @Override
    public Response connectionStatus() throws ECRException, ECRCommunicationException {
        log.debug("Entering connectionStatus()");
        Response response = new Response();
        try {
            TecsECR ecr = new TecsECR();
            ecr.setMsgType(TecsMessageType.CONNECTION_STATUS);
            try {
                ecr.setTerminal(Long.valueOf(this.tid));
            } catch (Exception n) {
                log.error("Mandatory property tid is empty!");
                throw new Exception("Mandatory property tid is empty!");
            }

            ecr.setPassword(this.password);
            ecr.setCurrency(currency);
            ecr.setLanguage(language);
            response = sendToTecs(ecr);
            ((TecsResponse) response).setTransactionType(TransactionType.CONNECTION_STATUS);
            response.setLanguage(language);
            if (response.isOk()) {
                log.info("connectionStatus successfully completed with TransactionID " + response.getTransactionId() + ".");
            } else {
                log.info("connectionStatus not successful.");
            }
        } catch (ECRCommunicationException ce) {
            throw ce;
        } catch (Exception e) {
            throw new ECRException(e);
        }
        log.debug("Leaving connectionStatus batch with OK " + response.isOk());
        return response;
    }

    /**
     * Validate TID.
     *
     * @param tid the tid to check
     */
    private void checkTid(String tid) {
        long longValue = 0;
        try {
            // Parsing first means a non-numeric or null tid fails here with the numeric message
            // before any range check.
            longValue = Long.parseLong(tid);
        } catch (Exception e) {
            log.error("TID must be a number!");
            throw new IllegalArgumentException("TID must be a number!");
        }

        // Accepted are the literal compared first, which skips the range test, and values in
        // 3510000..3699999 or 88090000..99099999. Example: 3600001 lies in the first range and
        // passes, 12345678 lies in neither and throws. Because the value is parsed, "03600001"
        // also passes via the first range.
        if (!"00000000".equals(tid) && ((longValue < 3510000) || (longValue > 3699999)) && ((longValue < 88090000) || (longValue > 99099999))) {
            log.error(EXCEPTION_MESSAGE_TID_WRONG);
            throw new IllegalArgumentException(EXCEPTION_MESSAGE_TID_WRONG);
        }
    }

    /**
     * Validate password.
     *
     * @param password the password to check
     */
    private void checkPassword(String password) {
        // A null password is rejected, an empty one passes, and any other length must be exactly
        // 8. Example: "abc" has length 3 and throws, while "" has length 0 and is accepted.
        if ((password == null) || ((password.length() > 0) && (password.length() != 8))) {
            log.error("Password must not be 'null' and exactly 8 characters long!");
            throw new IllegalArgumentException(EXCEPTION_MESSAGE_PASSWORD_WRONG);
        }
    }

}
