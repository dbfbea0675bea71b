/*
 * Simulates a card payment terminal behind the gateway protocol. processInput parses each request
 * into a TecsSimulatorTransaction, checks its TID and password against configuration held in
 * static fields, and then handles it by message type: terminal status, sale or credit note,
 * cancellation or capture, batch close, kill, or diagnosis. Every handled request is appended to a
 * shared transactions list, which later cancellations and captures search for their original. Two
 * turnover lists collect amounts until a batch close totals them and clears them. generateResponse
 * builds the reply from fixed-width fields behind a four-digit length prefix. In unattended mode,
 * status messages are written straight to the output stream before the final reply, so
 * setOutputStream must be called first. All of this state is static, so every instance shares it.
 */
package at.evronix.pos.ecr.tecs;

import at.evronix.helper.CardTechnology;
import at.evronix.helper.I18n;
import at.evronix.helper.StringHelper;
import at.evronix.helper.TestCards;
import at.evronix.pos.gateway.GatewayProtocolBase;
import at.evronix.pos.gateway.ProtocolType;
import at.evronix.pos.logger.ILogger;
import at.evronix.pos.logger.LogManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

/**
 * Fake-Class for testing purpose of the TecsGateway.
 * Simulates the responses of a TECS terminal.
 *
 */
public class TecsClientSimulator extends GatewayProtocolBase {


	//Transaction values
	private final static String OPERATOR_ID = "00000542980 ";
	/**
	 * Fixed values copied into each approved sale and into each accepted cancellation or capture;
	 * generateResponse cuts them to their field widths (9 characters for the serial number, 15
	 * zero-padded for VU).
	 */
	private final static String SERIAL_NO = "00 012 80";
	private final static String VU = "3510000001";

	/**
	 * Static, yet reassigned by every constructor before loadConfig runs, so the first loadConfig
	 * call already has a logger.
	 */
	private static ILogger log;
	private static boolean partialCancelAllowed;
	private static String password;
	/**
	 * Starts as true, but once a properties file is loaded an absent property parses as false,
	 * which enables the full delays.
	 */
	private static boolean terminalComputeNoWaitTime = true;
	private static String terminalLanguage;
	/**
	 * An empty tid marks the configuration as not yet loaded; the constructor reloads while it
	 * stays empty, and resetConfig puts it back.
	 */
	private static String tid = "";
	private static boolean unattendedMode;

	//actual credit turnover list (for Close Batch)
	private static List<TecsSimulatorTransaction> turnOverCredit = new LinkedList<>();
	//actual debit turnover list (for Close Batch)
	private static List<TecsSimulatorTransaction> turnOverDebit = new LinkedList<>();
	//List of actual transactions
	private static List<TecsSimulatorTransaction> transactions = new ArrayList<>();


	private InputStream in;
	/**
	 * Written to only by send, which the unattended sale flow uses for its intermediate status
	 * messages.
	 */
	private OutputStream out;


	/**
	 * Loads configuration only on the first construction, or on the first one after resetConfig,
	 * because the values are static and shared.
	 */
	public TecsClientSimulator() {
		log = LogManager.getLogger();
		if (tid.isEmpty()) {
			loadConfig();
		}
	}

	/**
	 * Loads the minimum necessary configuration data.
	 */
	private static void loadConfig() {
		// Reads the properties file from the working directory; on an IOException the fields keep
		// their previous values, tid stays empty, and the next constructor tries again.
		try (FileInputStream stream = new FileInputStream(new File("evronix.gateway.properties"))) {
			Properties gatewayConfig = new Properties();
			gatewayConfig.load(stream);
			// The TID is left-padded to 8 characters and any spaces are turned into zeros, e.g.
			// "1234" becomes "00001234", so it can be compared exactly with the TID in the
			// request.
			tid = StringHelper.padLeft(gatewayConfig.getProperty("evronix.tid", "00000000"), 8).replace(' ', '0');
			// Unlike the TID, the padded password keeps its spaces; the request password must
			// match it character for character.
			password = StringHelper.padLeft(gatewayConfig.getProperty("evronix.tecs.password", "        "), 8);
			terminalLanguage = gatewayConfig.getProperty("evronix.terminalLanguage", "EN").toUpperCase();
			// Boolean.parseBoolean yields true only for "true" in any case, so missing or
			// misspelled flags all count as false.
			terminalComputeNoWaitTime = Boolean.parseBoolean(gatewayConfig.getProperty("evronix.terminalComputeNoWaitTime"));
			partialCancelAllowed = Boolean.parseBoolean(gatewayConfig.getProperty("evronix.tecs.partialCancelAllowed"));
			unattendedMode = Boolean.parseBoolean(gatewayConfig.getProperty("evronix.tecs.unattendedMode"));
			I18n.setLanguage(terminalLanguage);
		} catch (IOException e) {
			log.warn("Can't load zvt config params! " + e.getMessage());
		}
		log.debug("TECS Client Config");
		log.debug("-----------------");
		log.debug("Terminal ID (TID): " + tid);
		// Only whether a password exists is logged, never its value.
		log.debug("Terminal Password: " + (password == null ? "null" : "********"));
		log.debug("Terminal Language: " + terminalLanguage);
		log.debug("Unattended Mode: " + unattendedMode);
		log.debug("Partial Cancel allowed: " + partialCancelAllowed);
		log.debug("No wait time while terminal compute: " + terminalComputeNoWaitTime);

	}

	protected static String getTid() {
		return tid;
	}

	protected static String getPassword() {
		return password;
	}

	protected static String getTerminalLanguage() {
		return terminalLanguage;
	}

	/**
	 * Only tid is cleared; the other settings stay as they were until the next constructor reloads
	 * everything.
	 */
	public static void resetConfig() {
		tid = "";
	}


	//Formats an amount as a string of cents
	private static String getBCDAmount(double amount) {
		// Converts to cents and formats with "#", which drops any fraction by DecimalFormat's
		// half-even rounding: 12.5 becomes 1250.0 and then "1250".
		BigDecimal bdAmount = BigDecimal.valueOf(amount * 100);
		DecimalFormat amountFormat = new DecimalFormat("#");
		amountFormat.setDecimalSeparatorAlwaysShown(false);
		return amountFormat.format(bdAmount);
	}

	/**
	 * Checks if the request was a valid request format and different message types.
	 *
	 * @param request - TCP request string. For possible formats check the tecs doc
	 * @return response string
	 */
	@Override
	public String processInput(String request) {
		// Stays "N" unless a sale's origin is face-to-face, pre-authorization or MOTO.
		String txType =  "N";
		log.debug("TecsClientSimulator started...");
		log.debug("[REQ >>] " + request);
		//Evaluate the request string for consistency:
		log.debug("Evaluate request string for consistency...");
		TecsSimulatorTransaction t;
		try {
			// A malformed request throws IllegalArgumentException; the INVALID_MESSAGE reply then
			// uses transaction id "0" and is never recorded in transactions.
			t = new TecsSimulatorTransaction(request);
		} catch (IllegalArgumentException e) {
			log.warn(e.getMessage());
			return generateResponse(new TecsSimulatorTransaction("0", TecsMessageType.TRANSACTION_RESPONSE), ResponseCodes.INVALID_MESSAGE);
		}
		//Here the password and terminal id checks are implemented:
		ResponseCodes rc = ResponseCodes.OK;
		// A mismatch does not stop processing. Only the sale, credit, capture and cancellation
		// work depends on rc being OK, while status, batch close, kill and diagnosis overwrite rc
		// with their own code.
		if (!t.getPassword().equals(password) || !t.getTid().equals(tid)) {
			rc = ResponseCodes.INVALID_TERMINAL;
			log.warn("Terminal ID (TID) or Password not match! Expected TID " + tid +
					" got from request: " + t.getTid());
		}

		switch (t.getMessageType()) {

			//Terminal compute like on a real POS device:
			case TERMINAL_STATUS:
				// Waits 500 ms, or 200 ms in no-wait mode, and always answers PINPAD_READY.
				terminalCompute(500);
				rc = ResponseCodes.PINPAD_READY;
				break;

			//Transaction messages (Purchase or Credit note)
			case PURCHASE:
			case CREDIT_NOTE:
				// A random test card is the default. Specific amounts, each accepted in a
				// two-digit and a one-digit form (e.g. 98.1 or 8.1 for MasterCard), pick a fixed
				// card or force an error code. A forced error code skips the approval block below.
				TestCards card = TestCards.getRandomTestCard();

				//For different cards like on a real POS device:
				if (t.getAmount() == 99 || t.getAmount() == 9.9) {
					// The amount 99 or 9.9 simulates a sale cancelled at the terminal.
					rc = ResponseCodes.TRANSACTION_CANCELLED;
				} else if (t.getAmount() == 99.1 || t.getAmount() == 9.1) {
					//Here error messages are simulated
					rc = ResponseCodes.PINPAD_DEVICE_ERROR;

				} else if (t.getAmount() == 98 || t.getAmount() == 8) {
					card = TestCards.getCreditCard();
				} else if (t.getAmount() == 98.1 || t.getAmount() == 8.1) {
					card = TestCards.getMasterCard();
				} else if (t.getAmount() == 98.2 || t.getAmount() == 8.2) {
					card = TestCards.getVisa();
				} else if (t.getAmount() == 98.3 || t.getAmount() == 8.3) {
					card = TestCards.getSignatureBasedCreditCard();

				} else if (t.getAmount() == 97 || t.getAmount() == 7) {
					card = TestCards.getDebitCard();
				} else if (t.getAmount() == 97.1 || t.getAmount() == 7.1) {
					card = TestCards.getMaestro();
				} else if (t.getAmount() == 97.2 || t.getAmount() == 7.2) {
					card = TestCards.getMasterCardDebit();
				} else if (t.getAmount() == 97.3 || t.getAmount() == 7.3) {
					card = TestCards.getMaestroCtlsNoCVM();
				} else if (t.getAmount() == 97.4 || t.getAmount() == 7.4) {
					card = TestCards.getMaestroCtlsPin();
				} else if (t.getAmount() == 97.5 || t.getAmount() == 7.5) {
					card = TestCards.getMaestroChipPin();

				}
				//do not allow credit notes in unattendedMode
				if (unattendedMode && t.getMessageType().equals(TecsMessageType.CREDIT_NOTE)) {
					// Checked after the amount rules, so in unattended mode a credit note is
					// rejected even when its amount would select a card.
					rc = ResponseCodes.INVALID_MESSAGE_TYPE;
				}

				//Check if errors occurred:
				if (rc == ResponseCodes.OK) {

					//unattended tx only
					if (unattendedMode) {
						// Before the final reply is returned, five status messages go out in a
						// fixed order with pauses in between. They share the request's transaction
						// id and a zeroed auth code.
						TecsSimulatorTransaction status = new TecsSimulatorTransaction(t.getTransactionId(), TecsMessageType.STATUS_MESSAGE);
						status.setAuthCode("000000000");
						terminalCompute(3000);
						log.info("Card inserted by customer");
						send(generateResponse(status, ResponseCodes.TX_INITIALSE));

						terminalCompute(500);
						send(generateResponse(status, ResponseCodes.TX_IN_PROGRESS));
						terminalCompute(500);
						send(generateResponse(status, ResponseCodes.STATUS_MESSAGE_SALE));
						terminalCompute(500);
						send(generateResponse(status, ResponseCodes.DATA_EXCHANGE_START));
						terminalCompute(1000);
						send(generateResponse(status, ResponseCodes.DATA_EXCHANGE_END));
					} else {
						// An attended sale takes a single 5-second pause, which no-wait mode
						// shortens to 200 ms.
						terminalCompute(5000);
					}
					//Define the tx type:
					switch (t.getTransactionOriginIdentifier()) {
						// Face-to-face and pre-authorization both give "L" and MOTO gives "O";
						// other origins keep "N".
						case FACE2FACE:
						case PRE_AUTHORIZATION:
							txType = "L";
							break;
						case MOTO:
							txType = "O";
							break;
					}

					//Handle turnovers
					if (t.getMessageType() == TecsMessageType.PURCHASE && t.getTransactionOriginIdentifier() != TecsTxOriginIdentifier.PRE_AUTHORIZATION) {
						//Purchase but not a pre-auth
						turnOverCredit.add(t);
						//Credit-notes:
					} else if (t.getMessageType() == TecsMessageType.CREDIT_NOTE) {
						// Credit notes count as debit turnover. Pre-authorizations enter no
						// turnover list here; an accepted capture adds its transaction to the
						// credit turnover later.
						turnOverDebit.add(t);
					}

					// Add the remaining transactional data
					t.setTxType(txType);
					// The card number is sent as PAN and expiry joined by an underscore.
					t.setCardNumber(card.getPan() + "_" + card.getExp());
					t.setCardIssuer("ACME UPC;" + card.getBrand());
					t.setEcrData(";");

					if (t.getTransactionOriginIdentifier() == TecsTxOriginIdentifier.MOTO) {
						// MOTO transactions have no card holder present, so verification is
						// reported as "NO CVM" whatever the card supports.
						t.setCardHolderAuthentication("NO CVM");
					} else {
						t.setCardHolderAuthentication(card.getZVTCardHolderAuthentication().getCardHolderAuthenticationText());
					}
					t.setAid(card.getAppID());
					// Cryptogram, CVM, RRN and STAN are random per approval; see
					// getRandomAlphanumeric for their lengths and alphabets.
					t.setAc(getCrypto());
					t.setCvm(getCVM());
					t.setRrn(getRRN());
					t.setStan(getStan());
					t.setAuthCode(getAuthCode());
					t.setSerialNo(SERIAL_NO);
					t.setOperatorId(OPERATOR_ID);
					t.setVu(VU);
					// Marked as contactless only when the chosen card's technology is NFC.
					t.setCtls(card.getZVTCardTechnology() == CardTechnology.NFC);
					t.setAuthCode(getAuthCode());
				}
				break;

			case CAPTURE:
			case CANCELLATION:
				// Holds the original transaction once it is found; it stays null when no original
				// matches the request.
				TecsSimulatorTransaction cachedT = null;
				if (rc == ResponseCodes.OK) {
					// A cancellation is recognised only with face-to-face origin and a capture
					// only with capture origin; any other pairing ends in INVALID_TRANSACTION.
					boolean isCancellation = t.getMessageType().equals(TecsMessageType.CANCELLATION) && t.getTransactionOriginIdentifier().equals(TecsTxOriginIdentifier.FACE2FACE);
					boolean isCapture = t.getMessageType().equals(TecsMessageType.CAPTURE) && t.getTransactionOriginIdentifier().equals(TecsTxOriginIdentifier.CAPTURE);

					boolean isFaceToFace = false;
					boolean isPreAuthorization = false;

					//Check if transaction id of the original transaction is known:
					for (TecsSimulatorTransaction searchT : transactions) {
						// Takes the first entry whose id equals the request's original id, whose
						// rc is OK, and which is a face-to-face or pre-auth purchase or a credit
						// note. cachedT is reset after each miss, so null after the loop means no
						// match; the two flags keep the values computed for the matched entry.
						cachedT = searchT;
						isFaceToFace = cachedT.getMessageType().equals(TecsMessageType.PURCHASE) && cachedT.getTransactionOriginIdentifier().equals(TecsTxOriginIdentifier.FACE2FACE);
						isPreAuthorization = cachedT.getMessageType().equals(TecsMessageType.PURCHASE) && cachedT.getTransactionOriginIdentifier().equals(TecsTxOriginIdentifier.PRE_AUTHORIZATION);
						if ((isFaceToFace || isPreAuthorization || cachedT.getMessageType().equals(TecsMessageType.CREDIT_NOTE)) &&
								cachedT.getTransactionId().equals(t.getOriginalTransactionId()) && cachedT.getRc().getRC().equals(ResponseCodes.OK.getRC())) {
							break;
						}
						cachedT = null;
					}

					//Handle not found transaction
					if (cachedT == null) {
						// Unknown originals get a blank ECR data field and a zeroed auth code.
						rc = ResponseCodes.INVALID_TRANSACTION;
						t.setEcrData(";");
						t.setAuthCode("000000000");

					} else if (cachedT.isProcessed() &&
							(isFaceToFace || cachedT.getMessageType().equals(TecsMessageType.CREDIT_NOTE)) && isCancellation) {
						//Handle double cancellation
						rc = ResponseCodes.TRANSACTION_ALREADY_CANCELLED;

						// The original's processed flag was set by an earlier accepted
						// cancellation or capture, so the reply reports a repeat and reuses the
						// original's STAN and RRN.
						t.setProcessed(true);
						t.setOriginalStan(cachedT.getStan());
						t.setRrn(cachedT.getRrn());
					} else if (cachedT.getTransactionSourceId().equals(t.getTransactionSourceId()) &&
							(isFaceToFace || isPreAuthorization) && isCancellation &&
							(partialCancelAllowed && t.getAmount() <= cachedT.getAmount() || cachedT.getAmount().equals(t.getAmount())) ||
							cachedT.getMessageType().equals(TecsMessageType.CREDIT_NOTE) && cachedT.getAmount().equals(t.getAmount()) ||
							isPreAuthorization && isCapture && t.getAmount() <= cachedT.getAmount()
					) {
						//Valid cancellation or capture
						// Accepted cases are: a same-source cancellation of a face-to-face sale or
						// pre-auth for the same amount, or a lower one when partial cancel is
						// allowed; a credit-note original with an equal amount, which needs
						// neither the same source nor a cancellation; or a capture at or below the
						// pre-auth amount. For example, a 40.0 capture of a 50.0 pre-auth is
						// accepted.
						if (isCancellation && isPreAuthorization && cachedT.isProcessed()) {
							log.error("Do not try to cancel a capture transaction! - Cancel the former preAuth!");
						}
						cachedT.setProcessed(true);
						// The request's own id is saved because t is then replaced by a copy of
						// the original. The reply therefore carries the new id but the original's
						// card data.
						String transactionId = t.getTransactionId();
						Double amount = t.getAmount();
						//Deep copy a transaction from the original transaction:
						t = new TecsSimulatorTransaction(cachedT);
						//Add additional required fields for the new cancellation transaction:
						t.setTransactionId(transactionId);
						// The capture books its own amount, not the pre-auth's.
						t.setAmount(amount);
						t.setTxType("N");
						t.setOriginalTransactionId(cachedT.getTransactionId());
						t.setOriginalStan(cachedT.getStan());
						// The new transaction gets a fresh STAN and keeps the original's STAN as
						// its link back.
						t.setStan(getStan());
						t.setSerialNo(SERIAL_NO);
						t.setOperatorId(OPERATOR_ID);
						t.setVu(VU);
						if (isCancellation) {
							//Remove turnover
							TecsSimulatorTransaction removeTransaction = null;
							// A cancellation takes the original out of the turnover lists so the
							// next batch close no longer counts it; List.remove does nothing when
							// no element matches.
							for (TecsSimulatorTransaction transaction : turnOverCredit) {
								if (transaction.getTransactionId().equals(t.getOriginalTransactionId())) {
									removeTransaction = transaction;
								}
							}
							turnOverCredit.remove(removeTransaction);

							for (TecsSimulatorTransaction transaction : turnOverDebit) {
								if (transaction.getTransactionId().equals(t.getOriginalTransactionId())) {
									removeTransaction = transaction;
								}
							}
							turnOverDebit.remove(removeTransaction);
						} else {
							//Add turnover
							turnOverCredit.add(t);
						}
					} else if (isPreAuthorization && isCapture && t.getAmount() > cachedT.getAmount()) {
						// A capture above its pre-auth amount, e.g. 60.0 against 50.0, is refused
						// but still reports the original's STAN and RRN.
						rc = ResponseCodes.AMOUT_TO_HIGH;
						t.setProcessed(true);
						t.setEcrData(";");
						t.setAuthCode("000000000");
						t.setOriginalStan(cachedT.getStan());
						t.setRrn(cachedT.getRrn());

					} else {
						// Everything else is refused, e.g. a cancellation from a different source
						// or for a different amount.
						rc = ResponseCodes.INVALID_TRANSACTION;
						t.setEcrData(";");
						t.setAuthCode("000000000");
					}
					//Even invalid transactions have cancellation latency (like on a real POS)
					terminalCompute(1000);
				}
				break;

			case CLOSE_BATCH:
				//Calculation of actual known turnovers
				double debits;
				double credits;
				rc = ResponseCodes.TECS_EOD_OK;
				credits = 0;
				debits = 0;
				int creditCount = 0;
				int debitCount = 0;
				for (TecsSimulatorTransaction transaction : turnOverCredit) {
					credits += transaction.getAmount();
					creditCount++;
				}
				for (TecsSimulatorTransaction transaction : turnOverDebit) {
					debits += transaction.getAmount();
					debitCount++;
				}

				// With nothing in either list the reply is EOD_EMPTY. Otherwise, for example,
				// purchases of 10.0 and 5.5 plus a 3.0 credit note give "EOD=TOTAL:2:1550:1:300;".
				if (debitCount == 0 && creditCount == 0) {
					rc = ResponseCodes.TECS_EOD_EMPTY;
				}
				//set response data
				t.setEcrData("EOD=TOTAL:" + creditCount + ":" + getBCDAmount(credits) + ":" + debitCount + ":" + getBCDAmount(debits) + ";");
				// Both lists are replaced after every batch close, even after a TID or password
				// mismatch, so each close starts a new period.
				turnOverDebit = new LinkedList<>();
				turnOverCredit = new LinkedList<>();
				break;
			case KILL_APPLICATION:
				rc = ResponseCodes.KILL_APP;
				break;
			case DIAGNOSIS:
				// Returns fixed diagnostic key=value strings spread over the ECR data, receipt
				// header, receipt footer and bonus points fields; the TID is prefixed with "0".
				rc = ResponseCodes.KEEPALIVE_SUCCESSFULLY;
				//set response data
				t.setEcrData("TID=0" + tid + ";HOST=terminal.acme.example;PORT=23443;MEDIA=WIFI;NAT=1.30.0;APP=5.254.0;EMV=EMV Version 001;PKG=1.15.0;SWNAME=SUNMI_ANDROID_TC_AT_1111_1100T;");
				t.setReceiptHeader("IP=192.168.100.120;SM=255.255.255.0;GW=192.168.100.1;MAC=0C:25:76:4F:D3:C2;");
				t.setReceiptFooter("DNS1=192.168.100.1;DNS2=10.0.0.1;");
				t.setBonusPoints("SN=P211199V00034;HW=1.00;FW=1.5.3;BOOT=1.01;SDK=2.03;");
			break;
			default:
				// Unhandled message types still get a reply and are still recorded.
				rc = ResponseCodes.INVALID_MESSAGE_TYPE;
		}

		// Every parsed request is recorded, including failed ones and batch closes; the
		// cancellation search filters by type and OK rc, and the list is never cleared.
		t.setRc(rc);
		transactions.add(t);

		return generateResponse(t);
	}

	//Generate the response with the respective values
	private String generateResponse(TecsSimulatorTransaction transaction) {
		// Uses the rc already stored on the transaction by processInput.
		return generateResponse(transaction, transaction.getRc());
	}

	private String generateResponse(TecsSimulatorTransaction transaction, ResponseCodes rc) {
		// Each "%-N.Ns" field is left-justified, padded with spaces to exactly N characters and
		// truncated if longer, so field positions stay fixed whatever the values.
		String response = "";
		response += transaction.getTransactionId();
		// Status replies echo their own type code; every other message is answered as a
		// transaction response.
		switch (transaction.getMessageType()) {
			case TERMINAL_STATUS:
				response += TecsMessageType.TERMINAL_STATUS.getCode();
				break;
			case STATUS_MESSAGE:
				response += TecsMessageType.STATUS_MESSAGE.getCode();
				break;
			default:
				response += TecsMessageType.TRANSACTION_RESPONSE.getCode();
				break;
		}
		response += transaction.getFormattedTransactionDateTime();

		response += String.format("%-9.9s", transaction.getAuthCode());
		response += String.format("%-4.4s", rc.getRC());
		response += String.format("%-80.80s", rc.getResponseText());
		response += String.format("%-2.2s", transaction.getTxType());
		response += String.format("%-40.40s", transaction.getCardNumber());
		response += String.format("%-40.40s", transaction.getCardIssuer());
		response += transaction.getVu().isEmpty() ? String.format("%-15.15s", "") :
				StringHelper.padLeft(transaction.getVu(), 15).replace(' ', '0');
		response += String.format("%-12.12s", transaction.getOperatorId());
		response += String.format("%-9.9s", transaction.getSerialNo());
		// The original transaction id is zero-padded on the left to 20 characters.
		response += StringHelper.padLeft(transaction.getOriginalTransactionId(), 20).replace(' ', '0');
		response += String.format("%-6.6s", transaction.getStan());
		response += String.format("%-6.6s", transaction.getOriginalStan());
		// The terminal status is always "000".
		response += "000"; //terminal status
		response += String.format("%-250.250s", transaction.getEcrData());

		//Unused fields, filled with blanks
		response += String.format("%-20.20s", "");
		response += String.format("%-20.20s", "");
		response += String.format("%-20.20s", "");
		response += String.format("%-25.25s", "");
		response += String.format("%-50.50s", "");
		response += String.format("%-100.100s", transaction.getReceiptHeader());
		response += String.format("%-100.100s", transaction.getReceiptFooter());
		// After the last field and a fixed block of 20 zeros, the length prefix counts its own
		// four digits: a 1500-character body gets the prefix "1504".
		response += String.format("%-100.100s", transaction.getBonusPoints());
		//Free placeholder for implementation:
		response += "00000000000000000000";

		//Response string length and final response message body:
		return String.format("%04d", response.length() + 4) + response;
	}

	// Computation delay on terminal:
	private void terminalCompute(long milliseconds) {
		// No-wait mode shortens every delay to 200 ms rather than removing it, so replies still
		// arrive after a short pause.
		if (terminalComputeNoWaitTime) {
			milliseconds = 200;
		}
		try {
			Thread.sleep(milliseconds);
		} catch (Exception e) {
			// An interruption is only logged, and processing continues without the remaining wait.
			log.error(e.getMessage());
		}
	}

	//Generates strings for the required values:
	private String getStan() {
		// STAN and auth code are 6 random digits; the auth code is padded to 9 characters in the
		// reply.
		return getRandomAlphanumeric(6, true);
	}

	private String getAuthCode() {
		return getRandomAlphanumeric(6, true);
	}

	private String getCVM() {
		// The CVM and the cryptogram draw from digits plus A to F, 6 and 16 characters long
		// respectively.
		return getRandomAlphanumeric(6, false);
	}

	private String getCrypto() {
		return getRandomAlphanumeric(16, false);
	}

	private String getRRN() {
		// The RRN is 12 random digits.
		return getRandomAlphanumeric(12, true);
	}

	private String getRandomAlphanumeric(int len, boolean numeric) {
		String chars = "0123456789";
		if (!numeric) {
			chars += "ABCDEF";
		}
		StringBuilder sb = new StringBuilder(len);
		for (int i = 0; i < len; i++) {
			// Math.random() lies in [0, 1), so the scaled and truncated index always falls between
			// 0 and the alphabet length minus one.
			sb.append(chars.charAt((int) (chars.length() * Math.random())));
		}
		return sb.toString();
	}

	@Override
	public void setInputStream(InputStream in) {
		this.in = in;
	}

	@Override
	public void setOutputStream(OutputStream out) {
		// Must be set before any unattended sale, because send writes to this stream directly.
		this.out = out;
	}

	@Override
	public ProtocolType getProtocolType() {
		// Replies carry their own length prefix and fixed-width fields, matching the fixed-length
		// protocol type.
		return ProtocolType.FIXED_LENGTH;
	}


	//Sends a message to the output stream
	private void send(String message) {
		try {
			log.debug("[SEND >>] " + message);

			// getBytes uses the platform default charset. A write failure is only printed, and the
			// sale continues to its final reply.
			out.write(message.getBytes());
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getLengthField() {
		return 508;
	}

}
