/*
 * Stand-in for the ePOS2 SDK's CAT direct-IO result (DirectIOResult). The peers only hand it on
 * unchanged through onCatDirectIOCommandReply, so it has no members.
 */
package com.epson.epos2.cat;

public class DirectIOResult
{
}
