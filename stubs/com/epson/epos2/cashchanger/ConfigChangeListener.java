/*
 * Stand-in for the ePOS2 SDK's ConfigChangeListener (com.epson.epos2.cashchanger): just the
 * callback that mono.com.epson.epos2.cashchanger.ConfigChangeListenerImplementor implements.
 */
package com.epson.epos2.cashchanger;

public interface ConfigChangeListener
{
	void onCChangerConfigChange (CashChanger p0, int p1);
}
