/*
 * Serves a point-of-sale XML protocol over a gateway connection, with messages framed by a single
 * zero byte. Each message is parsed into a DOM, dispatched on its root element name, and answered
 * with an XML string. Debit, Authorisation, Completion, Void and Credit all funnel into
 * processPayment, which picks a terminal client, runs the matching operation and writes the result
 * with card details and receipts; TopUp and Cancel get a fixed "Not Supported" error. The
 * constructor loads the alive interval and the data interface once. Every parsed message restarts
 * a one-shot timer, so the timer fires only after a full interval with no traffic.
 */
package at.evronix.pos.ecr.protel;

import at.evronix.pos.ecr.ECRBase;
import at.evronix.pos.ecr.ECRCommunicationException;
import at.evronix.pos.ecr.ECRException;
import at.evronix.pos.ecr.ReceiptHeader;
import at.evronix.pos.ecr.Response;
import at.evronix.pos.ecr.TransactionType;
import at.evronix.pos.ecr.data.InterfaceTerminal;
import at.evronix.pos.ecr.data.TerminalProperties;
import at.evronix.pos.ecr.tecs.TecsClient;
import at.evronix.pos.gateway.GatewayProtocolBase;
import at.evronix.pos.logger.ILogger;
import at.evronix.pos.logger.LogManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.Scanner;
import java.util.Timer;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Holds per-connection state: the XML parser factory, the loaded configuration, the data interface
 * and the last terminal client used by processPayment.
 */
public class PMS extends GatewayProtocolBase
{
	Timer aliveTimer;
	/**
	 * A single zero byte marks the end of each message and is handed to the gateway base through
	 * getDelimiter.
	 */
	byte[] packageDelimiter = new byte[] { 0x00 };
	/**
	 * Interval in milliseconds; the default of 60000 applies when the configuration cannot be
	 * read or has no evronix.gateway.pms.alive.
	 */
	int alive = 60000;
	DocumentBuilderFactory factory;
	Date lastAlive;
	Properties configFile;
	InterfaceTerminal dataInterface;
	ILogger log = LogManager.getLogger();
	ECRBase ecr;

	/**
	 * Configures the parser factory before loading the configuration, so parsing settings hold
	 * even if the configuration fails. The alive timer is started last, using whatever interval
	 * was loaded or the default.
	 */
	public PMS()
	{
		factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(false);

		factory.setIgnoringElementContentWhitespace(true);
		// Incoming messages must not resolve DOCTYPEs or external entities
		try
		{
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}
		catch (ParserConfigurationException e0)
		{
			log.warn(e0);
		}
		factory.setExpandEntityReferences(false);
		try
		{
			configFile = new Properties();
			FileInputStream fis = new FileInputStream(new File("evronix.gateway.properties"));
			configFile.load(fis);
			fis.close();
			// The value is taken as milliseconds: setAliveTimer divides it by 1000 for logging and
			// passes it straight to Timer.schedule.
			alive = Integer.valueOf(configFile.getProperty("evronix.gateway.pms.alive", String.valueOf(alive)));
			String clazz = configFile.getProperty("evronix.gateway.data.class");
			// Without a configured class the properties-backed TerminalProperties is used;
			// otherwise the named class must implement InterfaceTerminal and have a public
			// constructor taking the configuration file name.
			if ( clazz == null ) {
				dataInterface = new TerminalProperties("evronix.gateway.properties");
			} else {
				dataInterface = (InterfaceTerminal) Class.forName(clazz).getConstructor(String.class).newInstance("evronix.gateway.properties");
			}
		}
		catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
		}
		catch (IOException e2)
		{
			log.error("Invalid configuration file.", e2);
		}
		catch (IllegalAccessException | InstantiationException e3)
		{
			log.error("Invalid Class file.", e3);
		}
		catch (ClassNotFoundException e4)
		{
			log.error("Invalid Class file.", e4);
		}
		catch (NoSuchMethodException | InvocationTargetException e5)
		{
			log.error("Invalid Class file.", e5);
		}
		setAliveTimer();
	}

	@Override
	public byte[] getDelimiter()
	{
		return packageDelimiter;
	}

	/**
	 * Restarts the idle countdown: one AliveTask is scheduled once, after alive milliseconds, and
	 * each call replaces the previous pending task.
	 */
	private void setAliveTimer()
	{
		lastAlive = new Date();
		log.debug("Starting Alive Timer " + (alive / 1000) + "sec");
		if (aliveTimer != null)
		{
			// Cancelling ends the old Timer thread, so at most one AliveTask is ever pending.
			aliveTimer.cancel();
		}
		aliveTimer = new Timer();
		aliveTimer.schedule(new AliveTask(this, alive), alive);
	}

	/**
	 * Maps a brand name to the protocol card type by reading the brands file on every call. Each
	 * line is "regex;value", and the first line whose pattern is found anywhere in cardType wins.
	 * A missing file or no matching line yields an empty string.
	 */
	public String getPMSCardType(String cardType)
	{
		try (final Scanner scanner = new Scanner(new FileReader("evronix.brands.properties")))
		{
			while (scanner.hasNextLine())
			{
				final String[] parts = scanner.nextLine().split(";");
				Pattern pattern = Pattern.compile(parts[0]);
				java.util.regex.Matcher matcher = pattern.matcher(cardType);
				if (matcher.find())
					return parts[1];
			}
		}
		catch (FileNotFoundException e)
		{
			log.warn(e);
			return "";
		}
		log.warn("Can't find ZVT mapping for brand {" + cardType + "} in evronix.brands.properties");
		return "";
	}

	private String processAuthorisation(Document msg)
	{
		return processPayment(msg);
	}

	/**
	 * Top-ups are refused with fault code 1, echoing the request's identifying attributes.
	 */
	private String processTopUp(Document msg)
	{
		return generateError(msg.getDocumentElement().getNodeName(), "1", "Not Supported", msg.getDocumentElement().getAttribute("TerminalID"), msg.getDocumentElement().getAttribute("Sequence"),
			msg.getDocumentElement().getAttribute("ChainSequence"));
	}

	private String processCancel(Document msg)
	{
		return generateError(msg.getDocumentElement().getNodeName(), "1", "Not Supported", msg.getDocumentElement().getAttribute("TerminalID"), msg.getDocumentElement().getAttribute("Sequence"),
			msg.getDocumentElement().getAttribute("ChainSequence"));
	}

	/**
	 * getAttribute returns an empty string for an absent attribute, so an omitted TerminalID
	 * selects the shared default client. Any other ID builds a new client with the password from
	 * the data interface. A failed password lookup returns an "Invalid Configuration" error before
	 * anything is sent to the terminal.
	 */
	private String processPayment(Document msg)
	{
		String terminal = msg.getDocumentElement().getAttribute("TerminalID");
		String password;

		if ( terminal.equals("") ) {
			ecr = ECRBase.getTecsClient();
		} else {
			try {
				password = dataInterface.getPassword(terminal);
				log.debug("Using configured password for terminal " + terminal);
			} catch (Exception e) {
				return generateError(msg.getDocumentElement().getNodeName(), "1", "Invalid Configuration", terminal, msg.getDocumentElement().getAttribute("Sequence"),
						msg.getDocumentElement().getAttribute("ChainSequence"));
			}
			ecr = new TecsClient(terminal, password);
		}
		
		String nodeName;
		Response result = null;
		StringWriter sw = new StringWriter();
		String ret = "";
		String amount = msg.getDocumentElement().getAttribute("Amount");
		String sequence = msg.getDocumentElement().getAttribute("Sequence");
		String chainsequence = msg.getDocumentElement().getAttribute("ChainSequence");

		// Only one of the name checks below can match. Completion and Void refer back to an
		// earlier transaction through ChainSequence alone. An empty or non-numeric Amount throws
		// NumberFormatException before anything is written, so the method then returns an empty
		// string. A failed terminal call is answered as an unknown TerminalID is, with FaultCode 1
		// and the failure's message as FaultText.
		try
		{
			nodeName = msg.getDocumentElement().getNodeName();
			if (nodeName.equals("Debit"))
			{
				result = ecr.purchase(chainsequence, ecr.getCurrency(), Double.parseDouble(amount), sequence, 1);
			}
			if (nodeName.equals("Authorisation"))
			{
				result = ecr.preauth(chainsequence, ecr.getCurrency(), Double.parseDouble(amount), sequence, 1);
			}

			if (nodeName.equals("Completion"))
			{
				result = ecr.capture(Double.parseDouble(amount), chainsequence);
			}
			if (nodeName.equals("Void"))
			{
				result = ecr.cancel(Double.parseDouble(amount), chainsequence);
			}
			if (nodeName.equals("Credit"))
			{
				result = ecr.refund(chainsequence, ecr.getCurrency(), Double.parseDouble(amount), sequence);
			}

			// headers stays null when the lookup fails and is still passed to the receipt
			// generator.
			String[] headers = null;
			try {
				headers = dataInterface.getHeaders(terminal);
				for (int i=0; i < headers.length; i++) {
					log.debug("Header: "+ headers[i]);
				}
			} catch (Exception e) {
				log.warn("Can't retrieve merchant headers from " + dataInterface.getClass().getName());
			}

			XMLStreamWriter out = XMLOutputFactory.newInstance().createXMLStreamWriter(sw);

			// A declined or failed operation is answered with an Error element that carries the
			// terminal's response code and text.
			if (!result.isOk())
			{
				out.writeStartElement("Error");
				if ( !terminal.equals("")) {
					out.writeAttribute("TerminalID", result.getTerminal());
				}
				out.writeAttribute("ChainSequence", chainsequence);
				out.writeAttribute("Sequence", sequence);
				out.writeAttribute("FaultCode", result.getResponseCode());
				out.writeAttribute("FaultText", result.getResponseText());
				out.writeEndElement();
				log.info("[" + nodeName + "] not successful. Sending error [" + result.getResponseCode() + "] " + result.getResponseText());
			}
			else
			{
				// A successful reply reuses the request's root name, so a Debit is answered with a
				// Debit element.
				out.writeStartElement(msg.getDocumentElement().getNodeName());
				out.writeAttribute("Sequence", sequence);
				out.writeAttribute("TerminalID", result.getTerminal());
				out.writeAttribute("ChainSequence", chainsequence);
				out.writeAttribute("CardEncrypted", "NoCardData");
				out.writeAttribute("CardMasked", result.getCardNumber());
				try
				{
					// Expiry "MM/YY" becomes the last day of that month
					java.sql.Date date = java.sql.Date.valueOf(String.format("20%1$2s-%2$2s-01", result.getExpiry().substring(3, 5), result.getExpiry().substring(0, 2)));
					// Adding one month and then subtracting one day lands on the month's last day,
					// whatever its length, including leap years. A malformed expiry falls into the
					// catch and is sent as an empty attribute.
					Calendar c = Calendar.getInstance();
					c.setTime(date);
					c.add(Calendar.MONTH, 1);
					c.add(Calendar.DATE, -1);
					out.writeAttribute("Expiry", new SimpleDateFormat("yyyyMMdd").format(c.getTime()));
				}
				catch (Exception e)
				{
					out.writeAttribute("Expiry", "");
				}

				// An unmapped brand gives an empty CardType attribute, not an error.
				out.writeAttribute("CardType", getPMSCardType(result.getBrand()));
				TransactionType type = null;
				if (nodeName.equals("Debit"))
					type = TransactionType.PURCHASE;
				if (nodeName.equals("Void"))
					type = TransactionType.CANCEL;
				if (nodeName.equals("Credit"))
					type = TransactionType.REFUND;
				if (nodeName.equals("Authorisation"))
					type = TransactionType.PREAUTH;
				if (nodeName.equals("Completion"))
					type = TransactionType.CAPTURE;

				if ( nodeName.equals("Debit") || nodeName.equals("Void") || nodeName.equals("Credit") || nodeName.equals("Authorisation") || nodeName.equals("Completion")) {
					log.debug("Generate receipt for merchant");
					out.writeStartElement("HotelReceipt");
					// Newlines become "&#13;", but writeCharacters escapes the ampersand, so the
					// text is written as "&amp;#13;" and repaired after the writer closes.
					out.writeCharacters(result.GenerateReceipt(ReceiptHeader.SALES, headers).replace("\n", "&#13;"));
					out.writeEndElement();
					log.debug("Generate receipt for guest");
					out.writeStartElement("GuestReceipt");
					out.writeCharacters(result.GenerateReceipt(ReceiptHeader.CUSTOMER, headers).replace("\n", "&#13;"));
					out.writeEndElement();
				}
				out.writeEndElement();
				log.info("[" + nodeName + "] successful completed.");
			}
			out.flush();
			out.close();
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		catch (ECRException e1)
		{
			e1.printStackTrace();
			return generateError(msg.getDocumentElement().getNodeName(), "1", e1.getMessage(), terminal, sequence, chainsequence);
		}
		catch (ECRCommunicationException e2)
		{
			e2.printStackTrace();
			return generateError(msg.getDocumentElement().getNodeName(), "1", e2.getMessage(), terminal, sequence, chainsequence);
		}
		catch (XMLStreamException e3)
		{
			e3.printStackTrace();
		}

		// Undo the escaping of the "&#13;" line breaks in the receipts
		ret = sw.toString().replace("&amp;#13;", "&#13;");

		return ret;
	}

	private String processVoid(Document msg)
	{
		return processPayment(msg);
	}

	private String processCredit(Document msg)
	{
		return processPayment(msg);
	}

	private String processDebit(Document msg)
	{
		return processPayment(msg);
	}

	private String processCompletion(Document msg)
	{
		return processPayment(msg);
	}

	/**
	 * Builds a self-closing element named after the request type. msgType comes from a parsed
	 * element name and is already a valid XML name, so only the attribute values are escaped.
	 */
	private String generateError(String msgType, String faultCode, String faultText, String terminal, String sequence, String chainsequence)
	{
		return String.format("<%1$s FaultCode=\"%2$s\" FaultText=\"%3$s\" TerminalID=\"%4$s\" Sequence=\"%5$s\" ChainSequence=\"%6$s\" />", msgType, escapeAttribute(faultCode),
			escapeAttribute(faultText), escapeAttribute(terminal), escapeAttribute(sequence), escapeAttribute(chainsequence));
	}

	/**
	 * The ampersand is replaced first so that the entities added afterwards are not escaped again.
	 * A null value passes through, and String.format then prints it as "null".
	 */
	private static String escapeAttribute(String value)
	{
		if (value == null)
		{
			return null;
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * processInput has already restarted the timer for this message; the reply is an empty Alive
	 * element.
	 */
	private String processAlive(Document msg)
	{
		setAliveTimer();
		return "<Alive />";
	}

	private String processGreeting(Document msg) throws ParserConfigurationException, XMLStreamException
	{
		// getImplementationVersion reads the manifest and returns null when no version is recorded
		// there. Both version attributes then become empty.
		String version = this.getClass().getPackage().getImplementationVersion();
		if (version == null)
		{
			version = "";
		}
		StringWriter sw = new StringWriter();
		XMLStreamWriter out = XMLOutputFactory.newInstance().createXMLStreamWriter(sw);

		out.writeStartElement(msg.getDocumentElement().getNodeName());
		out.writeAttribute("Name", "HPG ECR-API");
		out.writeAttribute("VersionPrimary", version);
		out.writeAttribute("VersionSecondary", version);
		out.writeAttribute("Timeout", configFile.getProperty("evronix.gateway.timeout"));
		out.writeEndElement();

		out.flush();
		out.close();
		return sw.toString();
	}

	/**
	 * A malformed message, or an unknown root name, is logged where relevant and answered with an
	 * empty string. The alive timer is restarted only after a successful parse.
	 */
	@Override
	public String processInput(String msg)
	{
		log.debug("[REQ >>] " + msg);
		String ret = "";
		try
		{
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(msg));

			// A new builder is created per message; the factory is shared, and DocumentBuilder
			// instances are not guaranteed to be thread-safe.
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document msgDoc = builder.parse(is);
			log.info("Processing PMS Message [" + msgDoc.getDocumentElement().getNodeName() + "]");
			setAliveTimer();
			if (msgDoc.getDocumentElement().getNodeName().equals("Greeting"))
			{
				ret = processGreeting(msgDoc);
			}
			if (msgDoc.getDocumentElement().getNodeName().equals("Alive"))
			{
				ret = processAlive(msgDoc);
			}
			if (msgDoc.getDocumentElement().getNodeName().equals("Debit"))
			{
				ret = processDebit(msgDoc);
			}
			if (msgDoc.getDocumentElement().getNodeName().equals("Completion"))
			{
				ret = processCompletion(msgDoc);
			}
			if (msgDoc.getDocumentElement().getNodeName().equals("Authorisation"))
			{
				ret = processAuthorisation(msgDoc);
			}
			if (msgDoc.getDocumentElement().getNodeName().equals("TopUp"))
			{
				ret = processTopUp(msgDoc);
			}
			if (msgDoc.getDocumentElement().getNodeName().equals("Void"))
			{
				ret = processVoid(msgDoc);
			}
			if (msgDoc.getDocumentElement().getNodeName().equals("Credit"))
			{
				ret = processCredit(msgDoc);
			}
			if (msgDoc.getDocumentElement().getNodeName().equals("Cancel"))
			{
				ret = processCancel(msgDoc);
			}
		}
		catch (ParserConfigurationException e)
		{
			log.error("ParserConfigurationException: " + e.getMessage());
		}
		catch (SAXException e)
		{
			log.error("SAXException: " + e.getMessage());
		}
		catch (IOException e)
		{
			log.error("IOException: " + e.getMessage());
		}
		catch (XMLStreamException e)
		{
			log.error("XMLStreamException: " + e.getMessage());
		}
		log.debug("[RES <<] " + ret);
		return ret;
	}
}
