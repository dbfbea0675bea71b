/*
 * Stand-in for the ePOS-Device SDK's SendDataListener (com.epson.eposdevice.commbox): just the
 * callback that mono.com.epson.eposdevice.commbox.SendDataListenerImplementor implements.
 */
package com.epson.eposdevice.commbox;

public interface SendDataListener
{
	void onCommBoxSendData (String p0, int p1, int p2, int p3);
}
