package com.hoho.android.usbserial.driver;

/**
 * Stand-in for usb-serial-for-android's prober (the library is not served): a prober over a
 * probe table; the default table names the FTDI chips this stand-in's FTDI driver serves.
 */
public class UsbSerialProber {

	private final ProbeTable mProbeTable;

	public UsbSerialProber(ProbeTable probeTable) {
		mProbeTable = probeTable;
	}

	public static ProbeTable getDefaultProbeTable() {
		return new ProbeTable()
				.addProduct(0x0403, 0x6001, FtdiSerialDriver.class)
				.addProduct(0x0403, 0x6015, FtdiSerialDriver.class);
	}
}
