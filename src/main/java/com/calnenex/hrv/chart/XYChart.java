/*
 * Draws a 24-hour chart of values against time of day, with a title, unit label, horizontal value
 * gridlines and hourly vertical gridlines. setUint keeps only samples whose value lies within
 * [valueMin, valueMax] and keeps each one's time with it. setDpmm turns the millimetre sizes into
 * pixels, and setRect supplies the drawing area. render then lays out the grid and draws the kept
 * samples as joined line segments. setDpmm with a positive factor and setRect must come before
 * render, or nothing is drawn.
 */
package com.calnenex.hrv.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

public class XYChart implements RenderAbleChart
{
    private float mDpmm = 0;
    private Rect mRect;
	private String titleString;

	private Paint linePaint = new Paint();
	private Paint gridlinePaint = new Paint();
	
	private Paint unitPaint = new Paint();
	private int unitFontSizeMm = 2;
	private String unitString;
	private int valueMax;
	private int valueMin;
	private int valueStep;
	private Paint scalePaint = new Paint();
	private int scaleFontSizeMm = 2;
	
	
	private Paint titlePaint = new Paint();
	private int titleFontSizeMm = 4;
	private int titleSpaceMm = 5;
	private float titleSpace = 0;
	
	//TODO:add time
	private Paint timeLinePaint = new Paint();
	private int timeLineFontSizeMm = 2;
	private float timeLineSpace = 0;
	
	private int chartLeftMm = 8;
	private int chartHeightMm = 50;

	private float chartHeightPixels = 0;
	private float chartLeftPixels = 0;
	
	/**
	 * Parallel to timeArray: after copyArray both have the same length, and index i of each
	 * describes one sample.
	 */
	private double[] valueArray;
	private double[] timeArray;
	private double time;
	private String startTime;

	public XYChart() {
		unitPaint.setTextAlign(Paint.Align.LEFT);
		unitPaint.setColor(Color.BLACK);
		scalePaint.setTextAlign(Paint.Align.RIGHT);
		scalePaint.setColor(Color.BLACK);
		titlePaint.setTextAlign(Paint.Align.CENTER);
		titlePaint.setColor(Color.BLACK);
		timeLinePaint.setTextAlign(Paint.Align.CENTER);
		timeLinePaint.setColor(Color.BLACK);
		linePaint.setColor(Color.BLACK);
		linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		gridlinePaint.setColor(Color.GRAY);
		gridlinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	/**
	 * Sets the value axis; only values within [valueMin, valueMax] are kept,
	 * together with their times.
	 */
	public void setUint(String unitString, int valueMax, int valueMin, int valueStep, double[] valueArray, double[] timeArray) 
	{
		this.unitString = unitString;
		this.valueMax = valueMax;
		this.valueMin = valueMin;
		this.valueStep = valueStep;
		
	    // Sets valueArray and timeArray as fields instead of returning them, so it must run before
	    // the next line reads valueArray.length.
	    copyArray(valueArray, timeArray);
		
		time = this.valueArray.length == 0 ? 0 : this.valueArray[this.valueArray.length-1] - this.valueArray[0];
	}

	/**
	 * Drops out-of-range samples and closes up the gaps, so later samples move to lower indices.
	 * For example, with bounds 40 to 120, values {30, 60, 130, 90} at times {0, 300, 600, 900}
	 * become {60, 90} at {300, 900}.
	 */
	private void copyArray(double[] dis, double timeA[]) {
		double[] disd = new double[dis.length];
		double[] disdTime = new double[timeA.length];
		int nowIndex = 0;
		for(int i=0; i<dis.length; i++) {
			if(!inArea(dis[i])) {
				continue;
			}
			disd[nowIndex] = dis[i];
			disdTime[nowIndex] = timeA[i];
			nowIndex ++;
		}
		double[] dis2 = new double[nowIndex];
		double[] dis2Time = new double[nowIndex];
		for(int i=0; i < dis2.length; i++) {
			dis2[i] = disd[i];
			dis2Time[i] = disdTime[i];
		}
		this.valueArray = dis2;
		this.timeArray = dis2Time;
	}
	
	private boolean inArea(double value) {
		if(value < valueMin) {
			return false;
		}
		if(value > valueMax) {
			return false;
		}
		return true;
	}
	
	public void setTitle(String title) {
		this.titleString = title;
	}
	
	public float height() {
		return chartHeightPixels;
	}
	
	/**
	 * timeLineSpace is set here from the time line font size, so the value area stops above the
	 * bottom of mRect and the hour labels are drawn inside it.
	 */
	public void setDpmm(float f) {
		mDpmm = f;
		chartHeightPixels = mm2XPixelNums(chartHeightMm);
		chartLeftPixels = mm2XPixelNums(chartLeftMm);
		
		unitPaint.setTextSize(mm2XPixelNums(unitFontSizeMm));
		scalePaint.setTextSize(mm2XPixelNums(scaleFontSizeMm));
		titlePaint.setTextSize(mm2XPixelNums(titleFontSizeMm));
		titleSpace = mm2XPixelNums(titleSpaceMm);
		timeLineSpace = mm2XPixelNums(timeLineFontSizeMm);
		final float linewidth = mm2XPixelNums(0.3f);
		linePaint.setStrokeWidth(linewidth);
		gridlinePaint.setStrokeWidth(linewidth);
	}
	
	
	public void setRect(Rect rect)
	{
		this.mRect = rect;
	}
	
	private void draw(Canvas canvas, float offsetX, float offsetY) {
		if(mRect == null) return;
		
		// chartHeightPixels stays 0 until setDpmm is given a positive factor, so this guard also
		// skips drawing before the pixel sizes exist.
		if(chartHeightPixels <= 0) return;
		
		final float valueDrawHeight = mRect.height() - titleSpace - timeLineSpace;
		final int valueRange = valueMax - valueMin;
		
		// Integer division: with max 120, min 40 and step 20 the range is 80, giving 4 spaces and
		// 5 gridlines labelled 120, 100, 80, 60 and 40. A valueStep of 0 throws
		// ArithmeticException here.
		final int valueLineNum = valueRange/valueStep;
		final float titleOffset = mm2XPixelNums(3);
		
		//title
		canvas.drawText(titleString, mRect.centerX() - offsetX, mRect.top + titleSpace - titleOffset, titlePaint);
		
		//unit
		final float valueLineSpace = valueDrawHeight/valueLineNum;
		
		// Since valueLineNum * valueLineSpace equals valueDrawHeight, this works out to mRect.top
		// + titleSpace, the top gridline, where the unit label sits.
		final float valueBottomNum = mRect.bottom - timeLineSpace - valueLineNum * valueLineSpace;
		canvas.drawText(unitString, mRect.left - offsetX, valueBottomNum, unitPaint);
		
		
		//value scale 
		final float valueLineWidth = (mRect.width() - chartLeftPixels);
		
		final float unitOffst2 = mm2XPixelNums(1);
		for(int i=0; i < valueLineNum+1; i++)
		{
			final int value = valueMax - i * valueStep;
			final float height = valueBottomNum + i * valueLineSpace;
			canvas.drawText(""+value, mRect.left + chartLeftPixels - offsetX - unitOffst2, height, scalePaint);
				
			canvas.drawLine(mRect.left + chartLeftPixels -offsetX, height, mRect.left + chartLeftPixels + valueLineWidth - offsetX, height, gridlinePaint);
		}
		
		//time line --- from 0:00 to 24:00
		final float timeBaseLine = mRect.bottom - timeLineSpace;
		// The full width stands for 86400 seconds. For example, 864 pixels gives 0.01 pixels per
		// second, so time 43200 falls 432 pixels from the chart's left edge.
		final float wperSec = valueLineWidth/(24*60*60);
		final float wperHour = wperSec * 3600;
		
		final float scaleOffset = mm2XPixelNums(scaleFontSizeMm);
		
		// 25 lines, so the hour labels 0 through 24 mark both ends of the day.
		for (int i=0;i<25;i++) 
		{
			final float h = mRect.left +chartLeftPixels + i*wperHour-offsetX;
			canvas.drawLine(h, valueBottomNum, h, timeBaseLine, gridlinePaint);
			canvas.drawText("" +i, h , timeBaseLine + scaleOffset, scalePaint);
		}
		
		// y is measured up from the time baseline by (value - valueMin), so a sample equal to
		// valueMin lies on the baseline.
		final float[] fl = fillData(valueArray, timeArray, mRect.left+chartLeftPixels-offsetX, timeBaseLine, wperSec, valueDrawHeight/valueRange);
		if(fl != null)
			canvas.drawLines(fl, linePaint);
		
	}

	/**
	 * get the float array for lines 
	 * @param valueData  values to draw
	 * @param timeData   time of each value
	 * @param left    left of the values array 
	 * @param bottom  bottom line of the values array
	 * @param wper   x length for one time unit
	 * @param hper   y length for one value
	 * @return line segment coordinates, or null if valueData is null
	 */
	public float[] fillData(double[] valueData, double[] timeData, float left, float bottom, float wper, float hper)
	{
		if(valueData == null)
		{
			return null;
		}
		
		// One four-float segment (x0, y0, x1, y1) per pair of neighbouring samples. Zero or one
		// sample gives an empty array and no line.
		final float[] temp = new float[Math.max(valueData.length-1, 0) * 4];
		
		for(int i=0; i < valueData.length -1; i++)
		{
			// Consecutive kept samples are always joined, even when removed samples lay between
			// them.
			temp[i*4+0] = (float)(left + timeData[i] * wper);
			temp[i*4+1] = (float)(bottom - (valueData[i] - valueMin) * hper);
			temp[i*4+2] = (float)(left + timeData[i+1] * wper);
			temp[i*4+3] = (float)(bottom - (valueData[i+1] - valueMin) * hper);
		}
		return temp;
	}
	private float mm2XPixelNums(float mm)
	{
		return mDpmm * mm;
	}
	
	@Override
	public void render(Canvas canvas) {
		Log.e("XYChart", "---render---");
		draw(canvas, 0, 0);
	}

}
