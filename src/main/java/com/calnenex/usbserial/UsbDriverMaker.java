/*
 * Chooses a serial driver for a USB device by looking up its vendor and product ID pair in a list
 * built in the constructor. The list holds one FTDI entry (vendor 0x0403, product 0x6015), and any
 * unmatched device yields null.
 */
package com.calnenex.usbserial;

import android.hardware.usb.UsbDevice;

import com.hoho.android.usbserial.driver.CdcAcmSerialDriver;
import com.hoho.android.usbserial.driver.FtdiSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialDriver;

import java.util.ArrayList;

public class UsbDriverMaker {

    /**
     * In case labels these int fields shadow the imported class names, but in new
     * FtdiSerialDriver(...) the name still refers to the class.
     */
    private static final int FtdiSerialDriver = 0;
    private static final int CdcAcmSerialDriver = 1;
    private ArrayList<UsbSerialDriverId> list;

    public UsbDriverMaker() {
        list = new ArrayList<UsbSerialDriverId>();
        UsbSerialDriverId ft232rl = new UsbSerialDriverId();
        ft232rl.driverId = FtdiSerialDriver;
        ft232rl.productId = 0x6015;
        ft232rl.vendorId = 0x0403;
        list.add(ft232rl);
    }

    public UsbSerialDriver createUsbSerialDriver(UsbDevice device) {
        int productID = device.getProductId();
        int vendorID = device.getVendorId();
        for (UsbSerialDriverId usbId : list) {
            if (usbId.productId == productID && usbId.vendorId == vendorID) {
                switch (usbId.driverId) {
                    case FtdiSerialDriver:
                        return new FtdiSerialDriver(device);
                    case CdcAcmSerialDriver:
                        return new CdcAcmSerialDriver(device);
                }
            }
        }
        return null;
    }

}
