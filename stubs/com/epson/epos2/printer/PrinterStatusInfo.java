/*
 * Stand-in for the ePOS2 SDK's printer status (PrinterStatusInfo). The peers only hand it on
 * unchanged through onPtrReceive, so it has no members.
 */
package com.epson.epos2.printer;

public class PrinterStatusInfo
{
}
