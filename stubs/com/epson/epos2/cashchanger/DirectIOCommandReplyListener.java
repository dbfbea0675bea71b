/*
 * Stand-in for the ePOS2 SDK's DirectIOCommandReplyListener (com.epson.epos2.cashchanger): just
 * the callback that mono.com.epson.epos2.cashchanger.DirectIOCommandReplyListenerImplementor
 * implements.
 */
package com.epson.epos2.cashchanger;

public interface DirectIOCommandReplyListener
{
	void onCChangerDirectIOCommandReply (CashChanger p0, int p1, int p2, int p3, String p4);
}
