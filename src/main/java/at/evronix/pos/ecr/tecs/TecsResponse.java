/*
 * Parses one fixed-width terminal reply into the fields of the shared Response type. Each field is
 * cut from a fixed offset; the first four characters, which generate uses as the length header,
 * are skipped. Some fixed areas hold semicolon-separated KEY=value entries: the ECR data carries
 * end-of-day totals, terminal id, host and versions; the receipt header carries network settings;
 * the receipt footer carries CVM and contactless flags. Any exception stops parsing, but the
 * fields set before it are kept. A response code left empty at the end is replaced by a fixed
 * error code.
 */
package at.evronix.pos.ecr.tecs;

import at.evronix.pos.ecr.Response;
import at.evronix.pos.ecr.TransactionType;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class TecsResponse extends Response {

    private String messageType;

    public TecsResponse(String response) {
        String bankkey="";
        String bankAccount="";

        log.debug("Parsing TecsClient response");
        try {
            // Offsets 0 to 3 are the length header, so the transaction id occupies the same 20
            // characters as in the request.
            setTransactionId(response.substring(4, 24));
            log.debug("TransactionId {" + getTransactionId() + "}");

            setMessageType(response.substring(24, 28));
            log.debug("MessageType {" + getMessageType() + "}");

            try {
                // A malformed date is only printed, and parsing continues with the next field.
                setTransactionDate(new SimpleDateFormat("yyyyMMddHHmmss").parse(response.substring(28, 42)));
                log.debug("TransactionDate {" + getTransactionDate() + "}");
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String authCode = response.substring(42, 51).trim();
            // A blank authorisation code is not stored, so the base value stays in place.
            if (!"".equals(authCode)) {
                setAuthCode(authCode);
            }
            log.debug("AuthCode {" + getAuthCode() + "}");

            String responseCode = response.substring(51, 55);
            // These four codes mark the reply as successful. Any other code leaves the ok flag at
            // the base default and is still stored as the response code.
            if ("0000".equals(responseCode) ||
                "8018".equals(responseCode) ||
                "8019".equals(responseCode) ||
                "8020".equals(responseCode)) {
                setOk(true);
            }
            setResponseCode(responseCode);
            log.debug("ResponseCode {" + getResponseCode() + "}");
            setResponseText(response.substring(55, 135).trim());
            log.debug("ResponseText {" + getResponseText() + "}");

            String txTypeString = response.substring(135, 137).trim();
            TransactionType txType = TransactionType.UNKNOWN;
            // Only L is recognised; every other value maps to UNKNOWN.
            if (txTypeString.equals("L")) {
                txType = TransactionType.PURCHASE;
            }
            setTransactionType(txType);
            log.debug("TransactionType {" + getTransactionType() + " "+txTypeString+"}");

            String pan = response.substring(137, 177).trim();
            String[] panInfos = pan.split("_");
            // The PAN area holds the number and a four-character expiry joined by an underscore.
            // Expiry 1234 is stored as 34/12. The card number keeps the last four digits,
            // right-aligned in 16 characters with X as fill, e.g. XXXXXXXXXXXX1234. Without an
            // underscore, none of these fields are set.
            if(panInfos.length>1) {
                if (panInfos[1].length() == 4) {
                    setExpiry(panInfos[1].substring(2) + "/" + panInfos[1].substring(0, 2));
                    log.debug("Expire {" + getExpiry() + "}");
                }
                setPAN(panInfos[0]);
                log.debug("PAN {" + getPAN() + "}");
                setCardNumber(String.format("%1$16s", panInfos[0].substring(panInfos[0].length() - 4)).replace(" ", "X"));
                log.debug("Card {" + getCardNumber() + "}");
            }

            String acquirer = response.substring(177, 217).trim();
            // The first entry is the acquirer and the second the brand; for example, A;B sets
            // acquirer A and brand B.
            String[] acquirerInfos = acquirer.split(";");
            if(acquirerInfos.length>0) setAcquirer(acquirerInfos[0]);
            log.debug("Acquirer {" + getAcquirer() + "}");
            if(acquirerInfos.length>1) setBrand(acquirerInfos[1]);
            log.debug("Brand {" + getBrand() + "}");

            setVu(response.substring(217, 232).trim().intern());
            log.debug("VU {" + getVu() + "}");

            setOperator(response.substring(232,244).trim());
            log.debug("Operator {" + getOperator() + "}");

            setSerialNo(response.substring(244, 253).trim());
            log.debug("Serial {" + getSerialNo() + "}");

            // Characters 253 to 272 and 279 to 284 are not read.
            setStan(response.substring(273, 279));
            log.debug("STAN {" + getStan() + "}");

            setServiceCode(response.substring(285, 288).trim());
            log.debug("ServiceCode {" + getServiceCode() + "}");

            String ECRData = response.substring(288, 538).trim();
            log.debug("ECRData {" + ECRData + "}");
            String[] ECRSplits = ECRData.split(";");
            for (String splitedString : ECRSplits) {
                // For example, EOD=TOTAL:3:12345:1:0 sets credit count 3, credit amount 123.45,
                // debit count 1 and debit amount 0.0. A missing part or a non-number only logs and
                // skips the remaining totals.
                if (splitedString.toUpperCase().startsWith("EOD=TOTAL") )
                {
                    String[] splitedEOD = splitedString.split(":");

                    try {
                        setTotalCountCredit(Integer.parseInt(splitedEOD[1]));
                        setTotalAmountCredit(splitedEOD[2].equals("0") ? 0.0D : bcdAmountToDouble(splitedEOD[2]));
                        setTotalCountDebit(Integer.parseInt(splitedEOD[3]));
                        setTotalAmountDebit(splitedEOD[4].equals("0") ? 0.0D : bcdAmountToDouble(splitedEOD[4]));
                    } catch (Exception e) {
                        log.debug("Can't parse EOD tx count or eod amount! " + e);
                    }
                }
                if (splitedString.toUpperCase().startsWith("TID") )
                {
                    try {
                        String[] splitedTID = splitedString.split("=");
                        // The regex strips leading zeros but keeps one digit, so 0000 becomes 0
                        // and 00001234 becomes 1234. getHardwareTerminalID returns this value for
                        // the comparison in TecsECR.getResponse.
                        setHardwareTerminal(splitedTID[1].replaceFirst("^0+(?!$)", ""));
                    } catch (Exception e) {
                        log.debug("Can't parse TID " + e);
                    }
                }
                if (splitedString.toUpperCase().startsWith("HOST") )
                {
                    try {
                        // An entry with no equals sign throws an index exception, which is logged;
                        // the other entries are still read.
                        String[] splitedHOST = splitedString.split("=");
                        setHost(splitedHOST[1]);
                    } catch (Exception e) {
                        log.debug("Can't parse HOST " + e);
                    }
                }
                if (splitedString.toUpperCase().startsWith("MEDIA") )
                {
                    try {
                        String[] splitedMEDIA = splitedString.split("=");
                        setNetworkMedia(splitedMEDIA[1]);
                    } catch (Exception e) {
                        log.debug("Can't parse MEDIA " + e);
                    }
                }
                if (splitedString.toUpperCase().startsWith("NAT") )
                {
                    try {
                        String[] splitedNAT = splitedString.split("=");
                        setSwVersion(splitedNAT[1]);
                    } catch (Exception e) {
                        log.debug("Can't parse NAT " + e);
                    }
                }
                if (splitedString.toUpperCase().startsWith("PKG") )
                {
                    try {
                        String[] splitedPKG = splitedString.split("=");
                        setPackageVersion(splitedPKG[1]);
                    } catch (Exception e) {
                        log.debug("Can't parse PKG " + e);
                    }
                 }
            }

            // For brand ELV, the card number is replaced by bank code and account joined with D.
            // For example, BLZ=123 and KTO=456 give 123D456. Each value is taken after the first
            // equals sign of its entry.
            if ( getBrand()!= ""
                 && getBrand().toUpperCase().equals("ELV")
                 && ECRData != ""
                 && ECRData.toUpperCase().contains("BLZ")
                 && ECRData.toUpperCase().contains("KTO") ) {

                for (String splitedString : ECRSplits) {
                    if (splitedString.toUpperCase().contains("BLZ")) {
                        bankkey = splitedString.substring(splitedString.indexOf('=') + 1);
                    }
                    if (splitedString.toUpperCase().contains("KTO")) {
                        bankAccount = splitedString.substring(splitedString.indexOf('=') + 1);
                    }
                }
                // set ELV account information as card number
                setCardNumber(String.format("%1$sD%2$s",bankkey, bankAccount));
            }

            // The exchange rate, amounts, merchant name and merchant address are only logged, not
            // stored.
            String ExchangeRate = response.substring(538, 558).trim();
            log.debug("ExchangeRate {" + ExchangeRate + "}");

            String TransactionAmount = response.substring(558, 578).trim();
            log.debug("TransactionAmount {" + TransactionAmount + "}");

            String BalanceAmount = response.substring(578, 598).trim();
            log.debug("BalanceAmount {" + BalanceAmount + "}");

            String MerchantName = response.substring(598, 623).trim();
            log.debug("MerchantName {" + MerchantName + "}");

            String MerchantAddress = response.substring(623, 673).trim();
            log.debug("MerchantAddress {" + MerchantAddress + "}");

            String ReceiptHeader = response.substring(673, 773).trim();
            log.debug("ReceiptHeader {" + ReceiptHeader + "}");
            String[] ReceiptHeaderSplits= ReceiptHeader.split(";");
            for (String splitedString : ReceiptHeaderSplits) {
                // Checks use else-if, so each header entry sets at most one network field.
                if (splitedString.toUpperCase().startsWith("IP") ) {
                    try {
                        String[] splitedIP = splitedString.split("=");
                        setTerminalIpAddress(splitedIP[1]);
                    } catch (Exception e) {
                        log.debug("Can't parse IP " + e);
                    }
                }
                else if (splitedString.toUpperCase().startsWith("SM") ) {
                    try {
                        String[] splitedSM = splitedString.split("=");
                        setTerminalSubnetMask(splitedSM[1]);
                    } catch (Exception e) {
                        log.debug("Can't parse SM " + e);
                     }
                }
                else if (splitedString.toUpperCase().startsWith("GW") ) {
                    try {
                        String[] splitedGW = splitedString.split("=");
                        setTerminalGateway(splitedGW[1]);
                    } catch (Exception e) {
                        log.debug("Can't parse GW " + e);
                    }
                }
                else if (splitedString.toUpperCase().startsWith("MAC") ) {
                    try {
                        String[] splitedMAC = splitedString.split("=");
                        setMacAddress(splitedMAC[1]);
                    } catch (Exception e) {
                        log.debug("Can't parse MAC " + e);
                    }
                }
            }

            String ReceiptFooter = response.substring(773, 873).trim();
            log.debug("ReceiptFooter {" + ReceiptFooter + "}");
            String[] ReceiptFooterSplits = ReceiptFooter.split(";");
            // Defaults first, so a footer without CVM entries still yields NO CVM, no signature
            // and not contactless.
            setContactless(false);
            setSignature(false);
            setCVM("NO CVM");
            // Entries are applied in order, so a later CVM entry overrides an earlier one.
            for (String splitedString : ReceiptFooterSplits) {
                if (splitedString.toUpperCase().startsWith("AID") ) {
                    // substring(4) skips AID plus one separator character, and substring(3) below
                    // skips AC:.
                    setApplicationIdentifier(splitedString.substring(4).trim());
                }
                if (splitedString.toUpperCase().startsWith("AC:") ) {
                    setActionCode(splitedString.substring(3).trim());
                }
                if (splitedString.toUpperCase().startsWith("PIN") ) {
                    setSignature(false);
                    setCVM("PIN");
                }
                if (splitedString.toUpperCase().startsWith("SIGNATURE") ) {
                    setSignature(true);
                    setCVM("SIGNATURE");
                }
                if (splitedString.toUpperCase().startsWith("NO CVM") ) {
                    setSignature(false);
                    setCVM("NO CVM");
                }
                if (splitedString.toUpperCase().startsWith("CTLS") ) {
                    setContactless(true);
                    setSignature(false);

                    // contactless transactions need no signature
                    if("SIGNATURE".equals(getCVM().toUpperCase())) {
                        setCVM("NO CVM");
                    }
                }
            }
            //correction for contactless transactions
            if (ECRData.toUpperCase().contains("CTLS")) {
                setContactless(true);
                setSignature(false);
            }
            log.debug("CTLS {" + isContactless() + "}");
            log.debug("SIGNATURE {" + isSignature() + "}");
            log.debug("CVM {" + getCVM() + "}");

            String BonusPoints = response.substring(873, 973).trim();
            log.debug("BonusPoints {" + BonusPoints + "}");
            String[] BonusPointsSplits = BonusPoints.split(";");
            for (String splitedString : BonusPointsSplits) {
                // An SN entry here overrides the serial number read from the fixed field at 244.
                if (splitedString.toUpperCase().startsWith("SN")) {
                    try {
                        String[] splitedSN = splitedString.split("=");
                        setSerialNo(splitedSN[1]);
                    } catch (Exception e) {
                        log.debug("Can't parse SN " + e);
                    }
                }
            }

            String ExchangeRateFee = response.substring(973, 993).trim();
            log.debug("ExchangeFee {" + ExchangeRateFee + "}");
        } catch (Exception e) {
            // A reply shorter than an offset read above ends parsing here, and the fields set so
            // far are kept.
            log.error(e.getMessage()+" "+e);
        }

        // Falls kein Parsing mehr möglich ist, Response auf definierten Fehlerwert setzen
        if(getResponseCode().isEmpty()) {
            setResponseCode("9999");
            setResponseText("Error during parse response message");
        }
    }

    /**
     * Treats the last two digits as cents, so 12345 becomes 123.45. A one-character string makes
     * the insert position negative, which is why callers pass a lone 0 straight through as 0.0.
     */
    private static Double bcdAmountToDouble(String amount) {
        StringBuilder builder = new StringBuilder(amount);
        return Double.parseDouble(builder.insert(builder.length() - 2, ".").toString());
    }

    /**
     * These overrides only call the base class. Declaring them in this package lets TecsECR, which
     * is not a subclass, call the protected setters and getters.
     */
    @Override
    protected void setClientId(String clientId) {
        super.setClientId(clientId);
    }

    @Override
    protected void setAmount(double amount) {
        super.setAmount(amount);
    }

    @Override
    protected void setReference(String reference) {
        super.setReference(reference);
    }

    @Override
    protected void setTerminal(String terminal) {
        super.setTerminal(terminal);
    }

    @Override
    protected void setCurrency(String currency) {
        super.setCurrency(currency);
    }

    protected String getMessageType() {
        return messageType;
    }

    private void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    @Override
    public void setLanguage(String language) {
        super.setLanguage(language);
    }

    @Override
    protected void setTransactionType(TransactionType transactionType) {
        super.setTransactionType(transactionType);
    }

    @Override
    protected boolean isDiagnosisReturnsDifferentTID() {
        return super.isDiagnosisReturnsDifferentTID();
    }

    @Override
    protected void setDiagnosisReturnsDifferentTID(boolean diagnosisReturnsDifferentTID) {
        super.setDiagnosisReturnsDifferentTID(diagnosisReturnsDifferentTID);
    }

    @Override
    protected String getHardwareTerminalID() {
        // Returns the value set from the TID entry of the ECR data.
        return getHardwareTerminal();
    }
}
