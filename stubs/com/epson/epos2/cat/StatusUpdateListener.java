/*
 * Stand-in for the ePOS2 SDK's StatusUpdateListener (com.epson.epos2.cat): just the callback
 * that mono.com.epson.epos2.cat.StatusUpdateListenerImplementor implements.
 */
package com.epson.epos2.cat;

public interface StatusUpdateListener
{
	void onCatStatusUpdate (Cat p0, int p1);
}
