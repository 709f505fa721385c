package com.calnenex.hrv.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Arrays;

/**
 * Variant of the value-time chart with a float value axis and float step, so labels can be
 * fractions.
 */
public class floatValueTimeChart implements RenderAbleChart
{
    private float mDpmm = 0;
    private Rect mRect;
	private String titleString;

	private Paint linePaint = new Paint();
	private Paint gridlinePaint = new Paint();
	
	private Paint unitPaint = new Paint();
	private int unitFontSizeMm = 2;
	private String unitString;
	private float valueMax;
	private float valueMin;
	private float valueStep;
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
	
	private double[] valueArray;
	private double time;
	private String startTime;

	public floatValueTimeChart() {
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
	 * Sets the value axis; only values within [valueMin, valueMax] are drawn.
	 */
	public void setUint(String unitString, float valueMax, float valueMin, float valueStep, double[] valueArray) 
	{
		this.unitString = unitString;
		this.valueMax = valueMax;
		this.valueMin = valueMin;
		this.valueStep = valueStep;
		this.valueArray = copyArray(valueArray);
		time = this.valueArray.length > 0 ? this.valueArray[this.valueArray.length-1] - this.valueArray[0] : 0;
	}

	/**
	 * Keeps in-range values at their indices and NaN in place of the others. For example, with
	 * bounds 0.5 and 2.0, input {0.2, 1.0, 2.5} gives {NaN, 1.0, NaN}.
	 */
	private double[] copyArray(double[] dis) {
		double[] disd = new double[dis.length];
		int nowIndex = 0;
		for(int i=0; i<dis.length; i++) {
			if(!inArea(dis[i])) {
				// Kept as a gap, so the later samples stay at their times of day.
				disd[nowIndex ++] = Double.NaN;
				continue;
			}
			disd[nowIndex] = dis[i];
			nowIndex ++;
		}
		double[] dis2 = new double[nowIndex];
		for(int i=0; i < dis2.length; i++) {
			dis2[i] = disd[i];
		}
		return dis2;
	}
	
	/**
	 * Bounds are compared inclusively, using the float fields.
	 */
	private boolean inArea(double value) {
		if(value < valueMin) {
			return false;
		}
		if(value > valueMax) {
			return false;
		}
		return true;
	}
	
	public void setTitle(String title)
	{
		this.titleString = title;
	}
	
	public float height()
	{
		return chartHeightPixels;
	}
	
	/**
	 * Every pixel size comes from mDpmm and stays 0 until this is called.
	 */
	public void setDpmm(float f)
	{
		mDpmm = f;
		chartHeightPixels = mm2XPixelNums(chartHeightMm);
		chartLeftPixels = mm2XPixelNums(chartLeftMm);
		timeLineSpace = mm2XPixelNums(timeLineFontSizeMm);
		
		unitPaint.setTextSize(mm2XPixelNums(unitFontSizeMm));
		scalePaint.setTextSize(mm2XPixelNums(scaleFontSizeMm));
		titlePaint.setTextSize(mm2XPixelNums(titleFontSizeMm));
		titleSpace = mm2XPixelNums(titleSpaceMm);
		final float linewidth = mm2XPixelNums(0.3f);
		linePaint.setStrokeWidth(linewidth);
		gridlinePaint.setStrokeWidth(linewidth);
	}
	
	
	public void setRect(Rect rect)
	{
		this.mRect = rect;
	}
	
	public void render(Rect rect, Canvas canvas, float offsetX, float offsetY)
	{
		Rect renderRect = new Rect(rect);
		renderRect.offset(0, (int)-offsetY);
		
		final float valueDrawHeight = renderRect.height() - titleSpace - timeLineSpace;
		final float valueRange = valueMax - valueMin;
		
		// The cast truncates. A range of 1.0 with a step of 0.3 gives 3 intervals, so the bottom
		// line is labelled valueMax - 0.9 rather than valueMin.
		final int valueLineNum = (int) (valueRange/valueStep);
		final float titleOffset = mm2XPixelNums(3);
		
		//title
		canvas.drawText(titleString, renderRect.centerX() - offsetX, renderRect.top + titleSpace - titleOffset, titlePaint);
		
		final float unitOffst = mm2XPixelNums(1);
		//unit
		final float valueLineSpace = valueDrawHeight/valueLineNum;
		
		// This is the top of the value area, since valueLineNum * valueLineSpace equals
		// valueDrawHeight.
		final float valueBottomNum = renderRect.bottom - timeLineSpace - valueLineNum * valueLineSpace;
		canvas.drawText(unitString, renderRect.left - unitOffst - offsetX, valueBottomNum, unitPaint);
		
		
		//value scale 
		final float valueLineWidth = (renderRect.width() - chartLeftPixels);
		for(int i=0; i < valueLineNum+1; i++)
		{
			// This is float arithmetic, so a label can show rounding digits, as in 0.100000024 for
			// 1.0 - 3*0.3.
			final float value = valueMax - i * valueStep;
			final float height = valueBottomNum + i * valueLineSpace;
			canvas.drawText(""+value, renderRect.left + chartLeftPixels - offsetX-unitOffst, height, scalePaint);
				
			canvas.drawLine(renderRect.left + chartLeftPixels -offsetX, height, renderRect.left + chartLeftPixels + valueLineWidth - offsetX, height, gridlinePaint);
		}
		
		//time line --- from 0:00 to 24:00
		final float timeBaseLine = renderRect.bottom - timeLineSpace;
		// The plot width covers 86400 seconds, one hour per 1/24 of the width.
		final float wperSec = valueLineWidth/(24*60*60);
		final float wperHour = wperSec * 3600;
		
		final float scaleOffset = mm2XPixelNums(scaleFontSizeMm);
		
		for (int i=0;i<25;i++) 
		{
			final float h = renderRect.left +chartLeftPixels + i*wperHour-offsetX;
			canvas.drawLine(h, valueBottomNum, h, timeBaseLine, gridlinePaint);
			canvas.drawText("" +i, h , timeBaseLine + scaleOffset, scalePaint);
		}
		
		
		// Each sample is 5 minutes wide, so 288 samples fill the day. y is measured from valueMin
		// at the baseline.
		float[] fl = fillData(valueArray, renderRect.left+chartLeftPixels-offsetX, timeBaseLine + valueMin * (valueDrawHeight/valueRange), wperSec*5*60, valueDrawHeight/valueRange);
		canvas.drawLines(fl, linePaint);
		
		
	}

	/**
	 * get the float array for lines 
	 * @param data    values to draw
	 * @param left    left of the values array 
	 * @param bottom  bottom line of the values array
	 * @param wper   x length for one value  x
	 * @param hper   y length for one value
	 * @return line segment coordinates, or null if data is null
	 */
	public float[] fillData(double[] data, float left, float bottom, float wper, float hper)
	{
		// Each pair of neighbouring samples becomes one segment of four floats for drawLines, so n
		// samples give n-1 segments, less those at a NaN.
		if(data == null)
		{
			return null;
		}
		
		float[] temp = new float[Math.max(data.length-1, 0) * 4];
		int n = 0;
		for(int i=0; i < data.length -1; i++)
		{
			// A segment with a gap sample at either end is left out.
			if(Double.isNaN(data[i]) || Double.isNaN(data[i+1])) {
				continue;
			}
			temp[n*4+0+0] = left + i*wper;
			temp[n*4+1+0] = (float) (bottom - data[i] * hper);
			temp[n*4+2+0] = left + i*wper + wper;
			temp[n*4+3+0] = (float) (bottom - data[i+1] * hper);
			n++;
		}
		return Arrays.copyOf(temp, n*4);
	}
	private float mm2XPixelNums(float mm)
	{
		return mDpmm * mm;
	}
	@Override
	public void render(Canvas canvas) {
		render(mRect, canvas, 0, 0);
	}

}
