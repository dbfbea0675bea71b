/*
 * Stand-in for the ePOS2 SDK's discovered-device record (DeviceInfo). The peers only hand it on
 * unchanged through onDiscovery, so it has no members.
 */
package com.epson.epos2.discovery;

public class DeviceInfo
{
}
