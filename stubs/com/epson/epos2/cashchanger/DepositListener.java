/*
 * Stand-in for the ePOS2 SDK's DepositListener (com.epson.epos2.cashchanger): just the callback
 * that mono.com.epson.epos2.cashchanger.DepositListenerImplementor implements.
 */
package com.epson.epos2.cashchanger;

public interface DepositListener
{
	void onCChangerDeposit (CashChanger p0, int p1, int p2, int p3, java.util.Map p4);
}
