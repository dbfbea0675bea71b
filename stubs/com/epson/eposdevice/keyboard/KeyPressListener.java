/*
 * Stand-in for the ePOS-Device SDK's KeyPressListener (com.epson.eposdevice.keyboard): just the
 * callback that mono.com.epson.eposdevice.keyboard.KeyPressListenerImplementor implements.
 */
package com.epson.eposdevice.keyboard;

public interface KeyPressListener
{
	void onKbdKeyPress (String p0, String p1, int p2, String p3);
}
