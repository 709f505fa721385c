package com.valbedor.common.ontouch;

/**
 * A view whose channels MeasureMeticulous can measure.
 */
public interface MeasureMeticulousAble {
	int getMeasureChannelsNum();

	/** Vertical offset of the channels in pixels. */
	int getmOffsetY();

	/** Width of one channel on screen in pixels. */
	int getMeasureSingleChannelWidth();

	/**
	 * @param x pixel from the left of the view
	 * @return the sample value there, or 5000 when x lies outside the data
	 */
	short getMeasureValue(int channel, int x);

	/** Offset of the record within the view in pixels. */
	int getmOffsetLeft();
}
