/*
 * Stand-in for the Orderman SDK's RFID adapter: just its tag type, which RFIDListener.onTagRead
 * hands on with the tag's bytes.
 */
package com.norsarel.orderman.sdk.rfid;

public class RFIDAdapter
{
	// No peer names a tag type; the values are left out.
	public enum TagType
	{
	}
}
