/*
 * Stand-in for the ePOS-Device SDK's ReceiveListener (com.epson.eposdevice.display): just the
 * callback that mono.com.epson.eposdevice.display.ReceiveListenerImplementor implements.
 */
package com.epson.eposdevice.display;

public interface ReceiveListener
{
	void onDspReceive (String p0, String p1, int p2, int p3);
}
