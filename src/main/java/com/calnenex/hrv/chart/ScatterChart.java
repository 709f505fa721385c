/*
 * Draws a square scatter plot of successive value pairs: each point takes value i as x and value i
 * + 1 as y, with both axes on one scale from valueMin to valueMax. setUint supplies the range,
 * grid step and values, setDpmm the millimetre-to-pixel scale and setRect the area. render(Canvas)
 * then draws the title, unit, grid, labels and points. setUint and setDpmm must come before
 * render, since it reads the array and every pixel size.
 */
package com.calnenex.hrv.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;

//散点图
public class ScatterChart implements RenderAbleChart {
    private String titleString;
    private String unitString;

    private double[] valueArray;
    private double time;
    private String startTime;

    private int valueMin;
    private int valueMax;
    private int valueStep;

    private Rect mRect;

    private Paint linePaint = new Paint();
    private Paint gridlinePaint = new Paint();
    //单位
    private Paint unitPaint = new Paint();
    private int unitFontSizeMm = 2;

    //刻度
    private Paint scalePaint = new Paint();
    private int scaleFontSizeMm = 2;

    //标题
    private Paint titlePaint = new Paint();
    private int titleFontSizeMm = 4;
    private int titleSpaceMm = 5;//标题与图纸顶部的距离
    private float titleSpace = 0;

    //时间线
    private Paint timeLinePaint = new Paint();
    private int timeLineFontSizeMm = 2;
    private float timeLineSpace = 0;//时间线距离图纸底部的距离

    private int chartLeftMm = 8;
    private int chartHeightMm = 50;//条带图高度
    private float chartHeightPixels = 0;
    private float chartLeftPixels = 0;

    private float mDpmm = 0;

    public ScatterChart(){
        unitPaint.setTextAlign(Paint.Align.LEFT);
        unitPaint.setColor(Color.BLACK);

        scalePaint.setTextAlign(Paint.Align.RIGHT);
        scalePaint.setColor(Color.BLACK);

        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setColor(Color.BLACK);

        timeLinePaint.setTextAlign(Paint.Align.CENTER);
        timeLinePaint.setColor(Color.BLACK);

        linePaint.setColor(Color.BLACK);
        linePaint.setStyle(Style.FILL_AND_STROKE);

        gridlinePaint.setColor(Color.GRAY);
        gridlinePaint.setStyle(Style.FILL_AND_STROKE);
    }

    /**
     * array must hold at least one value, because its first and last entries are read here to form
     * time.
     */
    public void setUint(String unit, int valueMax, int valueMin, int step, double[] array){
        this.unitString = unit;
        this.valueMax = valueMax;
        this.valueMin = valueMin;
        this.valueStep = step;
        valueArray = array;
        time = valueArray[valueArray.length-1] - valueArray[0];
    }

    public void setTitle(String string){
        titleString = string;
    }

    public void setDpmm(float dpmm){
        mDpmm = dpmm;
        chartHeightPixels = mm2XPixelNums(chartHeightMm);
        chartLeftPixels = mm2XPixelNums(chartLeftMm);
        timeLineSpace = mm2XPixelNums(timeLineFontSizeMm);
        unitPaint.setTextSize(mm2XPixelNums(unitFontSizeMm));
        scalePaint.setTextSize(mm2XPixelNums(scaleFontSizeMm));
        titlePaint.setTextSize(mm2XPixelNums(titleFontSizeMm));
        titleSpace = mm2XPixelNums(titleSpaceMm);

        linePaint.setStrokeWidth(mm2XPixelNums(0.3f));
        gridlinePaint.setStrokeWidth(mm2XPixelNums(0.3f));
    }

    private float mm2XPixelNums(float mm) {
        return mDpmm * (mm);
    }

    public void setRect(Rect rect){
        mRect = rect;
    }

    public void render(Rect targetRect, Canvas canvas, float scrollX, float scrollY) {
        Rect dest = new Rect(targetRect);
        dest.offset(0, -(int)scrollY);
        // The plot is square: its side is the smaller of the height left after the title and
        // bottom label space and the width right of the 8 mm left margin.
        float singleHeightUseable = Math.min(dest.height() - titleSpace - timeLineSpace, dest.width() - chartLeftPixels);

        // Gives the number of grid cells per side by integer division, so valueStep must be
        // nonzero. For example, max 1200, min 400 and step 200 give 4 cells.
        int heightstep = (valueMax-valueMin)/valueStep;

        float titleOffset = mm2XPixelNums(3);
        //标题
        canvas.drawText(titleString, dest.centerX() - scrollX, dest.top + titleSpace - titleOffset, titlePaint);

        //unit
        float startY;
            float tempy = singleHeightUseable / heightstep;//纵向坐标刻度
            // Top edge of the square, measured up from the bottom label space.
            startY = dest.bottom - timeLineSpace - tempy * heightstep;
            canvas.drawText(unitString, dest.left - scrollX, startY, unitPaint);

            float timeLineLeftStartOffset = mm2XPixelNums(1);
            // Draws horizontal lines from top to bottom, labelled from valueMax downward. Each
            // label is right-aligned 1 mm left of the axis and set timeLineSpace below its line.
            for (int i = 0; i < heightstep + 1; i++) {
                float starty = startY + tempy * i;
                canvas.drawText((valueMax - valueStep * i) + "", dest.left + chartLeftPixels - scrollX  - timeLineLeftStartOffset, timeLineSpace + starty, scalePaint);
                float startx = dest.left + chartLeftPixels - scrollX;
                canvas.drawLine(startx, starty,  startx + singleHeightUseable,starty, gridlinePaint);
            }

            float startX = 0;
            float bottomY = dest.bottom - timeLineSpace;
            float topY = startY;

            for (int i = 0; i < heightstep + 1; i++) {
                // Vertical lines use the same cell size as the horizontal ones, so the cells are
                // square.
                startX = dest.left + chartLeftPixels - scrollX + tempy * i;
                canvas.drawLine(startX,topY,  startX, topY + singleHeightUseable, gridlinePaint);
            }

            // Starts at i = 1 because the bottom label of the vertical axis already sits at the
            // corner.
            for (int i = 1; i < heightstep + 1; i++) {
                startX = dest.left + chartLeftPixels  - scrollX + tempy * i;
                canvas.drawText((valueMin + valueStep * i) + "", startX, (topY + singleHeightUseable) + timeLineSpace, scalePaint);
            }

           // Pixels per value unit on both axes. For example, a 400 px side over a range of 800
           // gives 0.5, so the pair (600, 800) plots 100 px right of the axis and 200 px above the
           // bottom.
           float hduan = singleHeightUseable / (valueMax-valueMin);
            for (int i = 0; i < valueArray.length-1; i++) {
                // Skips a pair if either value lies outside the range. The dot size comes from
                // linePaint's 0.3 mm stroke width.
                if (isInMaxMin(valueArray[i]) && isInMaxMin(valueArray[i + 1])) {
                    float startx0 = dest.left + chartLeftPixels - scrollX + (float) ((valueArray[i] - valueMin)*hduan);
                    float starty0 = bottomY - (float)((valueArray[i+1]-valueMin)*hduan);
                    canvas.drawPoint(startx0,starty0, linePaint);
                }
            }
    }

    /**
     * Both bounds are inclusive.
     */
    private boolean isInMaxMin(double num){
        if(num<valueMin){
            return false;
        }else if(num>valueMax){
            return false;
        }else{
            return true;
        }
    }

    @Override
    public void render(Canvas canvas) {
        render(mRect, canvas, 0f, 0f);
    }

}
