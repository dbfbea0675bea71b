/*
 * Stand-in for the Orderman SDK's BarcodeResultListener (com.norsarel.orderman.sdk.barcode):
 * just the callbacks that mono.com.ncr.orderman.sdk.barcode.BarcodeResultListenerImplementor
 * implements.
 */
package com.norsarel.orderman.sdk.barcode;

public interface BarcodeResultListener
{
	void onScanFailed ();
	void onScanResult (BarcodeResultData data);
}
