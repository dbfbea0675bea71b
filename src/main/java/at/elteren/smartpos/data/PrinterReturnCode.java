/*
 * Names the one-byte printer result codes, each keeping its byte in value. The constants are
 * declared out of numeric order, so ordinal() does not equal the code. Convert through value and
 * getEnum instead.
 */
package at.elteren.smartpos.data;

public enum PrinterReturnCode
{
	SUCCESS((byte) 0),
	FAILED((byte) 1),
	DEVICE_BUSY((byte) 2),
	OUT_OF_PAPER((byte) 4),
	PPSERR((byte) 9),
	INVALID_FILE_PATH((byte) 5),
	HEAT_LIMITED((byte) 6),
	DESTROYED((byte) 8),
	ABNORMAL_VOLTAGE((byte) 7),
	CUTTER_ERROR((byte) 10),
	PARAM_ERROR((byte) 3);

	public final byte value;

	PrinterReturnCode(byte value)
	{
		this.value = value;
	}

	/**
	 * Compares the byte with each constant in turn. A byte matching none, such as 11 or -1, is
	 * reported as FAILED, never null.
	 */
	public static PrinterReturnCode getEnum(byte value)
	{
		if(value == SUCCESS.value)
			return SUCCESS;
		if(value == FAILED.value)
			return FAILED;
		if(value == DEVICE_BUSY.value)
			return DEVICE_BUSY;
		if(value == OUT_OF_PAPER.value)
			return OUT_OF_PAPER;
		if(value == PPSERR.value)
			return PPSERR;
		if(value == INVALID_FILE_PATH.value)
			return INVALID_FILE_PATH;
		if(value == HEAT_LIMITED.value)
			return HEAT_LIMITED;
		if(value == DESTROYED.value)
			return DESTROYED;
		if(value == ABNORMAL_VOLTAGE.value)
			return ABNORMAL_VOLTAGE;
		if(value == CUTTER_ERROR.value)
			return CUTTER_ERROR;
		if(value == PARAM_ERROR.value)
			return PARAM_ERROR;
		else return FAILED;
	}


}
