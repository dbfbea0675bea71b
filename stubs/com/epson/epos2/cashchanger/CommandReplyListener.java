/*
 * Stand-in for the ePOS2 SDK's CommandReplyListener (com.epson.epos2.cashchanger): just the
 * callback that mono.com.epson.epos2.cashchanger.CommandReplyListenerImplementor implements.
 */
package com.epson.epos2.cashchanger;

public interface CommandReplyListener
{
	void onCChangerCommandReply (CashChanger p0, int p1, byte[] p2);
}
