package com.calnenex.bluetooth;

/**
 * A device to connect: its MAC address and its Bluetooth type, as BluetoothDevice.getType()
 * gives it (1 classic, 2 LE, 3 dual).
 */
public class BluetoothType {
	public String macAddress;
	public int bluetoothType;
}
