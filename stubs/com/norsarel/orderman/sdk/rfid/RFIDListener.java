/*
 * Stand-in for the Orderman SDK's RFIDListener (com.norsarel.orderman.sdk.rfid): just the
 * callbacks that valdaria.OrdercardListener and
 * mono.com.ncr.orderman.sdk.rfid.RFIDListenerImplementor implement.
 */
package com.norsarel.orderman.sdk.rfid;

public interface RFIDListener
{
	void onAdapterLost ();
	void onTagRead (RFIDAdapter.TagType p0, byte[] p1);
}
