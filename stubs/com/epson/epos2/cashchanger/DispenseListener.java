/*
 * Stand-in for the ePOS2 SDK's DispenseListener (com.epson.epos2.cashchanger): just the
 * callback that mono.com.epson.epos2.cashchanger.DispenseListenerImplementor implements.
 */
package com.epson.epos2.cashchanger;

public interface DispenseListener
{
	void onCChangerDispense (CashChanger p0, int p1);
}
