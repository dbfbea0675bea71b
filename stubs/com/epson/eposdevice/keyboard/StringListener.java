/*
 * Stand-in for the ePOS-Device SDK's StringListener (com.epson.eposdevice.keyboard): just the
 * callback that mono.com.epson.eposdevice.keyboard.StringListenerImplementor implements.
 */
package com.epson.eposdevice.keyboard;

public interface StringListener
{
	void onKbdString (String p0, String p1, String p2, int p3);
}
