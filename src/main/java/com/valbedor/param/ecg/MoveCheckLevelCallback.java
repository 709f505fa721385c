package com.valbedor.param.ecg;

/**
 * Gives the movement check level: 1 low, 2 middle, 3 high.
 */
public interface MoveCheckLevelCallback {
	int getLevel();
}
