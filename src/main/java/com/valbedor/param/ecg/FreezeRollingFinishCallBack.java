package com.valbedor.param.ecg;

/**
 * Called when a frozen display finishes rolling.
 */
public interface FreezeRollingFinishCallBack {
	void finish();
}
