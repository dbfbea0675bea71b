/*
 * A diagnosis, turnover totals or end of day of the ZVT simulator. Totals and end of day keep the
 * turnover since the last end of day; their amount is the sum of purchases and captures less the
 * refunds. They print one administration receipt when the register asks for those.
 */
package at.evronix.pos.ecr.zvt;

import at.evronix.helper.ResponseCodes;
import at.evronix.pos.ecr.ReceiptHeader;
import at.evronix.pos.ecr.TransactionType;

import java.util.LinkedList;
import java.util.List;

class ZVTSimulatorAdministrativeTransaction extends ZVTSimulatorTransaction {

	private final List<ZVTSimulatorTransaction> turnOver;

	public ZVTSimulatorAdministrativeTransaction(TransactionType transactionType, int tracenumberFormat,
			ResponseCodes rc, int receiptNo, List<ZVTSimulatorTransaction> turnOver) {
		super(transactionType, null, total(turnOver), null, tracenumberFormat, rc, receiptNo);
		this.turnOver = turnOver;
	}

	public ZVTSimulatorAdministrativeTransaction(TransactionType transactionType, int tracenumberFormat,
			ResponseCodes rc, int receiptNo) {
		this(transactionType, tracenumberFormat, rc, receiptNo, null);
	}

	private static Double total(List<ZVTSimulatorTransaction> turnOver) {
		if (turnOver == null)
			return null;
		double total = 0;
		for (ZVTSimulatorTransaction tx : turnOver) {
			total += tx.getTransactionType() == TransactionType.REFUND ? -tx.getAmount() : tx.getAmount();
		}
		return total;
	}

	public List<ZVTSimulatorTransaction> getTurnOver() {
		return turnOver;
	}

	@Override
	public List<String> getReceipts() {
		receipts = new LinkedList<String>();
		receiptCopy = new LinkedList<String>();
		if (ConfigByte.isEcrPrintsAdministrationReceipt()) {
			receipts.add(ReceiptGenerator.getTransactionReceipt(ReceiptHeader.SALES, this));
			receiptCopy.add(ReceiptGenerator.getReceiptCopy());
		}
		return receipts;
	}
}
