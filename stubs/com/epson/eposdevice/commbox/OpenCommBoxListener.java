/*
 * Stand-in for the ePOS-Device SDK's OpenCommBoxListener (com.epson.eposdevice.commbox): just
 * the callback that mono.com.epson.eposdevice.commbox.OpenCommBoxListenerImplementor
 * implements.
 */
package com.epson.eposdevice.commbox;

public interface OpenCommBoxListener
{
	void onOpenCommBox (String p0, CommBox p1, int p2, int p3);
}
