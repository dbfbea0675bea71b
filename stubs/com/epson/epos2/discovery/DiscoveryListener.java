/*
 * Stand-in for the ePOS2 SDK's DiscoveryListener (com.epson.epos2.discovery): just the callback
 * that mono.com.epson.epos2.discovery.DiscoveryListenerImplementor and
 * velmetro.DiscoveryListener implement.
 */
package com.epson.epos2.discovery;

public interface DiscoveryListener
{
	void onDiscovery (DeviceInfo deviceInfo);
}
