/*
 * Lays out a printable page in millimetre units, scaled by a dots-per-millimetre factor. It draws
 * a header, a footer, a page-number label and a border frame, then renders the child charts in the
 * order they were added. A dotted millimetre grid with a heavier line every 5 mm can be drawn on
 * top when grid hiding is turned off. Subclasses add charts through addChart and use the mm-based
 * drawing helpers.
 */
package com.calnenex.hrv.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PageContainer implements RenderAbleChart {
	
	protected DecimalFormat df = new DecimalFormat("0.00");
	protected DecimalFormat df3 = new DecimalFormat("0.000");
	
	protected String mHeader;
	protected String mFoot;

	protected int mWidthMm;
	protected int mHeightMm;
	protected float mDpmm;
	/**
	 * Defaults to hidden, so the grid appears only after setHideGrid(false).
	 */
	protected boolean mHideGrid = true;
	protected int mPageIndex;
	protected int mPageNum;
	
	protected ArrayList<RenderAbleChart> list = new ArrayList<RenderAbleChart>();
	
	public PageContainer(String header,String foot,int wmm,int hmm,float dpmm) {
		mWidthMm = wmm;
		mHeightMm = hmm;
		mDpmm = dpmm;
		mHeader = header;
		mFoot = foot;
	}

	public void setHideGrid(boolean hide){
		mHideGrid = hide;
	}

	public void setPageNum(int num,int max){
		mPageIndex = num;
		mPageNum = max;
	}
	
	public void addChart(RenderAbleChart chart){
		list.add(chart);
	}

	/**
	 * The frame is drawn first and children next, so charts can overdraw the frame. The grid goes
	 * last, so it overlays everything.
	 */
	@Override
	public void render(Canvas canvas) {
		drawPage(canvas);
		
		for(RenderAbleChart mChart : list){
			mChart.render(canvas);
		}

		if(!mHideGrid){
			float g = mHeightMm*mDpmm ;
			float basex = 0;
			float basey = 0;
			float gridWidth = 0.1f;
			float bottomY = basey+g;
			drawCheckBackGrid(canvas, 0x88ff0000, gridWidth, basex, basey, basex+mWidthMm*mDpmm, bottomY);
		}
	}

	/**
	 * Works in pixels. The frame is inset 5 mm at the sides, 10 mm at the top and 10 mm at the
	 * bottom. The header baseline sits 3 mm above the frame top, and the footer and page label sit
	 * 3 mm below the frame bottom.
	 */
	private void drawPage(Canvas canvas) {
		
		float left = 0;
		float top = 0;
		float right = left+mWidthMm*mDpmm;
		float bottom = top+mHeightMm*mDpmm;
		
		float hl = 5*mDpmm;
		float vl = 10*mDpmm;
		float fl = 10*mDpmm;
		
		Paint textPaint1 = new Paint();
		textPaint1.setColor(Color.BLACK);
		textPaint1.setTextAlign(Align.CENTER);
		textPaint1.setTextSize(3*mDpmm);
		
		if(mHeader != null)
			canvas.drawText(mHeader, right/2, vl-3*mDpmm, textPaint1);
		
		if(mFoot != null)
			canvas.drawText(mFoot, right/2, bottom-fl+3*mDpmm, textPaint1);
		
		Paint textPaint3 = new Paint();
		textPaint3.setColor(Color.BLACK);
		textPaint3.setTextAlign(Align.RIGHT);
		textPaint3.setTextSize(3*mDpmm);
		// Built from whatever setPageNum last stored. Both values are 0 if it was never called.
		String pageIndex = "第" + mPageIndex + "页/共" + mPageNum +"页";
		float len1 = right-textPaint3.measureText(pageIndex)-hl;
		canvas.drawText(pageIndex, len1, bottom-fl+3*mDpmm, textPaint3);
		
		drawRect(canvas, Color.BLACK, 1, hl, vl, right-hl, bottom-fl);
	}


	/**
	 * x, y and the text size are all in millimetres and are multiplied by mDpmm, so callers never
	 * pass pixels.
	 */
	protected void drawText(Canvas canvas,String text,float x,float y,float textSizemm,int textColor,Align align){
		Paint textPaint = new Paint();
		textPaint.setColor(textColor);
		textPaint.setTextAlign(align);
		textPaint.setTextSize(textSizemm*mDpmm);
		
		canvas.drawText(text, x*mDpmm, y*mDpmm, textPaint);
	}

	
	protected void drawRectMm(Canvas canvas,int color,float width,float startx,float starty,float stopx,float stopy) {
		drawRect(canvas, color, width, startx*mDpmm, starty*mDpmm, stopx*mDpmm, stopy*mDpmm);
	}
	
	/**
	 * Coordinates are already pixels, but the stroke width is in millimetres. The horizontal edges
	 * are extended by half the stroke at each end to fill the corners. For example, a 1 mm width
	 * at 10 px/mm gives a 10 px stroke and a 5 px extension.
	 */
	private void drawRect(Canvas canvas,int color,float width,float startx,float starty,float stopx,float stopy) {
		Paint localPaint = new Paint();
		localPaint.setColor(color);
		localPaint.setStrokeWidth(width*mDpmm);
		float d = width*mDpmm/2;
		localPaint.setStyle(Style.STROKE);
		canvas.drawLine(startx, starty,startx, stopy, localPaint);
		canvas.drawLine(stopx, starty, stopx, stopy, localPaint);
		canvas.drawLine(startx-d,starty,stopx+d, starty, localPaint);
		canvas.drawLine(startx-d,stopy, stopx+d,stopy, localPaint);
	}
	
	protected void drawLineMm(Canvas canvas,int color,float width,float startx,float starty,float stopx,float stopy) {
		drawLine(canvas, color, width, startx*mDpmm, starty*mDpmm, stopx*mDpmm, stopy*mDpmm);
	}
	
	private void drawLine(Canvas canvas,int color,float width,float startx,float starty,float stopx,float stopy) {
		Paint localPaint = new Paint();
		localPaint.setColor(color);
		localPaint.setStrokeWidth(width*mDpmm);
		localPaint.setStyle(Style.STROKE);
		canvas.drawLine(startx, starty,stopx, stopy, localPaint);
	}

	/**
	 * The gap is one millimetre in pixels, and the same colour is used for both dots and lines.
	 */
	private void drawCheckBackGrid(Canvas paramCanvas,int bigBlockColor,float fontWidth,float left, float top, float right, float bottom)
	{
		float gap = mDpmm;
		drawGrid(paramCanvas, (int)left, (int)right, (int)top, (int)bottom, gap, bigBlockColor, bigBlockColor);
	}
	
	/**
	 * Places a dot at every gap step, then a full line every lineCount (5) steps. height and width
	 * count the points, including both edges. For example, a 100 px span with a 10 px gap gives 11
	 * dot rows, with lines at 50 and 100 px.
	 */
	private static void drawGrid(Canvas paramCanvas, int left, int right, int top, int bottom, float gap, int lineColor, int fontColor)
	{
		if (paramCanvas == null)
			return;
		Paint localPaint = new Paint();
		localPaint.setStyle(Style.FILL_AND_STROKE);
		localPaint.setStrokeWidth(0);
		
		int lineCount = 5;
		
		int height;
		int width;
		
		int i;
		int j;
		
		float x;
		float y;
		
		height = (int)((bottom-top)/gap) + 1;
		width = (int)((right-left)/gap) + 1;
		
		for (i = 0;i < width; ++i) {
			for (j = 0;j < height; ++j) {
				localPaint.setColor(fontColor);
				localPaint.setStrokeWidth(1);
				x = i*gap + left;
				y = j*gap + top;
				
				if ((y < top) || (y > bottom)) {
					continue;
				}
				
				paramCanvas.drawPoint(x, y, localPaint);
			}
		}
		
		localPaint.setColor(lineColor);
		localPaint.setStrokeWidth(1);
		
		for (i = 1;i <= height/lineCount; ++i) {
			y = i*lineCount*gap + top;
			if ((y < top) || (y > bottom))
				continue;
			paramCanvas.drawLine(left, y, right, y, localPaint);
		}
		
		for (i = 1;i <= width/lineCount; ++i) {
			x = i*lineCount*gap + left;
			if ((x < left) || (x > right))
				continue;
			paramCanvas.drawLine(x, top, x, bottom, localPaint);
		}
		
		localPaint.setStyle(Style.FILL);
		localPaint.setStrokeWidth(0F); 
	}
	
}
