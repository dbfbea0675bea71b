/*
 * Barcode symbologies, named as the reader service reports them.
 */
package com.quanotra.lib.bcr.utils;

public class BARCODE {
	public enum TYPE {
		EAN8, EAN13, UPCA, UPCE, CODE39, CODE128, QR, DATAMATRIX, PDF417;

		/**
		 * The type the service names, or null for a name that is none of these.
		 */
		public static TYPE get(String name) {
			for (TYPE type : values()) {
				if (type.name().equals(name))
					return type;
			}
			return null;
		}
	}
}
