/*
 * Stand-in for the ePOS2 SDK's ReceiveListener (com.epson.epos2.commbox): just the callback
 * that mono.com.epson.epos2.commbox.ReceiveListenerImplementor implements.
 */
package com.epson.epos2.commbox;

public interface ReceiveListener
{
	void onCommBoxReceive (CommBox p0, String p1, String p2, String p3);
}
