package com.valbedor.param.ecg;

/**
 * Told the gain (mm/mV) and speed (mm/s), each times ten, whenever a panel's scale changes.
 */
public interface InitInfoStringListener {
	void infoChanged(int gain, int speed);
}
