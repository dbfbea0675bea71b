/*
 * Stand-in for the ePOS2 SDK's CashCountListener (com.epson.epos2.cashchanger): just the
 * callback that mono.com.epson.epos2.cashchanger.CashCountListenerImplementor implements.
 */
package com.epson.epos2.cashchanger;

public interface CashCountListener
{
	void onCChangerCashCount (CashChanger p0, int p1, java.util.Map p2);
}
