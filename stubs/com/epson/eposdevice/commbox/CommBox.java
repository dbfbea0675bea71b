/*
 * Stand-in for the ePOS-Device SDK's communication box (CommBox). The peers only hand it on
 * unchanged through onOpenCommBox, so it has no members.
 */
package com.epson.eposdevice.commbox;

public class CommBox
{
}
