package com.valbedor.common;

/**
 * Device commands every MyDevice answers: the 0.5 Hz high-pass filter of the device.
 */
public interface DeviceCommandApi {
	void setFilterOpen(boolean open);

	/**
	 * Asks the device for its filter state; getIsOpen0_5Filter then holds it.
	 *
	 * @return true when the device answered
	 */
	boolean readFilterState();

	boolean getIsOpen0_5Filter();
}
