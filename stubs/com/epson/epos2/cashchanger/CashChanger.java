/*
 * Stand-in for the ePOS2 SDK's cash changer (CashChanger). The peers only hand it on unchanged
 * through the cash-changer listener callbacks, so it has no members.
 */
package com.epson.epos2.cashchanger;

public class CashChanger
{
}
