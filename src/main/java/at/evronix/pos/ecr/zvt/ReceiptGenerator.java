/*
 * Builds the receipts of the ZVT simulator as print text blocks (06 D3): a TLV container with the
 * receipt type (1F07: 01 merchant, 02 customer, 03 administration) and the print texts (25), one
 * text line (07) per receipt line, in the terminal language. The last receipt built is kept as
 * the receipt copy until a NAK deletes it.
 */
package at.evronix.pos.ecr.zvt;

import at.evronix.helper.I18n;
import at.evronix.helper.ResponseCodes;
import at.evronix.helper.TestCards;
import at.evronix.pos.ecr.ReceiptHeader;
import at.evronix.pos.ecr.TransactionType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * All methods are static and share receiptCopy, so each receipt built replaces the copy kept for
 * every caller.
 */
class ReceiptGenerator {

    /**
     * Width of a receipt line in characters: line pads the gap so label plus value fill it, e.g.
     * "Amount" and "EUR 12.50" get nine spaces.
     */
    private static final int WIDTH = 24;
    private static String receiptCopy = "";

    static String getTransactionReceipt(ReceiptHeader header, ZVTSimulatorTransaction tx) {
        List<String> lines = new ArrayList<>();
        boolean administrative = tx instanceof ZVTSimulatorAdministrativeTransaction;
        boolean customer = header == ReceiptHeader.CUSTOMER;
        // Only a customer receipt with short customer receipts switched on leaves out terminal ID,
        // receipt number, trace, PAN and AID.
        boolean full = !customer || !ZVTClientSimulator.isShortCustomerReceipt();
        // Administration receipts carry no customer or merchant copy header.
        if (!administrative)
            lines.add(I18n.get(customer ? "customerCopy" : "merchantCopy"));
        lines.add(I18n.get(tx.getTransactionType().name()));
        lines.add(line(I18n.get("date"), new SimpleDateFormat("dd.MM.yyyy").format(tx.getTransactionDate())));
        lines.add(line(I18n.get("time"), new SimpleDateFormat("HH:mm:ss").format(tx.getTransactionDate())));
        if (full) {
            lines.add(line(I18n.get("terminalId"), ZVTClientSimulator.getTid()));
            lines.add(line(I18n.get("receiptNo"), String.format("%04d", tx.getReceiptNo())));
        }
        if (administrative) {
            List<ZVTSimulatorTransaction> turnOver = ((ZVTSimulatorAdministrativeTransaction) tx).getTurnOver();
            if (tx.getTransactionType() == TransactionType.CLOSE_BATCH)
                lines.add(line(I18n.get("batchNo"), String.format("%04d", ZVTClientSimulator.getEndOfDayCount() + 1)));
            if (turnOver != null) {
                // count and sum per transaction type, in the order they first occur
                Map<TransactionType, double[]> totals = new LinkedHashMap<>();
                for (ZVTSimulatorTransaction booked : turnOver) {
                    // Index 0 counts the bookings of a type and index 1 sums their amounts; a type
                    // seen for the first time starts at zero.
                    double[] sum = totals.computeIfAbsent(booked.getTransactionType(), t -> new double[2]);
                    sum[0]++;
                    sum[1] += booked.getAmount();
                }
                for (Map.Entry<TransactionType, double[]> sum : totals.entrySet()) {
                    // The count is kept as a double, so it is cast to print 3x rather than 3.0x.
                    lines.add(line(I18n.get(sum.getKey().name()), (int) sum.getValue()[0] + "x"));
                    lines.add(line("", amount(sum.getValue()[1], tx.getCurrency())));
                }
                // The per-type sums are all positive, while this total subtracts refunds, as the
                // administrative transaction computes it.
                lines.add(line(I18n.get("total"), amount(tx.getAmount(), tx.getCurrency())));
            }
        } else {
            TestCards card = tx.getCard();
            if (full && !tx.getTracenumber().isEmpty())
                lines.add(line(I18n.get("trace"), tx.getTracenumber()));
            if (card != null) {
                lines.add(card.getBrand());
                if (full) {
                    // Every character with at least four more after it becomes a star, so a
                    // 16-digit PAN shows 12 stars and its last four digits.
                    lines.add(line("PAN", card.getPan().replaceAll(".(?=.{4})", "*")));
                    if (!card.getAppID().isEmpty())
                        lines.add(line("AID", card.getAppID()));
                }
            }
            if (tx.getAmount() != null)
                lines.add(line(I18n.get("amount"), amount(tx.getAmount(), tx.getCurrency())));
            if (ZVTClientSimulator.isUseReference() && tx.getReference() != null && !tx.getReference().isEmpty())
                lines.add(line(I18n.get("reference"), tx.getReference()));
            if (card != null)
                lines.add(card.getZVTCardHolderAuthentication().getCardHolderAuthenticationText());
        }
        // Anything but the two no-error codes prints as declined followed by the result code.
        lines.add(tx.getRc() == ResponseCodes.NO_ERROR || tx.getRc() == ResponseCodes.DIAGNOSIS_NO_ERROR
                ? I18n.get("approved") : I18n.get("declined") + " " + tx.getRc().getRC());
        // The signature line goes only on the merchant receipt of a card payment whose cardholder
        // verification text is SIGNATURE.
        if (!administrative && !customer && tx.getCard() != null
                && tx.getCard().getZVTCardHolderAuthentication().getCardHolderAuthenticationText().equals("SIGNATURE")) {
            lines.add("");
            lines.add("________________________");
            lines.add(I18n.get("signature"));
        }
        String greetings = ZVTClientSimulator.getSeasonsGreetings();
        if (!administrative && greetings != null && !greetings.isEmpty())
            lines.add(greetings);

        String texts = "";
        for (String text : lines) {
            // Each line is encoded according to the code page 437 setting, turned into hex and
            // wrapped as a text-line TLV with its computed length.
            String hex = Helper.byteArrayToHex(Helper.decodeString(text, ZVTClientSimulator.isCodepage437()));
            texts += TAG.TEXT_LINE + Helper.calcTLVLength(hex) + hex;
        }
        String type = administrative ? "03" : customer ? "02" : "01";
        // The receipt type has a fixed length of one byte; the print texts wrap all text lines,
        // and the TLV container wraps both.
        String tlvs = TAG.RECEIPT_TYPE + "01" + type + TAG.PRINT_TEXTS + Helper.calcTLVLength(texts) + texts;
        String data = BMP.TLV_CONTAINER + Helper.calcTLVLength(tlvs) + tlvs;
        // Stored before returning so getReceiptCopy gives the same APDU; the administrative
        // transaction reads the copy right after this call.
        receiptCopy = ControlField.PRINT_TEXT_BLOCK + Helper.calcAPDULength(data) + data;
        return receiptCopy;
    }

    static String getReceiptCopy() {
        return receiptCopy;
    }

    static void deleteReceiptCopy() {
        receiptCopy = "";
    }

    private static String amount(double amount, String currency) {
        // Locale.ROOT keeps the decimal point a dot whatever the default locale: 12.5 with
        // currency "0978" prints "EUR 12.50".
        return ("0978".equals(currency) ? "EUR" : currency) + String.format(Locale.ROOT, " %.2f", amount);
    }

    /**
     * The label on the left and the value on the right of a receipt line.
     */
    private static String line(String label, String value) {
        // At least one space is kept, so a label and value of 24 or more characters together make
        // a line longer than WIDTH.
        return label + " ".repeat(Math.max(1, WIDTH - label.length() - value.length())) + value;
    }
}
