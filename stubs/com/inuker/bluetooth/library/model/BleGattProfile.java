/*
 * Stand-in for BluetoothKit's com.inuker.bluetooth.library.model.BleGattProfile: BluetoothKit
 * is not served by any registry. The project names this type only as a parameter type of
 * com.pj.collection.detection.interFace.IBleConnectStatusListener.
 */
package com.inuker.bluetooth.library.model;

public class BleGattProfile {
}
