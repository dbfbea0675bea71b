/*
 * Stand-in for the ePOS2 SDK's StatusChangeListener (com.epson.epos2.printer): just the
 * callback that velmetro.StatusChanged implements.
 */
package com.epson.epos2.printer;

public interface StatusChangeListener
{
	void onPtrStatusChange (Printer printer, int eventType);
}
