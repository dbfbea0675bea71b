/*
 * Stand-in for the ePOS-Device SDK's CloseCommBoxListener (com.epson.eposdevice.commbox): just
 * the callback that mono.com.epson.eposdevice.commbox.CloseCommBoxListenerImplementor
 * implements.
 */
package com.epson.eposdevice.commbox;

public interface CloseCommBoxListener
{
	void onCloseCommBox (String p0, int p1, int p2);
}
