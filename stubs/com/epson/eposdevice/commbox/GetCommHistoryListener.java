/*
 * Stand-in for the ePOS-Device SDK's GetCommHistoryListener (com.epson.eposdevice.commbox):
 * just the callback that mono.com.epson.eposdevice.commbox.GetCommHistoryListenerImplementor
 * implements.
 */
package com.epson.eposdevice.commbox;

public interface GetCommHistoryListener
{
	void onGetCommHistory (String p0, int p1, java.util.ArrayList p2, int p3);
}
