/*
 * Stand-in for the ePOS2 SDK's DirectIOListener (com.epson.epos2.cashchanger): just the
 * callback that mono.com.epson.epos2.cashchanger.DirectIOListenerImplementor implements.
 */
package com.epson.epos2.cashchanger;

public interface DirectIOListener
{
	void onCChangerDirectIO (CashChanger p0, int p1, int p2, String p3);
}
