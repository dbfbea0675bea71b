/*
 * Stand-in for the ePOS2 SDK's DirectIOCommandReplyListener (com.epson.epos2.cat): just the
 * callback that mono.com.epson.epos2.cat.DirectIOCommandReplyListenerImplementor implements.
 */
package com.epson.epos2.cat;

public interface DirectIOCommandReplyListener
{
	void onCatDirectIOCommandReply (Cat p0, int p1, int p2, int p3, String p4, int p5, int p6, DirectIOResult p7);
}
