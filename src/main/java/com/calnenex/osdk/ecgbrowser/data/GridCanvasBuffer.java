/*
 * Precomputes a two-level grid of line segments and paints it on demand. setRect and setDpmm store
 * the panel geometry and the spacing, and either one rebuilds both line lists only when a value
 * actually changes; setColors only affects the next draw. The fine list has a line every spacing
 * unit and the coarse list one every fifth unit. draw paints the fine lines as hairlines first, so
 * the thicker coarse lines lie on top.
 */
package com.calnenex.osdk.ecgbrowser.data;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

public class GridCanvasBuffer extends CanvasBuffer {
	float space_x=0;
	float space_y=0;
	int channelsWidth,channelsHeigth;
	int panelTop,panelBottom;

	public void setRect(int channelsWidth,int channelsHeigth,int panelTop,int panelBottom)
	{
		if(this.channelsWidth!=channelsWidth||
		this.channelsHeigth!=channelsHeigth||
		this.panelTop!=panelTop||
		this.panelBottom!=panelBottom)
		{
			this.channelsWidth=channelsWidth;
			this.channelsHeigth=channelsHeigth;
			this.panelTop=panelTop;
			this.panelBottom=panelBottom;
			init();
		}
	}
	/**
	 * Both values are used as the pixel distance between neighbouring fine lines on each axis.
	 */
	public void setDpmm(float dpmm_x,float dpmm_y)
	{
		if(this.space_x!=dpmm_x||this.space_y!=dpmm_y)
		{
			this.space_x=dpmm_x;
			this.space_y=dpmm_y;
			init();
		}
	}
	
	int gridLine1color=0,gridLine2color=0;
	
	public void setColors(int gridLine1color,int gridLine2color)
	{
		this.gridLine1color=gridLine1color;
		this.gridLine2color=gridLine2color;
	}

	private void init()
	{
		initStroke0();
		initStroke2();
	}

	ArrayList<CanvasLine> lineStroke0=new ArrayList<CanvasLine>();
	ArrayList<CanvasLine> lineStroke2=new ArrayList<CanvasLine>();

	private void initStroke0()
	{
		synchronized(lineStroke0){
			lineStroke0.clear();
			// Counts the whole spacings that fit: height 100 with spacing 8 gives 12, so
			// horizontal lines fall at panelTop+8 up to panelTop+96, and any line past panelBottom
			// is dropped.
			int y=(int)(channelsHeigth/space_y);
			int x=(int)(channelsWidth/space_x);
			for(int i=1;i<=y;i++)
			{
				float ys=i*space_y;
				ys+=panelTop;
				if(ys>=panelTop&&ys<=panelBottom)
				{
					CanvasLine line=new CanvasLine(0,ys,channelsWidth,ys);
					lineStroke0.add(line);
				}
			}
			for(int j=1;j<=x;j++)
			{
				float xs=j*space_x;
				CanvasLine line=new CanvasLine(xs,panelTop,xs,panelBottom);
				lineStroke0.add(line);
			}
		}
	}

	private void initStroke2()
	{
		synchronized(lineStroke2){
			lineStroke2.clear();
			int y=(int)(channelsHeigth/space_y);
			int x=(int)(channelsWidth/space_x);
			// Coarse lines reuse the fine count divided by five: with 12 fine steps, 12/5=2 lines
			// fall at panelTop+40 and panelTop+80.
			for(int i=1;i<=y/5;i++)
			{
				float ys=i*5*space_y;
				ys+=panelTop;
				if(ys>=panelTop&&ys<=panelBottom)
				{
					CanvasLine line=new CanvasLine(0,ys,channelsWidth,ys);
					lineStroke2.add(line);
				}
			}
			for(int j=1;j<=x/5;j++)
			{
				float xs=j*5*space_x;
				CanvasLine line=new CanvasLine(xs,panelTop,xs,panelBottom);
				lineStroke2.add(line);
			}
		}
	}

	Paint paint=new Paint();

	@Override
	public void draw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
		// A width of 0 draws one-pixel hairlines whatever the canvas scaling.
		paint.setStrokeWidth(0);
		paint.setColor(gridLine1color);
		for(CanvasLine line:lineStroke0)
		{
			canvas.drawLine(line.startX, line.startY, line.stopX, line.stopY, paint);
		}
		paint.setColor(gridLine2color);
		paint.setStrokeWidth(2);
		for(CanvasLine line:lineStroke2)
		{
			canvas.drawLine(line.startX, line.startY, line.stopX, line.stopY, paint);
		}
	}

}
