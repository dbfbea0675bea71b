/*
 * Stand-in for the ePOS2 SDK's communication box (CommBox). The peers only hand it on unchanged
 * through onCommBoxReceive, so it has no members.
 */
package com.epson.epos2.commbox;

public class CommBox
{
}
