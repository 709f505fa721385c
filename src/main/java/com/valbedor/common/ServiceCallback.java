package com.valbedor.common;

/**
 * Told by MyDevice.startService/stopService.
 */
public interface ServiceCallback {
	void startService();

	void stopService();
}
