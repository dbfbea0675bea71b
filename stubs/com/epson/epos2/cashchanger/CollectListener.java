/*
 * Stand-in for the ePOS2 SDK's CollectListener (com.epson.epos2.cashchanger): just the callback
 * that mono.com.epson.epos2.cashchanger.CollectListenerImplementor implements.
 */
package com.epson.epos2.cashchanger;

public interface CollectListener
{
	void onCChangerCollect (CashChanger p0, int p1);
}
