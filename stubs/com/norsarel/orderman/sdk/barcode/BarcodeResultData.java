/*
 * Stand-in for the Orderman SDK's barcode scan result (BarcodeResultData). The peers only hand
 * it on unchanged through onScanResult, so it has no members.
 */
package com.norsarel.orderman.sdk.barcode;

public class BarcodeResultData
{
}
