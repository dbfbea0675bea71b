/*
 * Stand-in for the ePOS-Device SDK's CommandReplayListener (com.epson.eposdevice.simpleserial):
 * just the callback that
 * mono.com.epson.eposdevice.simpleserial.CommandReplayListenerImplementor implements.
 */
package com.epson.eposdevice.simpleserial;

public interface CommandReplayListener
{
	void onSimpleSerialCommandReplay (String p0, String p1, byte[] p2);
}
