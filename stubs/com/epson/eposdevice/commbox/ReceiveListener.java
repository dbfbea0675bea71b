/*
 * Stand-in for the ePOS-Device SDK's ReceiveListener (com.epson.eposdevice.commbox): just the
 * callback that mono.com.epson.eposdevice.commbox.ReceiveListenerImplementor implements.
 */
package com.epson.eposdevice.commbox;

public interface ReceiveListener
{
	void onCommBoxReceive (String p0, String p1, String p2, String p3);
}
