/*
 * Stand-in for the ePOS2 SDK's CAT (payment terminal) device (Cat). The peers only hand it on
 * unchanged through the CAT listener callbacks, so it has no members.
 */
package com.epson.epos2.cat;

public class Cat
{
}
