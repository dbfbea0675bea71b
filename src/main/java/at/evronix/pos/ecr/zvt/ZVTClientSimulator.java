/*
 * Plays the terminal side of a ZVT payment-terminal link. It reads one APDU from the input stream:
 * a class byte, an instruction byte, then a length byte, or 0xFF followed by a two-byte length,
 * then the data. It dispatches on class and instruction to a handler, which answers with ACK or
 * NAK, intermediate status, a status information message, receipts and a completion message. Every
 * message sent through sendMessage waits for the register's positive ACK and is resent if that ACK
 * does not come. Configuration, the last transaction, the turnover and pre-authorisation lists and
 * the receipt counter are static, so all instances share one terminal state. setInputStream and
 * setOutputStream must be called before any input is processed.
 */
package at.evronix.pos.ecr.zvt;

import at.evronix.helper.CardTechnology;
import at.evronix.helper.CardholderAuthentication;
import at.evronix.helper.I18n;
import at.evronix.helper.ResponseCodes;
import at.evronix.helper.TestCards;
import at.evronix.pos.ecr.TransactionType;
import at.evronix.pos.gateway.GatewayProtocolBase;
import at.evronix.pos.gateway.ProtocolType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;

public class ZVTClientSimulator extends GatewayProtocolBase {

    private static final Logger log = Logger.getLogger( ZVTClientSimulator.class );
    /**
     * Most recent transaction, whether it succeeded or failed. It decides the completion result
     * code, what a receipt repeat prints, and whether a reversal looks in preAuths or in turnOver.
     */
    private static ZVTSimulatorTransaction lastTransaction;
    private static String tid       = "";
    private static boolean codepage437 = true;
    private static boolean useReference = false;
    private static int traceNumberFormat = 0;
    private static boolean printByBlocks = true;
    private static String terminalLanguage = "EN";
    private static boolean terminalComputeNoWaitTime = false;
    private static boolean shortCustomerReceipt = false;
    private static String seasonsGreetings = "";
    private static String currency  = "0978";
    private static boolean useTLV = false;
    /**
     * Incremented by diagnosis, totals and close requests, and by every purchase, refund,
     * pre-auth, capture or reversal that gets past the card stage. It is reset to 0 only after a
     * batch close.
     */
    private static int receiptNo = 0;
    private static int endOfDayCount = 0;
    /**
     * Successful purchases, refunds and captures since the last close. The totals and close
     * requests pass it to the administrative transaction, its last entry is the only reversal
     * candidate, and a close replaces it with an empty list.
     */
    private static List<ZVTSimulatorTransaction> turnOver=new LinkedList<>();
    /**
     * Successful pre-authorisations still waiting for a capture or cancel, which look them up by
     * their trace number.
     */
    private static List<ZVTSimulatorTransaction> preAuths=new LinkedList<>();
    /**
     * Formats each transaction's date into the MMdd date field and the HHmmss time field of the
     * status message.
     */
    private static SimpleDateFormat sdfDate = new SimpleDateFormat("MMdd");
	private static SimpleDateFormat sdfTime = new SimpleDateFormat("HHmmss");
    private InputStream in;
    private OutputStream out;
    /**
     * A read that was still blocked when readByte timed out. A socket read can't be interrupted, so
     * the next readByte takes up this read instead of starting a second one.
     */
    private Future<Integer> pendingRead;
    /**
     * Number of resends sendMessage allows when the reply is not the positive ACK.
     */
    protected final int MAX_BLOCKREPEATS = 3;
    /**
     * Default wait in milliseconds for one incoming byte, used when no positive timeout is given.
     */
    protected final int TIMEOUT4 = 180 * 1000;
    /**
     * Sent as is by sendPositiveACK and compared as a string with each reply that readMessage
     * returns.
     */
    private final String POSITIVE_ACK = "800000" ;
    
    
    public ZVTClientSimulator(){
        // The configuration is loaded only while tid is empty, so it is read once per process
        // until resetConfig clears tid again.
        if(tid.isEmpty())
            loadConfig();
    }

    /**
     * Reads the terminal settings from a properties file in the working directory. A missing
     * boolean key parses as false, a missing trace number format as 0 and a missing language as
     * EN. If the file cannot be read, the field defaults stay in place and are still logged below.
     */
    private static void loadConfig(){
        try(FileInputStream file = new FileInputStream(new File("evronix.gateway.properties"))){
            Properties props = new Properties();
            props.load(file);
            tid = props.getProperty("evronix.tid");
            codepage437 = Boolean.parseBoolean(props.getProperty("evronix.zvt.codepage437"));
            useReference = Boolean.parseBoolean(props.getProperty("evronix.zvt.reference"));
            // 0 adds no trace number, 1 adds a fixed BMP trace plus the long trace TLV, and 2 adds
            // the transaction's own trace number in the BMP; see createStatusInformationMessage.
            traceNumberFormat = Integer.parseInt(props.getProperty("evronix.zvt.traceNumber", "0"));
            printByBlocks = Boolean.parseBoolean(props.getProperty("evronix.zvt.printByBlocks"));
            if(!printByBlocks){
                //Printing by line is not supported in simulator
                log.warn("Terminal simulator is not supporting 'print by lines' at the moment!");
            }
            terminalLanguage = props.getProperty("evronix.terminalLanguage", "EN").toUpperCase();
            // Receipt texts follow this language, which is upper-cased first so that, for example,
            // "de" and "DE" behave the same.
            I18n.setLanguage(terminalLanguage);
            terminalComputeNoWaitTime = Boolean.parseBoolean(props.getProperty("evronix.terminalComputeNoWaitTime"));
            shortCustomerReceipt = Boolean.parseBoolean(props.getProperty("evronix.zvt.shortCustomerReceipt"));
            seasonsGreetings = props.getProperty("evronix.zvt.seasonsGreetings");
            //Set actual configbyte
            ConfigByte.setConfigByte(0);
        }catch (IOException ioe){
            log.warn("Can't load zvt config params! "+ioe.getMessage());
        }
        //Log config data
        log.debug("ZVT Client Config");
        log.debug("-----------------");
        log.debug("Terminal ID (TID): "+tid);
        log.debug("Use codepage437: "+codepage437);
        log.debug("Use reference: "+ useReference);
        log.debug("Use trace number (0=no, 1=long, 2=short): "+ traceNumberFormat);
        log.debug("PrintByBlocks: "+printByBlocks);
        log.debug("Short customer receipt: "+ shortCustomerReceipt);
        log.debug("Seasons Greetings: "+ seasonsGreetings);
        log.debug("Terminal language: "+ terminalLanguage);
        log.debug("No wait time while terminal compute: "+ terminalComputeNoWaitTime);
        log.debug("Config-Byte: "+ ConfigByte.getConfigByte());
    }

    /**
     * Accessors so that other classes of the package can read the shared configuration and
     * counters.
     */
    protected static String getTid(){
        return tid;
    }

    protected static boolean isCodepage437(){
        return codepage437;
    }

    protected static boolean isUseReference() {
        return useReference;
    }

    protected static int getTraceNumberFormat() {
        return traceNumberFormat;
    }

    protected static int getReceiptNo() {
        return receiptNo;
    }

    protected static int getEndOfDayCount() {
        return endOfDayCount;
    }

    protected static boolean isUseTLV() {
        return useTLV;
    }

    protected static boolean isShortCustomerReceipt() {
        return shortCustomerReceipt;
    }

    protected static String getSeasonsGreetings() {
        return seasonsGreetings;
    }

    /**
     * Clears only tid, which makes the next constructor call reload every setting from the file.
     */
    public static void resetConfig(){
        tid = "";
    }

    @Override
    public void processInput() {
        // readMessage returns null on a read timeout and "" when the client closed the socket, and
        // neither of these is dispatched.
        String command = readMessage();
        if(command != null && !command.isEmpty()) {
            processInput(command);
        }
    }

    @Override
    public String processInput(String message){
        log.debug("ZVTClientSimulator started...");
        log.debug("[REQ >>] "+message);
        log.debug("Evaluate request string for consistency...");
        byte[] apdu=Helper.hexStringToByteArray(message);
        if(apdu.length<3){
            sendNegativeACK();
            log.warn("APDU has not the minimum length");
        } else {
        	terminalCompute(250);
            int apdu_class=Helper.getUnsignedByte(apdu[0]);
            int apdu_instr=Helper.getUnsignedByte(apdu[1]);
            if(apdu_class==ControlField.STATUS_ENQUIRY.CLASS && apdu_instr==ControlField.STATUS_ENQUIRY.INSTR){
                log.debug("got status enquiry");
                processStatusEnquiry(apdu);
            } else if(apdu_class==ControlField.REGISTRATION.CLASS && apdu_instr==ControlField.REGISTRATION.INSTR ){
                log.debug("got registration");
                processRegistration(apdu);
            } else if(apdu_class==ControlField.LOGOFF.CLASS && apdu_instr==ControlField.LOGOFF.INSTR){
                log.debug("got log off");
                processLogoff(apdu);
            } else if(apdu_class==ControlField.DIAGNOSIS.CLASS && apdu_instr==ControlField.DIAGNOSIS.INSTR){
                log.debug("got diagnosis");
                // The counter is raised before the handler runs, so the diagnosis, totals or close
                // receipt carries the new number. This happens even when the handler then rejects
                // the length.
                receiptNo++;
                processDiagnosis(apdu);
            } else if(apdu_class==ControlField.TURNOVER_TOTALS.CLASS && apdu_instr==ControlField.TURNOVER_TOTALS.INSTR){
                log.debug("got turnover totals/batch totals");
                receiptNo++;
                processTurnoverTotalsCloseBatch(apdu, false);
            } else if(apdu_class==ControlField.END_OF_DAY.CLASS && apdu_instr==ControlField.END_OF_DAY.INSTR){
                log.debug("got end of day/close batch");
                receiptNo++;
                processTurnoverTotalsCloseBatch(apdu, true);
            } else if(apdu_class==ControlField.REPEAT_RECEIPT.CLASS && apdu_instr==ControlField.REPEAT_RECEIPT.INSTR){
                log.debug("got receipt copy");
                processRepeatReceipt(apdu);
            } else if(apdu_class==ControlField.AUTHORIZATION.CLASS && apdu_instr==ControlField.AUTHORIZATION.INSTR ){
                log.debug("got authorization/purchase");
                processAuthorization(apdu);
            } else if(apdu_class==ControlField.REVERSAL.CLASS && apdu_instr==ControlField.REVERSAL.INSTR ){
                log.debug("got reversal/cancel");
                processReversal(apdu);
            } else if(apdu_class==ControlField.REFUND.CLASS && apdu_instr==ControlField.REFUND.INSTR ){
                log.debug("got refund");
                processRefund(apdu);
            } else if(apdu_class==ControlField.PRE_AUTHORISATION.CLASS && apdu_instr==ControlField.PRE_AUTHORISATION.INSTR ){
                log.debug("got pre authorisation");
                processPreAuth(apdu);
            } else if(apdu_class==ControlField.PRE_AUTHORISATION_REVERSAL.CLASS && apdu_instr==ControlField.PRE_AUTHORISATION_REVERSAL.INSTR ){
                log.debug("got pre authorisation cancel ");
                processPreAuthCancel(apdu);
            }else if(apdu_class==ControlField.BOOK_TOTAL.CLASS && apdu_instr==ControlField.BOOK_TOTAL.INSTR ){
                log.debug("got book total ");
                processBookTotal(apdu);
            }else {
                log.debug("Not supported command!");
                // Unknown class and instruction pairs get a NAK with error code 83, which
                // sendNegativeACK frames as "848300".
                sendNegativeACK("83");
            }
        }
        //Simulator not return a mocked client response
        return null;
    }

    private void processPreAuth(byte[] apdu) {
        // Only a pre-auth that ends with NO_ERROR becomes capturable. The cancel and system-error
        // test amounts leave preAuths unchanged.
        ZVTSimulatorTransaction transaction =  processTransaction(apdu, TransactionType.PREAUTH);
        if(transaction!=null && transaction.getRc()==ResponseCodes.NO_ERROR){
            preAuths.add(transaction);
        }
    }

    private void processPreAuthCancel(byte[] apdu) {
        // On success processFormerPreAuth returns the very instance it found in preAuths, so this
        // removal drops that entry.
        ZVTSimulatorTransaction transaction = processFormerPreAuth(apdu, TransactionType.PREAUTH_CANCEL);
        if(transaction!=null && transaction.getRc()==ResponseCodes.NO_ERROR){
            preAuths.remove(transaction);
        }
    }

    private void processBookTotal(byte[] apdu) {
        ZVTSimulatorTransaction transaction = processFormerPreAuth(apdu, TransactionType.CAPTURE);
        if(transaction!=null && transaction.getRc()==ResponseCodes.NO_ERROR){

            // A capture moves the entry from pending to turnover, so it counts in the totals and
            // becomes a reversal candidate.
            preAuths.remove(transaction);
            turnOver.add(transaction);
        }
    }

    private void processRefund(byte[] apdu) {
        ZVTSimulatorTransaction transaction = processTransaction(apdu, TransactionType.REFUND);
        if(transaction!=null && transaction.getRc()==ResponseCodes.NO_ERROR){
            turnOver.add(transaction);
        }
    }

    private void processAuthorization(byte[] apdu) {
        ZVTSimulatorTransaction transaction = processTransaction(apdu, TransactionType.PURCHASE);
        if(transaction!=null && transaction.getRc()==ResponseCodes.NO_ERROR){
            turnOver.add(transaction);
        }
    }

    /**
     * Shared flow for purchase, refund and pre-auth. It checks the length, reads the amount,
     * reference and currency, then takes either a canceled path, a system-error path or a success
     * path, chosen by test amounts. Each path sends an ACK, optional intermediate status, the
     * status information, receipts where printed, and the completion. After a length failure only
     * the NAK is sent, and lastTransaction is returned unchanged.
     */
    private ZVTSimulatorTransaction processTransaction(byte[] apdu, TransactionType transactionType) {
        if(!checkAPDULength(apdu)){
            sendNegativeACK();
        }else {
            double amount = 0d;
            try {
                // A request without an amount BMP makes the conversion throw, so the amount stays
                // 0 and the transaction takes the success path with a random card.
                amount = Helper.BCDAmountToDouble(findBMP(BMP.AMOUNT, apdu));
            } catch (Exception e) {
                //occures if no amount was send
                log.info("No amount was send!");
            }
            // The reference comes from the TLV container as hex and is turned into ASCII text.
            // When it is absent it stays the empty string.
            String reference = findTAG(TAG.REFERENCE, apdu);
            if(reference.isEmpty())
                reference = "";
            else
                reference =Helper.hexToASCII(reference);
            String cc = findBMP(BMP.CC, apdu);
            // A missing currency BMP is accepted. Any code other than the configured one gets NAK
            // 6F before anything else is sent.
            if(!cc.isEmpty() && !cc.equals(currency)){
                log.info("Got wrong currency code: "+cc+" only "+currency+" is supported!");
                sendNegativeACK("6F");
            } else if (amount==99 || amount==9.9){

                //CANCELED
                sendPositiveACK();
                // When the config byte asks for status information, the intermediate messages
                // carry the delays. Otherwise one sleep of about the same total stands in for
                // them.
                if(ConfigByte.isEcrRequiredStatusInformation()) {
                    sendMessage("04FF010A", 250); //waiting
                    sendMessage("04FF010D", 800); //abort
                    sendMessage("04FF0157", 400);
                }else
                    terminalCompute(1000);
                // The canceled transaction has no type, no card and receipt number 0, and no
                // receipts are sent for it. sendCompletion then reports its abort result code.
                lastTransaction=new ZVTSimulatorTransaction(null, null, amount, reference, getTraceNumberFormat(), ResponseCodes.ABORTKEY_OR_TIMEOUT, 0);
                sendMessage(createStatusInformationMessage(lastTransaction), 550);
                sendCompletion(650);

            } else if (amount==99.1 || amount==9.1){

                //SYSTEM ERROR
                sendPositiveACK();
                if(ConfigByte.isEcrRequiredStatusInformation()){
                    sendMessage("04FF010E", 250); //Wait for Card
                    sendMessage("04FF011D", 2300); //refuse payment
                }else
                    terminalCompute(2500);
                // Unlike a cancel, a system error uses up a receipt number and prints receipts
                // with a random test card.
                receiptNo++;
                lastTransaction=new ZVTSimulatorTransaction(transactionType, TestCards.getRandomTestCard(), amount, reference, getTraceNumberFormat(), ResponseCodes.ERROR_SYSTEMERROR, receiptNo);
                sendMessage(createStatusInformationMessage(lastTransaction), 550);
                sendReceipts();
                sendCompletion(650);

            } else {
                sendPositiveACK();
                if(ConfigByte.isEcrRequiredStatusInformation()){
                    sendMessage("04FF010A", 300); //Wait for Card
                    if(transactionType==TransactionType.PREAUTH)
                        sendMessage("04FF0117", 600); //Payment reserved
                    sendMessage("04FF010E", 800); //Payment
                    sendMessage("04FF015C", 5200); //Paid
                }else {
                    // Simulate wait time between first and last intermediate
                    // status message
                    // and simulate user input at terminal, e.g. pin
                    terminalCompute(5200);
                }

                // The amount picks the test card. For example, 98.1 or 8.1 gives the MasterCard
                // card and 7.4 or 97.4 gives Maestro contactless with PIN. Any other amount keeps
                // a random card.
                TestCards card = TestCards.getRandomTestCard();
                if (amount==98 || amount==8){
                    card = TestCards.getCreditCard();
                } else if (amount==98.1 || amount==8.1){
                    card = TestCards.getMasterCard();
                } else if (amount==98.2 || amount==8.2){
                    card = TestCards.getVisa();
                } else if (amount==98.3 || amount==8.3){
                    card = TestCards.getSignatureBasedCreditCard();
                } else if (amount==97 || amount==7){
                    card = TestCards.getDebitCard();
                } else if (amount==97.1 || amount==7.1){
                    card = TestCards.getMaestro();
                } else if (amount==97.2 || amount==7.2){
                    card = TestCards.getMasterCardDebit();
                } else if (amount==97.3 || amount==7.3){
                    card = TestCards.getMaestroCtlsNoCVM();
                } else if (amount==97.4 || amount==7.4){
                    card = TestCards.getMaestroCtlsPin();
                } else if (amount==97.5 || amount==7.5){
                    card = TestCards.getMaestroChipPin();
                }
                // A pre-auth always uses the credit test card, whatever card the amount chose
                // above.
                if(transactionType==TransactionType.PREAUTH)
                    card = TestCards.getCreditCard();
                // Raised before the transaction is built, so the status message and the receipts
                // show the new number.
                receiptNo++;
                lastTransaction = new ZVTSimulatorTransaction(transactionType, card, amount, reference, getTraceNumberFormat(), ResponseCodes.NO_ERROR, receiptNo);
                // Status information, receipts and completion go out in this order, and each one
                // waits for the register's ACK.
                sendMessage(createStatusInformationMessage(lastTransaction), 500);
                sendReceipts();
                sendCompletion(800);
            }
        }
        return lastTransaction;
    }

    /**
     * Reverses only the newest transaction, and only while its receipt number is still the current
     * one. A match turns that transaction into a CANCEL with a new trace number and receipts; any
     * other request is refused with an abort or reversal-not-possible result.
     */
    private void processReversal(byte[] apdu) {
        // 9 bytes is the shortest possible reversal: 3 header bytes, 3 password bytes, and a
        // receipt-number BMP of one tag byte plus 2 data bytes.
        if(apdu.length<9){
            sendNegativeACK();
            log.info("APDU has not the minimum length - 3 byte password + 2 byte receipt no");
        } else
        if(!checkAPDULength(apdu)){
            sendNegativeACK();
        }else {
            sendPositiveACK();
        	terminalCompute(500);
            //receipt no BMP contains original receipt no.
            //Optional amount BMP
            int requestReceiptNr = Integer.parseInt(findBMP(BMP.RECEIPT_NO, apdu));
            ZVTSimulatorTransaction toCancel=null;
            Double requestAmount = null;
            try{
                requestAmount = Helper.BCDAmountToDouble(findBMP(BMP.AMOUNT, apdu));
            }catch (Exception exc){
                //amount is optional
            }
            // Where the candidate comes from depends on the type of the last transaction. After a
            // pre-auth it is the newest pending pre-auth; otherwise it is the newest turnover
            // entry.
            if(lastTransaction != null && lastTransaction.getTransactionType()==TransactionType.PREAUTH)
            {
                if(preAuths!=null&&!preAuths.isEmpty())
                    toCancel=preAuths.get(preAuths.size()-1);
            }
            else
            {
                if(turnOver!=null&&!turnOver.isEmpty())
                    toCancel=turnOver.get(turnOver.size()-1);
            }
            // Both the candidate and the terminal counter must equal the requested number, and a
            // given amount must match exactly. For example, purchase receipt 5 followed by a
            // diagnosis raises the counter to 6, so a reversal of 5 then fails.
            if(toCancel!=null && toCancel.getReceiptNo()==requestReceiptNr && getReceiptNo()==requestReceiptNr && (requestAmount==null || Double.compare(requestAmount, toCancel.getAmount())==0)){
                toCancel.setOriginalTransactionType(toCancel.getTransactionType());
                toCancel.setTransactionType(TransactionType.CANCEL);
                toCancel.createNewTracenumber();
                // receiptNo equals the requested number at this point, so the reversal receipt has
                // the original number, and the counter moves on only afterwards.
                toCancel.setReceiptNo(receiptNo);
                toCancel.resetReceiptByInitialTx();
                receiptNo++;
                if(ConfigByte.isEcrRequiredStatusInformation()) {
                    sendMessage("04FF010E", 1000); //waiting
                    sendMessage("04FF015C", 5000); //paid
                }else
                    terminalCompute(6000);
                sendMessage(createStatusInformationMessage(toCancel), 650);
                lastTransaction=toCancel;
                sendReceipts();
                sendCompletion(200);

                //remove cancelled transaction from the lists for next try
                turnOver.remove(toCancel);
                preAuths.remove(toCancel);
            }else{
                terminalCompute(500);
                if(ConfigByte.isEcrRequiredStatusInformation()) {
                sendMessage("04FF010D", 200); //abort
                    terminalCompute(150);
                }
                // A matching receipt number that failed the other checks ends as an abort. Any
                // other number gives reversal-not-possible. Neither result carries a card or a
                // receipt.
                if(toCancel!=null && toCancel.getReceiptNo()==requestReceiptNr)
                    lastTransaction=new ZVTSimulatorTransaction(getTraceNumberFormat(), ResponseCodes.ABORTKEY_OR_TIMEOUT);
                else
                    lastTransaction=new ZVTSimulatorTransaction(getTraceNumberFormat(), ResponseCodes.REVERSAL_NOT_POSSIBLE);
                sendMessage(createStatusInformationMessage(lastTransaction), 150);
                sendCompletion(800);
            }
        }
    }

    /**
     * Shared by capture and pre-auth cancel. The original pre-auth is found by the long trace
     * number tag inside the TLV container, and the last matching list entry wins. The found
     * transaction is then changed in place into the new type, with a new receipt number, result
     * code and trace number, before the status information and receipts are sent.
     */
    private ZVTSimulatorTransaction processFormerPreAuth(byte[] apdu, TransactionType transactionType) {
        // 6 bytes covers the 3 header bytes plus a BMP with a 2-byte receipt number.
        if(apdu.length<6){
            sendNegativeACK();
            log.info("APDU has not the minimum length - 2 byte receipt no");
        } else if(!checkAPDULength(apdu)){
            sendNegativeACK();
        }else {
            sendPositiveACK();
            terminalCompute(500);
            ZVTSimulatorTransaction toBook=null;
            Double requestAmount = null;
            try{
                requestAmount = Helper.BCDAmountToDouble(findBMP(BMP.AMOUNT, apdu));
            }catch (Exception exc){
                //amount is optional
            }
            //long trace number tag contains original tracenumber
            String requestTraceNr = findTAG(TAG.TRACE_NUMBER_LONG, apdu);
            for(ZVTSimulatorTransaction tx:preAuths){
                if(tx.getTracenumber().equals(requestTraceNr)){
                    toBook=tx;
                }
            }
            // A capture needs an amount that is not zero and not above the reserved one; for
            // example, a 50.00 pre-auth accepts 30.00 but refuses 60.00. A cancel needs no amount
            // or exactly the reserved amount.
            if(toBook!=null && (transactionType==TransactionType.CAPTURE&&requestAmount!=null&&requestAmount!=0&&requestAmount<=toBook.getAmount() || transactionType==TransactionType.PREAUTH_CANCEL && (requestAmount==null || Double.compare(requestAmount, toBook.getAmount())==0))) {
                receiptNo++;
                if(transactionType==TransactionType.PREAUTH_CANCEL){
                    // The cancel replaces the card with the SVK test card before the receipts are
                    // generated.
                    toBook.setCard(TestCards.getSVKCard());
                    toBook.setOriginalTransactionType(toBook.getTransactionType());
                    toBook.setTransactionType(transactionType);
                }else if(transactionType==TransactionType.CAPTURE){
                    toBook.setOriginalTransactionType(toBook.getTransactionType());
                    toBook.setTransactionType(transactionType);
                    // the booked amount, which may be less than the reserved one
                    toBook.setAmount(requestAmount);
                }
                // The receipts are reset so they are built again for the new type, receipt number
                // and trace number.
                toBook.resetReceiptByInitialTx();
                toBook.setReceiptNo(receiptNo);
                toBook.setRc(ResponseCodes.NO_ERROR);
                toBook.createNewTracenumber();
                if(ConfigByte.isEcrRequiredStatusInformation()) {
                    sendMessage("04FF010E", 1000);
                    sendMessage("04FF015C", 5000);
                }else
                    terminalCompute(6000);
                sendMessage(createStatusInformationMessage(toBook), 650);
                lastTransaction=toBook;
                sendReceipts();
                sendCompletion(200);
                return lastTransaction;
            } else {
                terminalCompute(500);
                if(ConfigByte.isEcrRequiredStatusInformation()){
                    sendMessage("04FF010E", 200); //waiting for card
                    sendMessage("04FF011D", 600); //payment not possible
                }
                // A refused request still uses up a receipt number and prints receipts.
                receiptNo++;
                // A refusal is decided by the previous lastTransaction and the trace sent. A card
                // and a trace give DECLINED with that card and amount. No card but a trace gives a
                // system error on the SVK card with amount 0. No trace gives an abort without any
                // data.
                if(lastTransaction!= null && lastTransaction.getCard()!=null && !requestTraceNr.isEmpty())
                    lastTransaction = new ZVTSimulatorTransaction(transactionType, lastTransaction.getCard(), lastTransaction.getAmount(), null, traceNumberFormat, ResponseCodes.ERROR_DECLINED, getReceiptNo());
                else  if(lastTransaction!= null && lastTransaction.getCard()==null && !requestTraceNr.isEmpty())
                    lastTransaction = new ZVTSimulatorTransaction(transactionType, TestCards.getSVKCard(), 0d, null, traceNumberFormat, ResponseCodes.ERROR_SYSTEMERROR, getReceiptNo());
                else
                    lastTransaction = new ZVTSimulatorTransaction(null, null, null, null, getTraceNumberFormat(), ResponseCodes.ABORTKEY_OR_TIMEOUT, getReceiptNo());
                sendMessage(createStatusInformationMessage(lastTransaction), 150);
                sendReceipts();
                sendCompletion(800);
            }
        }
        return lastTransaction;
    }

    /**
     * Resends the status information and receipts of lastTransaction. If nothing has been
     * processed yet, it reports an abort status instead. The minimum of 6 bytes is the header plus
     * the 3 password bytes.
     */
    private void processRepeatReceipt(byte[] apdu) {
        if(apdu.length<6){
            sendNegativeACK();
            log.info("APDU has not the minimum length - 3 byte password");
        } else
        if(!checkAPDULength(apdu)){
            sendNegativeACK();
        }else {
            sendPositiveACK();
            if(lastTransaction==null)
            {
                sendMessage(createStatusInformationMessage(new ZVTSimulatorTransaction(null, null, null, null, getTraceNumberFormat(), ResponseCodes.ABORTKEY_OR_TIMEOUT, getReceiptNo())), 150);
                sendCompletion(1200);
            }
            else {
                sendMessage(createStatusInformationMessage(lastTransaction), 650);
                sendReceipts();
                sendCompletion(800);
            }
        }
    }

    /**
     * Builds an administrative transaction from the current turnover and sends its status and
     * receipts. When close is true, the turnover, the receipt counter and the end-of-day count are
     * changed before the completion goes out.
     */
    private void processTurnoverTotalsCloseBatch(byte[] apdu, boolean close){
        if(!checkAPDULength(apdu)){
            sendNegativeACK();
        }else {
            sendPositiveACK();
            if(ConfigByte.isEcrRequiredStatusInformation()) {
                sendMessage("04FF010E", 200);
                sendMessage("04FF015C", 2200); //paid
            }else
                terminalCompute(2200);
            // The turnover list is passed in as it stands, and receiptNo has already been raised
            // by processInput.
            lastTransaction=new ZVTSimulatorAdministrativeTransaction(close?TransactionType.CLOSE_BATCH:TransactionType.BATCH_TOTALS, getTraceNumberFormat(), ResponseCodes.NO_ERROR, receiptNo, turnOver);
            sendMessage(createStatusInformationMessage(lastTransaction), 650);
            sendReceipts();
            if(close){
                // Resetting after the receipts keeps the printed totals complete. The next
                // transaction then gets receipt number 1.
                turnOver=new LinkedList<>();
                endOfDayCount++;
                receiptNo=0;
            }
            sendCompletion(500);
        }
    }

    private void processDiagnosis(byte[] apdu) {
        if(!checkAPDULength(apdu)){
            sendNegativeACK();
        }else {
            sendPositiveACK();
            if(ConfigByte.isEcrRequiredStatusInformation()) {
                sendMessage("04FF010E", 200);
                sendMessage("04FF015C", 2200); //paid
            }else
            terminalCompute(2000);
            // No status information message is sent for a diagnosis; only the receipts and the
            // completion follow.
            lastTransaction = new ZVTSimulatorAdministrativeTransaction(TransactionType.DIAGNOSIS, getTraceNumberFormat(), ResponseCodes.DIAGNOSIS_NO_ERROR, receiptNo);
            sendReceipts();
            sendCompletion(600);
        }
    }

    private void processLogoff(byte[] apdu) {
        if(!checkAPDULength(apdu)){
            sendNegativeACK();
        }else {
            sendPositiveACK();
            // Sets the config byte back to 0, the same value loadConfig sets at startup.
            ConfigByte.setConfigByte(0);
        }
    }

    private void processStatusEnquiry(byte[] apdu) {
        if(!checkAPDULength(apdu)){
            sendNegativeACK();
        }else {
            sendPositiveACK();
            // The answer is a fixed hex message, sent after the ACK with a 200 ms delay.
            sendMessage("060F17F0F1F9686F626578205433205357323032303032313200", 200);
        }
    }

    /**
     * Takes the config byte from data byte 4 and reads an optional currency plus service-byte or
     * TLV-container entries. It answers with the configured tid padded to 8 digits, or with a
     * fixed message when another currency is requested.
     */
    private void processRegistration(byte[] apdu) {
        // 7 bytes is the minimum: the header, the 3 password bytes and the config byte.
        if(apdu.length<7){
            sendNegativeACK();
            log.info("APDU has not the minimum length - 3 byte password + 1 byte config byte");
        } else
        if(!checkAPDULength(apdu)){
            sendNegativeACK();
        }else {
            sendPositiveACK();
            log.debug("Password: "+Helper.byteArrayToHex(new byte[]{apdu[3],apdu[4],apdu[5]}));
            log.debug("ConfigByte: "+Helper.byteArrayToHex(new byte[]{apdu[6]}));
            // Later handlers ask ConfigByte whether to send intermediate status messages.
            ConfigByte.setConfigByte(apdu[6]);
            // This local variable shadows the static field, which is reached below through
            // this.currency.
            String currency ="";
            // More than 8 bytes means at least two bytes follow the config byte, which are read as
            // the 2-byte currency code.
            if(apdu.length>8) {
                List<Byte> optional = new LinkedList<>();
                for (int i = 7; i < apdu.length; i++) {
                    optional.add(apdu[i]);
                }
                currency=Helper.byteArrayToHex(new byte[]{optional.get(0),optional.get(1)});
                log.debug("Currency: " + currency);
                //remove currency
                LinkedList<Byte> subList = new LinkedList<>(optional.subList(2,optional.size()));
                // Each recognized entry is removed from the front. Anything that cannot be parsed
                // empties the list, which ends the loop.
                while (subList.size()>0){
                    int unsignedByte = Helper.getUnsignedByte(subList.get(0));
                    switch (unsignedByte)  {
                        case 0x03:
                            if(subList.size()<2){
                                log.debug("Can't parse all bytes: "+Helper.byteArrayToHex(Helper.byteListToByteArray(subList)));
                                subList =new LinkedList<>();
                                break;
                            }
                            log.debug("Service-Byte: "+Helper.byteArrayToHex(new byte[]{subList.get(1)}));
                            subList = new LinkedList<>(subList.subList(2,subList.size()));
                            break;
                        case 0x06:
                            log.debug("Got TLV-Container, will send TLV container after transaction..");
                            // Once set, useTLV stays true for every later status message of the
                            // process. The container bytes themselves are dropped.
                            useTLV = true;
                            subList =new LinkedList<>(); //not implemented
                            break;
                        default:
                            log.debug("Can't parse all bytes: "+Helper.byteArrayToHex(Helper.byteListToByteArray(subList)));
                            subList =new LinkedList<>();
                            break;
                    }
                }
            }
            // optional BMP for currency... not supported in simulator
            if(!currency.isEmpty() && !currency.equals(this.currency)){
                //only the configured currency is supported
                sendMessage("841E036F0978", 200);
            }else
                sendMessage("060F0529"+String.format("%8s", tid).replace(' ', '0'), 200);
        }
    }

    /**
     * Each receipt block waits 1 s and goes through sendMessage, so every block needs its own ACK.
     * lastTransaction must be non-null here.
     */
    private void sendReceipts(){
        for(String receipt:lastTransaction.getReceipts()){
            sendMessage(receipt, 1000);
        }
    }

    /**
     * Builds the status-information APDU as hex: BMPs in a fixed order, each added only when its
     * data exists and the transaction kind allows it. Batch totals and close have no terminal id
     * or receipt number and put their amount later. Cancels have no amount. A diagnosis has no
     * currency. An optional TLV container is added last, and the whole string is prefixed by the
     * control field and the computed length.
     */
    private String createStatusInformationMessage(ZVTSimulatorTransaction statusData){
        boolean isAdministrativeTransaction = statusData.getTransactionType()==TransactionType.CLOSE_BATCH||statusData.getTransactionType()==TransactionType.BATCH_TOTALS;
        boolean isDiagnosis = statusData.getTransactionType()==TransactionType.DIAGNOSIS;
        boolean isCancel = statusData.getTransactionType()==TransactionType.CANCEL;
        String bmps = "";
        //add result code
        if(statusData.getRc()!=null)
            bmps += BMP.RESULT_CODE + statusData.getRc().getRC();
        //add amount if available
        if(!isAdministrativeTransaction &&!isCancel && statusData.getAmount()!=null)
            bmps += BMP.AMOUNT + Helper.getBCDAmount(statusData.getAmount());
        //transaction time
        bmps += BMP.TIME+sdfTime.format(statusData.getTransactionDate());
        //transaction date
        bmps += BMP.DATE+sdfDate.format(statusData.getTransactionDate());
        //expire date if available
        if(statusData.getCard()!=null && statusData.getCard().getExp()!=null)
            bmps += BMP.EXPIRE + statusData.getCard().getExp();
        //Card PAN must be LLVAR with prefix
        if(statusData.getCard()!=null && statusData.getCard().getPan()!=null)
            bmps += BMP.PAN+Helper.calcLLVARLength(statusData.getCard().getPan()) + statusData.getCard().getPan();
        //receipt currency code - only supported currency is euro
        if(!isDiagnosis)
            bmps += BMP.CC+currency;
        //additional optional result code
        if(statusData.getCard()!=null && statusData.getRc().RC_FROM_AS!=null)
            bmps += BMP.RESULT_CODE_AS+statusData.getRc().getRCfromAS();
        //Terminal ID left-padded with 0
        if(!isAdministrativeTransaction)
            bmps += BMP.TERMINAL_ID+String.format("%"+BMP.TERMINAL_ID.length*2+"s", getTid()).replace(' ', '0');
        // The receipt number is left-padded with zeros to twice the BMP byte length. For example,
        // with a 2-byte field, receipt 7 becomes "0007".
        if(!isAdministrativeTransaction){
            bmps += BMP.RECEIPT_NO+String.format("%"+BMP.RECEIPT_NO.length*2+"s", statusData.getReceiptNo()).replace(' ', '0');
        }
        //Tracenumber only if enabled in config
        if(getTraceNumberFormat()==1 && (statusData.getAmount()!=null||isDiagnosis))
            bmps += BMP.TRACE+"000000";
        //Total amount for administrative transactions
        if(isAdministrativeTransaction && statusData.getAmount()!=null && statusData.getAmount()>=0)
            bmps += BMP.AMOUNT + Helper.getBCDAmount(statusData.getAmount());
        //Only insert card type if one is set
        if(statusData.getCard()!=null && statusData.getCard().getZVTCardTypeID()!=null)
            bmps += BMP.CARD_TYPE + statusData.getCard().getZVTCardTypeID();
        //Card brand must be LLVAR with prefix
        if(statusData.getCard()!=null && statusData.getCard().getBrand()!=null)
            bmps += BMP.CARD_NAME+Helper.calcLLVARLength(Helper.byteArrayToHex(Helper.decodeString(statusData.getCard().getBrand(), isCodepage437())))+Helper.byteArrayToHex(Helper.decodeString(statusData.getCard().getBrand(), isCodepage437()));
        //Tracenumber only if enabled in config
        if(getTraceNumberFormat()==2)
            bmps += BMP.TRACE+statusData.getTracenumber();

        // The container is added only after a registration sent the TLV option, which set useTLV.
        if(isUseTLV()){
            String tlvs ="";
            //Add reference if enabled in config
            if(isUseReference() && statusData.getReference()!=null&&statusData.getTransactionType()!=TransactionType.PREAUTH) {
                String refTXT = Helper.byteArrayToHex(Helper.decodeString(statusData.getReference(), isCodepage437()));
                tlvs += TAG.REFERENCE + Helper.calcTLVLength(refTXT) + refTXT;
            }
            //Add card info if set
            String ctls="";
            // The card technology and cardholder authentication tags are wrapped in one
            // payment-type TLV whose length covers both.
            if(statusData.getCard()!=null){
                ctls +=TAG.CARD_TECHNOLOGY+Helper.calcTLVLength(statusData.getCard().getZVTCardTechnology().toString())+statusData.getCard().getZVTCardTechnology().toString();
                ctls +=TAG.CARDHOLDER_AUTHENTICATION+Helper.calcTLVLength(statusData.getCard().getZVTCardHolderAuthentication().toString())+statusData.getCard().getZVTCardHolderAuthentication().toString();
                tlvs += TAG.PAYMENT_TYPE+Helper.calcTLVLength(ctls)+ctls;
            }else {
                // Payment transactions without a card, such as the canceled or refused ones, are
                // reported as NFC without cardholder authentication.
                if (statusData.getCard() == null && !isDiagnosis && !isAdministrativeTransaction) {
                    //Simulate NFC transaction without card and card holder authentication
                    ctls += TAG.CARD_TECHNOLOGY + Helper.calcTLVLength("" + CardTechnology.NFC) + CardTechnology.NFC;
                    ctls += TAG.CARDHOLDER_AUTHENTICATION + Helper.calcTLVLength(CardholderAuthentication.NO_CARDHOLDER_AUTHENTICATION.toString()) + CardholderAuthentication.NO_CARDHOLDER_AUTHENTICATION;
                    tlvs += TAG.PAYMENT_TYPE+Helper.calcTLVLength(ctls)+ctls;
                }
            }
            //add application info if set
            if(statusData.getCard()!=null && (statusData.getCard().getAppID()!=null&&!statusData.getCard().getAppID().isEmpty()) ){
                String aid =TAG.APPLICATION_ID+Helper.calcTLVLength(statusData.getCard().getAppID())+statusData.getCard().getAppID();
                // The preferred application name is always encoded with codepage 437, unlike the
                // brand and reference, which follow the configuration.
                String pfn=Helper.byteArrayToHex(Helper.decodeString(statusData.getCard().getPrefAppName(),true));
                aid +=TAG.APPLICATION_PREFFERED_NAME+Helper.calcTLVLength(pfn)+pfn;
                tlvs += TAG.APPLICATION+ Helper.calcTLVLength(aid)+aid;
            }
            //Tracenumber only if enabled in config
            if(getTraceNumberFormat()==1 && (statusData.getAmount()!=null||isDiagnosis||isAdministrativeTransaction))
                tlvs += TAG.TRACE_NUMBER_LONG+ Helper.calcTLVLength(statusData.getTracenumber())+statusData.getTracenumber();
            bmps +=BMP.TLV_CONTAINER + Helper.calcTLVLength(tlvs)+tlvs;
        }
        // The APDU length is computed over all the BMP hex, including the TLV container.
        return ControlField.STATUS_INFORMATION +Helper.calcAPDULength(bmps)+bmps;
    }

    @Override
    public ProtocolType getProtocolType(){
        return ProtocolType.CUSTOM;
    }

    @Override
    public void setInputStream(InputStream stream) {
        this.in=stream;

    }

    @Override
    public void setOutputStream(OutputStream stream) {
        this.out=stream;

    }

    /**
     * Reads one APDU byte by byte and returns it as hex. An end-of-stream class byte closes the
     * socket and gives "", and a timeout on any byte gives null.
     */
    private String readMessage(){
        List<Byte> apdu = new ArrayList<>();
        try {
            byte cla = readByte();
            if (cla == -1) {
                try {
                    log.debug("Client closed socket");
                    getClientSocket().close();
                    return "";
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            apdu.add(cla);
            apdu.add(readByte());
            int len = 0;
            byte lengthByte = readByte();
            apdu.add(lengthByte);
            // A length byte of 0xFF means two more length bytes, low byte first. For example, FF
            // 2C 01 means 0x2C + 1*256 = 300 data bytes.
            if(Helper.getUnsignedByte(lengthByte)==255){
                //long message
                byte lengthLow=readByte();
                byte lengthHigh=readByte();
                apdu.add(lengthLow);
                apdu.add(lengthHigh);
                len=Helper.getUnsignedByte(lengthLow)+Helper.getUnsignedByte(lengthHigh)*256;
            }else
                len=Helper.getUnsignedByte(lengthByte);
            //add all data bytes following the header
            for(int i=0;i<len;i++){
                apdu.add(readByte());
            }
        } catch (TimeoutException e) {
            log.error("Timeout: "+e.getMessage());
            return null;
        }
        // The collected bytes are copied into an array for the hex conversion.
        byte[] received = new byte[apdu.size()];
        int i = 0;
        for (byte b : apdu) {
            received[i] = b;
            i++;
        }
        log.debug("[RECV - HEX] << " + Helper.byteArrayToHex(received));
        return Helper.byteArrayToHex(received);
    }

    /**
     * waits for incoming data with default timeout (180sec)
     */
    protected byte readByte() throws TimeoutException {
        return readByte(TIMEOUT4);
    }

    /**
     * Runs each blocking in.read() on a new single-thread executor so that the wait can be
     * limited. A timeout of 0 or less means the 180 s default. A read error gives -1 like the end
     * of the stream, interrupts give 0, and only TimeoutException reaches the caller.
     */
    protected byte readByte(int timeout) throws TimeoutException {
        if(timeout<=0)
            timeout = TIMEOUT4;

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<Integer> future = pendingRead != null ? pendingRead : executor.submit(new Callable<Integer>() {
            int tmp = 0;
            @Override
            public Integer call() {
                try {
                    tmp=in.read();
                } catch (IOException e) {
                    //read errors end the connection like the end of the stream
                    tmp = -1;
                }
                return tmp;
            }
        });
        pendingRead = null;

        int tmp = 0;
        try {
            tmp = future.get(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException e) {
            //returned as 0
        } catch (TimeoutException e) {
            // a blocked socket read can't be interrupted: it goes on, and its byte is for the next
            // call
            pendingRead = future;
            throw e;
        } finally {
            // On the other paths the future is cancelled; the executor is shut down on every path,
            // so its worker thread ends once its read has ended.
            if (pendingRead == null)
                future.cancel(true);
            executor.shutdown();
        }
        // The int from read() is cut to one byte, so end of stream (-1) comes back as byte -1.
        return  (byte) tmp;

    }

    protected void sendPositiveACK(){
        send(POSITIVE_ACK);
    }

    protected void sendNegativeACK(){
        sendNegativeACK("9A");
    }

    /**
     * Deletes the receipt copy before framing the NAK as 84, the code and 00. For example, the
     * default "9A" becomes "849A00".
     */
    protected void sendNegativeACK(String errorCode){
        ReceiptGenerator.deleteReceiptCopy();
        send("84"+errorCode+"00");
    }

    /**
     * The completion depends on lastTransaction: null sends a fixed message, result "00" sends a
     * plain completion, and any other result code is appended to "061E01".
     */
    protected void sendCompletion(int sleeptime){
        if(lastTransaction==null)
            sendMessage("061E016C", sleeptime);
        else {
            if (lastTransaction.getRc().getRC().equals("00"))
                sendMessage("060F00", sleeptime);
            else
                sendMessage("061E01" + lastTransaction.getRc().getRC(), sleeptime);
        }
    }

    /**
     * Sleeps first so the delay stands for terminal work, then sends and reads replies. Any reply
     * other than the positive ACK, including a timeout, causes a resend. After three resends it
     * gives up without reporting it, and the third resend is not followed by another read.
     */
    protected void sendMessage(String message, int sleeptime){
        terminalCompute(sleeptime);
        if(send(message)){
            //wait for ACK
            for(int i=0;i<MAX_BLOCKREPEATS;i++){
                if(Objects.equals(readMessage(), POSITIVE_ACK))
                    return;
                else
                    send(message);
            }
        }
    }

    /**
     * Writes the hex message as raw bytes. It returns false only on an IOException, in which case
     * sendMessage does not wait for an ACK.
     */
    private boolean send(String message){
        log.debug("[SEND - HEX] >> " + message);
        try {
            out.write(Helper.hexStringToByteArray(message));
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Compares the length byte, or after 0xFF the two length bytes (low byte first), with the
     * number of bytes after the header. For example, 06 00 05 followed by 5 data bytes passes, and
     * an array of 9 bytes with the same length byte fails.
     */
    private boolean checkAPDULength(byte[] apdu){
        log.debug("Check APDU length");
        int length = Helper.getUnsignedByte(apdu[2]);
        int header = 3;
        if(length==255 && apdu.length>=5){
            length = Helper.getUnsignedByte(apdu[3])+Helper.getUnsignedByte(apdu[4])*256;
            header = 5;
        }
        if((apdu.length-header) == length){
            log.debug("APDU length ok");
            return true;
        } else {
            log.warn("APDU length not ok!");
            return false;
        }
    }

    /**
     * Walks the BMPs of the request data in order and returns the hex data of the searched BMP, or
     * "" when it is missing or parsing stops first. Every BMP it passes must be a known one,
     * because its length is needed to skip it.
     */
    private String findBMP(BMP encSearch, byte[] apdu){
        String string = "";
        if(apdu.length>3){
            LinkedList<Byte> apduList=new LinkedList<>();
            int offset = 3;
            // With the 0xFF extended length the data starts after 5 header bytes instead of 3.
            if(Helper.getUnsignedByte(apdu[2])==255){
                offset = 5;
            }
            int cla=Helper.getUnsignedByte(apdu[0]);
            int ins=Helper.getUnsignedByte(apdu[1]);
            // Reversal and refund requests begin with 3 bytes that come before the first BMP and
            // are skipped here.
            if(cla==ControlField.REVERSAL.CLASS &&ins==ControlField.REVERSAL.INSTR){
                //skip 3 byte password
                offset+=3;
            }else if(cla==ControlField.REFUND.CLASS &&ins==ControlField.REFUND.INSTR){
                //skip 3 leading bytes
                offset+=3;
            }
            //copy request data to new list and drop header from apdu
            for(int i=offset;i<apdu.length;i++){
                apduList.add(apdu[i]);
            }
            boolean can_parse = true;
            while (apduList.size()>0 && can_parse){
                boolean found = false;
                for(BMP encType:BMP.values()){
                    if(Helper.getUnsignedByte(apduList.get(0))==encType.BMP){
                        //parse BMP
                        int length = encType.length;
                        if (encType.type.equals("LLVAR"))
                        {
                            if(apduList.size()<3)
                                break;
                            // LLVAR lengths come as F-prefixed digits. For example, F0 F5 gives
                            // "F0F5", parseVarLength removes the F characters, and the length is
                            // 5.
                            String lengthStr = String.format("%X%X", apduList.get(1), apduList.get(2));
                            apduList.subList(1,3).clear();
                            length = parseVarLength(lengthStr);
                        }else if(encType.type.equals("LLLVAR"))
                        {
                            if(apduList.size()<4)
                                break;
                            String lengthStr = String.format("%X%X%X", apduList.get(1), apduList.get(2), apduList.get(3));
                            apduList.subList(1,4).clear();
                            length = parseVarLength(lengthStr);
                        }else if(encType.type.equals("TLV"))
                        {
                            if(apduList.size()<2)
                                break;
                            // Below 0x81 the byte is the length itself. 0x81 means the next byte
                            // is the length, and 0x82 means the next two bytes, high byte first.
                            if(Helper.getUnsignedByte(apduList.get(1))<129){
                                length = Helper.getUnsignedByte(apduList.get(1));
                                apduList.subList(1,2).clear();
                            }else if(Helper.getUnsignedByte(apduList.get(1))==129){
                                if(apduList.size()<3)
                                    break;
                                length = Helper.getUnsignedByte(apduList.get(2));
                                apduList.subList(1,3).clear();
                            }else if(Helper.getUnsignedByte(apduList.get(1))==130){
                                if(apduList.size()<4)
                                    break;
                                length = Helper.getUnsignedByte(apduList.get(2))*256+Helper.getUnsignedByte(apduList.get(3));
                                apduList.subList(1,4).clear();
                            }
                        }
                        // A length that could not be parsed or that runs past the data stops the
                        // search.
                        if(length<0 || length+1>apduList.size())
                            break;
                        encType.length = length;

                        String data = Helper.byteArrayToHex(Helper.byteListToByteArray(new LinkedList<>(apduList.subList(1,  encType.length+1))));
                        // The BMP tag and its data are removed so the next loop pass starts at the
                        // following BMP.
                        apduList.subList(0, encType.length + 1).clear();
                        found = true;
                        if(encSearch==encType){
                            string = data;
                            can_parse=false;
                        }
                        break; //no further search needed
                    }
                }
                if(!found) {
                    log.warn("Can't parse all BMPs: "+Helper.byteArrayToHex(Helper.byteListToByteArray(apduList)));
                    can_parse=false;
                }
            }
        }
        return string;
    }

    /**
     * Removes every F character and reads the rest as a decimal number. For example, "F1F2F3"
     * becomes "123". Any text that is not a number gives -1, which makes findBMP stop.
     */
    private static int parseVarLength(String lengthStr){
        try{
            return Integer.parseInt(lengthStr.replaceAll("F",""));
        }catch (NumberFormatException e){
            return -1;
        }
    }

    /**
     * Finds a tag inside the TLV container BMP and returns its value as hex, or "" when it is
     * missing or the data ends early. Constructed tags are entered instead of skipped, so nested
     * tags such as the long trace number are found too.
     */
    private String findTAG(TAG  encSearch, byte[] apdu){
        String string = "";
        List<Byte> apduList=new LinkedList<>();
        for(byte b:Helper.hexStringToByteArray((findBMP(BMP.TLV_CONTAINER, apdu)))){
            apduList.add(b);
        }
        while (apduList.size()>0){
            boolean isConstructed;
            do{
                if(apduList.isEmpty())
                    return string;
                //bit 6 of the first tag byte marks a constructed TLV
                isConstructed  = BitSet.valueOf(new byte[]{apduList.get(0)}).get(5);
                int iTagType = Helper.getUnsignedByte(apduList.get(0));
                int index;
                //check if multi-byte TVLTag
                if(iTagType!=0x1F && iTagType!=0xFF)
                {
                    index=1;
                }else{
                    index=1;
                    BitSet tagByte;
                    // Each following tag byte is appended as long as the previous one has its 0x80
                    // bit set. For example, 1F 26 gives the tag 0x1F26.
                    do{
                        if(index>=apduList.size())
                            return string;
                        tagByte = BitSet.valueOf(new byte[]{apduList.get(index)});
                        iTagType = Integer.parseInt(String.format("%02X",iTagType) + String.format("%02X", apduList.get(index)),16);
                        index++;
                    }while(tagByte.get(7));
                }
                apduList.subList(0,index).clear(); // remove current tag
                if(apduList.isEmpty())
                    return string;
                //parse the length
                int length;
                if(Helper.getUnsignedByte(apduList.get(0))<129){
                    length = Helper.getUnsignedByte(apduList.get(0));
                    apduList.subList(0,1).clear();
                }else if(Helper.getUnsignedByte(apduList.get(0))==129){
                    if(apduList.size()<2)
                        return string;
                    length = Helper.getUnsignedByte(apduList.get(1));
                    apduList.subList(0,2).clear();
                }else if(Helper.getUnsignedByte(apduList.get(0))==130){
                    if(apduList.size()<3)
                        return string;
                    length = (Helper.getUnsignedByte(apduList.get(1))*256)+Helper.getUnsignedByte(apduList.get(2));
                    apduList.subList(0,3).clear();
                }else{
                    length = 0;
                }
                if(length>apduList.size())
                    return string;
                byte[] data=new byte[length];
                for(int i=0;i<length;i++){
                    data[i]=apduList.get(i);
                }
                //constructed TLVs are parsed further into their content
                if(!isConstructed)
                    apduList.subList(0,length).clear(); //remove current TLV
                if(encSearch.TAG == iTagType){

                    return Helper.byteArrayToHex(data);
                }
            }while (isConstructed);
        }

        return string;
    }
    
	/**
	 * Simulate terminal compute by sleeping for
	 * given time (ms) 
	 * 
	 * @param time sleep time in ms
	 */
	private void terminalCompute(long time) {
		try{
			// With the no-wait setting, every delay becomes 200 ms. For example, the 5200 ms card
			// step and the 250 ms request pause both take 200 ms.
			if (terminalComputeNoWaitTime)
				//Wait unrelevant
				time = 200;
			Thread.sleep(time);
		}catch(Exception e){
			log.error(e.getMessage());
		}
	}

}
