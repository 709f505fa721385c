package com.valbedor.param.ecg;

/**
 * What a record browser tells the screen that holds it.
 */
public interface EcgBrowserInteractive {
	void onChangeBaseLineY(int change);

	void onChangeGainAndSpeed(int gain, int speed);

	void onChangeScrollDirection(int direction);

	void scrollStart();

	void scrollStop();

	/**
	 * @param temp      temperature at the centre second, 501 for none
	 * @param moving    whether the wearer moved around that second
	 * @param timeSeconds seconds from the record start
	 * @param rulerTime the ruler's label of that second
	 */
	void onChangeDataIndex(short temp, boolean moving, int timeSeconds, String rulerTime);

	void onChangeUpdatePrevious(SelectImportFile previous);

	void onChangeUpdateNext(SelectImportFile next);
}
