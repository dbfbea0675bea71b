/*
 * The kinds of transaction and service command an ECR client or terminal simulator handles.
 */
package at.evronix.pos.ecr;

public enum TransactionType {
	PURCHASE, MOTO, REFUND, CANCEL, PREAUTH, CAPTURE, PREAUTH_CANCEL,
	STATUS, CONNECTION_STATUS, DIAGNOSIS, CLOSE_BATCH, BATCH_TOTALS,
	OPEN_SYSTEM_MENU, RESTART_APPLICATION, UNKNOWN
}
