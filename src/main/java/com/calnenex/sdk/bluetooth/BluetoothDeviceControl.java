/*
 * Abstract device type that adds a Bluetooth connect-by-address operation to MyDevice.
 */
package com.calnenex.sdk.bluetooth;

import com.valbedor.common.MyDevice;

public abstract class BluetoothDeviceControl extends MyDevice {

    public abstract void connectBluetooth(String adress);
}
