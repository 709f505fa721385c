package com.hoho.android.usbserial.driver;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for usb-serial-for-android's probe table (the library is not served): which driver
 * serves which USB vendor and product id.
 */
public class ProbeTable {

	private final Map<List<Integer>, Class<? extends UsbSerialDriver>> mProducts =
			new LinkedHashMap<List<Integer>, Class<? extends UsbSerialDriver>>();

	public ProbeTable addProduct(int vendorId, int productId, Class<? extends UsbSerialDriver> driverClass) {
		mProducts.put(Arrays.asList(vendorId, productId), driverClass);
		return this;
	}
}
