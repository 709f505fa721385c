package com.valbedor.paper.layout;

import com.valbedor.paper.EcgBitValue;
import com.valbedor.paper.Paper;

/**
 * A page layout: its paper, the ECG scale, and the four parts it fills.
 */
public interface PaperLayout {

	EcgBitValue getEcgBitValue();

	Paper getPaper();

	float getGain();

	float getSpeed();

	void body();

	void pageHeader();

	void pageFooter();

	void background();
}
