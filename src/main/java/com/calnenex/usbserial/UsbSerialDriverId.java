package com.calnenex.usbserial;

/**
 * One entry of UsbDriverMaker's list: a USB vendor and product id and the driver code it gets.
 */
public class UsbSerialDriverId {
	public int driverId;
	public int vendorId;
	public int productId;
}
