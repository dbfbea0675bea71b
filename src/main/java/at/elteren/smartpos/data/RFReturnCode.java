/*
 * Names the one-byte RF result codes, each keeping its byte in value; getEnum turns a byte back
 * into a constant.
 */
package at.elteren.smartpos.data;

public enum RFReturnCode
{
	SUCCESS((byte) 0),
	INTERNAL_ERROR((byte) 1),
	DEVICE_BUSY((byte) 2),
	CONNECTION_FAILED((byte) 3),
	DISCONNECTED((byte) 4),
	TIMEOUT((byte) 5);

	public final byte value;

	RFReturnCode(byte value)
	{
		this.value = value;
	}

	/**
	 * Checks the byte against the constants one at a time. Any byte with no matching branch
	 * returns INTERNAL_ERROR, never null.
	 */
	public static RFReturnCode getEnum(byte value)
	{
		if(value == SUCCESS.value)
			return SUCCESS;
		if(value == INTERNAL_ERROR.value)
			return INTERNAL_ERROR;
		if(value == DEVICE_BUSY.value)
			return DEVICE_BUSY;
		if(value == CONNECTION_FAILED.value)
			return CONNECTION_FAILED;
		if(value == DISCONNECTED.value)
			return DISCONNECTED;
		if(value == TIMEOUT.value)
			return TIMEOUT;
		else
			return INTERNAL_ERROR;
	}
}
