package com.calnenex.hrv.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Arrays;

/**
 * Draws one value per sample as a polyline over a 24-hour axis, with horizontal grid lines for the
 * value scale. All sizes are held in millimetres and turned into pixels by the dots-per-mm given
 * to setDpmm.
 */
public class ValueTimeChart implements RenderAbleChart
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
	
	private double[] valueArray;
	private double time;
	private String startTime;

	public ValueTimeChart() {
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
	public void setUint(String unitString, int valueMax, int valueMin, int valueStep, double[] valueArray) 
	{
		this.unitString = unitString;
		this.valueMax = valueMax;
		this.valueMin = valueMin;
		this.valueStep = valueStep;
		this.valueArray = copyArray(valueArray);
		time = this.valueArray.length > 0 ? this.valueArray[this.valueArray.length-1] - this.valueArray[0] : 0;
	}

	/**
	 * Keeps in-range values at their indices and puts NaN in place of the others. For example,
	 * with valueMin 40 and valueMax 120, input {30, 60, 130, 90} gives {NaN, 60, NaN, 90}.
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
	 * Both bounds are inclusive, so valueMin and valueMax themselves are kept.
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
	 * Every pixel size comes from mDpmm and stays 0 until this is called. For example, 10 dots per
	 * mm gives a chart height of 500 px, a left margin of 80 px and a line width of 3 px.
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
		final int valueRange = valueMax - valueMin;
		
		// This is integer division. A range of 80 with a step of 30 gives 2 intervals.
		final int valueLineNum = valueRange/valueStep;
		final float titleOffset = mm2XPixelNums(3);
		
		//title
		canvas.drawText(titleString, renderRect.centerX() - offsetX, renderRect.top + titleSpace - titleOffset, titlePaint);
		
		final float unitOffst = mm2XPixelNums(1);
		//unit
		final float valueLineSpace = valueDrawHeight/valueLineNum;
		
		// Because valueLineSpace is valueDrawHeight/valueLineNum, this works out to the top of the
		// value area, that is top + titleSpace.
		final float valueBottomNum = renderRect.bottom - timeLineSpace - valueLineNum * valueLineSpace;
		canvas.drawText(unitString, renderRect.left - unitOffst - offsetX, valueBottomNum, unitPaint);
		
		
		//value scale 
		final float valueLineWidth = (renderRect.width() - chartLeftPixels);
		// There is one more line than intervals, so both the top line and the bottom line get a
		// label.
		for(int i=0; i < valueLineNum+1; i++)
		{
			final int value = valueMax - i * valueStep;
			final float height = valueBottomNum + i * valueLineSpace;
			canvas.drawText(""+value, renderRect.left + chartLeftPixels - offsetX-unitOffst, height, scalePaint);
				
			canvas.drawLine(renderRect.left + chartLeftPixels -offsetX, height, renderRect.left + chartLeftPixels + valueLineWidth - offsetX, height, gridlinePaint);
		}
		
		//time line --- from 0:00 to 24:00
		final float timeBaseLine = renderRect.bottom - timeLineSpace;
		// The plot width covers 86400 seconds. A width of 1440 px gives 1/60 px per second and 60
		// px per hour.
		final float wperSec = valueLineWidth/(24*60*60);
		final float wperHour = wperSec * 3600;
		
		final float scaleOffset = mm2XPixelNums(scaleFontSizeMm);
		
		// There are 25 ticks, labelled 0 to 24, so both ends of the day are marked.
		for (int i=0;i<25;i++) 
		{
			final float h = renderRect.left +chartLeftPixels + i*wperHour-offsetX;
			canvas.drawLine(h, valueBottomNum, h, timeBaseLine, gridlinePaint);
			canvas.drawText("" +i, h , timeBaseLine + scaleOffset, scalePaint);
		}
		
		
		// Each sample is 5 minutes wide (wperSec*300), so 288 samples span the full day. The y
		// value is measured from valueMin at the time baseline.
		float[] fl = fillData(valueArray, renderRect.left+chartLeftPixels-offsetX, timeBaseLine + valueMin*valueDrawHeight/valueRange, wperSec*5*60, valueDrawHeight/valueRange);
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
		// Each pair of neighbouring samples becomes one segment of four floats (x0, y0, x1, y1),
		// the layout drawLines expects. So n samples give n-1 segments, less those at a NaN.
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
