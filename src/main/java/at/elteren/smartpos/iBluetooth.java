/*
 * Adds a Bluetooth device's address and name, and a setter for the device, to the postman
 * contract.
 */
package at.elteren.smartpos;

import android.bluetooth.BluetoothDevice;

interface iBluetooth extends iPostman
{
	String getAddress();

	String getName();

	void setBluetoothDevice(BluetoothDevice device);
}
