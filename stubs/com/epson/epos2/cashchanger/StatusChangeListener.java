/*
 * Stand-in for the ePOS2 SDK's StatusChangeListener (com.epson.epos2.cashchanger): just the
 * callback that mono.com.epson.epos2.cashchanger.StatusChangeListenerImplementor implements.
 */
package com.epson.epos2.cashchanger;

public interface StatusChangeListener
{
	void onCChangerStatusChange (CashChanger p0, int p1, java.util.Map p2);
}
