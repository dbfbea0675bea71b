/*
 * Stand-in for the ePOS2 SDK's printer (Printer). The peers only hand it on unchanged through
 * the printer listener callbacks, so it has no members.
 */
package com.epson.epos2.printer;

public class Printer
{
}
