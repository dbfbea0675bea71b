/*
 * Stand-in for the ePOS-Device SDK's DataListener (com.epson.eposdevice.scanner): just the
 * callback that mono.com.epson.eposdevice.scanner.DataListenerImplementor implements.
 */
package com.epson.eposdevice.scanner;

public interface DataListener
{
	void onScanData (String p0, String p1, String p2);
}
