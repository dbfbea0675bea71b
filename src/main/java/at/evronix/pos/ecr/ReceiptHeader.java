/*
 * Which copy a receipt is: the merchant's (sales) copy or the customer's copy.
 */
package at.evronix.pos.ecr;

public enum ReceiptHeader {
	SALES, CUSTOMER
}
