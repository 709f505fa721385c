/*
 * Setters for how a record browser draws: the colours of wave, tags, grid, standard line and
 * background, which parts show, anti-aliasing and the space between channels.
 */
package com.valbedor.param.ecg;

/**
 * The look of a record browser.
 */
public interface EcgBrowserInterface {
	void setEcgColor(int color);

	void setTagColor(int color);

	void setGridColor(int smallColor, int bigColor);

	void setStandRectVisible(boolean visible);

	void setStandLineColor(int color);

	void setGridVisible(boolean visible);

	void setAntiAlias(boolean antiAlias);

	void setBackgroundColor(int color);

	/**
	 * The spacing is given in mV, as its parameter name says.
	 */
	void setChannalSpaceHeigth(float spaceMv);
}
