/*
 * Stand-in for the payment app's transaction result (TransactionResultEntity). The peers only
 * hand it on unchanged through onTransactionResult, so it has no members.
 */
package cn.nexgo.smartconnect.model;

public class TransactionResultEntity
{
}
