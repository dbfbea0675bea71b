/*
 * Stand-in for the ePOS2 SDK's ReceiveListener (com.epson.epos2.printer): just the callback
 * that velmetro.ReceiveListener implements.
 */
package com.epson.epos2.printer;

public interface ReceiveListener
{
	void onPtrReceive (Printer printer, int code, PrinterStatusInfo statusInfo, String jobId);
}
