/*
 * ZVT result codes the terminal simulator reports: getRC gives the result code (BMP 27) as two
 * hex digits, getRCfromAS the authorisation system's result code (BMP A0), null where it has none.
 */
package at.evronix.helper;

public enum ResponseCodes {
	NO_ERROR("00", "00"), DIAGNOSIS_NO_ERROR("00", null), ERROR_DECLINED("05", "05"),
	ABORTKEY_OR_TIMEOUT("6C", null), REVERSAL_NOT_POSSIBLE("B5", null), ERROR_SYSTEMERROR("FF", null);

	private final String rc;
	public final String RC_FROM_AS;

	ResponseCodes(String rc, String rcFromAS) {
		this.rc = rc;
		this.RC_FROM_AS = rcFromAS;
	}

	public String getRC() {
		return rc;
	}

	public String getRCfromAS() {
		return RC_FROM_AS;
	}
}
