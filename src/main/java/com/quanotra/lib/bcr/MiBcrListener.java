/*
 * Receives what McBcrConnection hands on from the barcode-reader service, on the main thread:
 * each decoded barcode with its type, data and length, and each status change.
 */
package com.quanotra.lib.bcr;

import com.quanotra.lib.bcr.utils.BARCODE;

public interface MiBcrListener {
	void onScanned(BARCODE.TYPE type, String data, int length);

	void onStatusChanged(int status);
}
