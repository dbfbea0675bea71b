/*
 * Stand-in for the ePOS2 SDK's StatusUpdateListener (com.epson.epos2.cashchanger): just the
 * callback that mono.com.epson.epos2.cashchanger.StatusUpdateListenerImplementor implements.
 */
package com.epson.epos2.cashchanger;

public interface StatusUpdateListener
{
	void onCChangerStatusUpdate (CashChanger p0, int p1);
}
