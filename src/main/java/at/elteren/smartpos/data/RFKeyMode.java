/*
 * Names the key an M1 (MIFARE Classic) authentication uses, each keeping its command byte in value.
 */
package at.elteren.smartpos.data;

public enum RFKeyMode
{
	KEY_A((byte) 0x60),
	KEY_B((byte) 0x61);

	public final byte value;

	RFKeyMode(byte value)
	{
		this.value = value;
	}
}
