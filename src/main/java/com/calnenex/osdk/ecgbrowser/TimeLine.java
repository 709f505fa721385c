/*
 * Draws a horizontal time axis near the bottom of a rectangle, with tick marks and second-number
 * labels shifted by a pixel offset. The colours, font size, line sizes and secondWidth (the pixels
 * per second) are stored by setters and applied to the paints on each drawTimeString call, so
 * secondWidth must be positive before drawing.
 */
package com.calnenex.osdk.ecgbrowser;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 时间轴
 *
 */
public class TimeLine {

    private float fontSize = 0;
    private int stringColor = 0;
    private int lineColor = 0;

    private float lineHigh = 0;
    private float lineBottom = 0;

    private float secondWidth = 0;
    private float shortLineHigh = 0;

    private Paint stringPaint = new Paint();//字符画笔
    private Paint linePaint = new Paint();

    public TimeLine() {

    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public int getStringColor() {
        return stringColor;
    }

    public void setStringColor(int stringColor) {
        this.stringColor = stringColor;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public float getLineHigh() {
        return lineHigh;
    }

    public void setLineHigh(float lineHigh) {
        this.lineHigh = lineHigh;
    }

    public float getLineBottom() {
        return lineBottom;
    }

    public void setLineBottom(float lineBottom) {
        this.lineBottom = lineBottom;
    }

    public float getSecondWidth() {
        return secondWidth;
    }

    public void setSecondWidth(float secondWidth) {
        this.secondWidth = secondWidth;
    }

    public float getShortLineHigh() {
        return shortLineHigh;
    }

    public void setShortLineHigh(float shortLineHigh) {
        this.shortLineHigh = shortLineHigh;
    }

    public Paint getStringPaint() {
        return stringPaint;
    }

    public void setStringPaint(Paint stringPaint) {
        this.stringPaint = stringPaint;
    }

    public Paint getLinePaint() {
        return linePaint;
    }

    public void setLinePaint(Paint linePaint) {
        this.linePaint = linePaint;
    }

    /**
     * left is the pixel offset of second 0 from rect.left; a negative value shows later seconds.
     */
    public void drawTimeString(Canvas canvas, Rect rect, float left) {
        stringPaint.setColor(stringColor);
        stringPaint.setTextSize(fontSize);
        stringPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        stringPaint.setTextAlign(Paint.Align.CENTER);
        String maxString = "000";
        // Label spacing comes from the width of a three-digit label plus 20 px. If that is 50 px
        // and secondWidth is 20, compress = ceil(2.5) = 3, so every third second is labelled.
        float maxStringWidth = stringPaint.measureText(maxString) + 20;
        int compress = (int) Math.ceil(maxStringWidth / secondWidth);

        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.FILL);

        //画线
        canvas.drawRect(rect.left, (rect.bottom - lineBottom) - lineHigh, rect.right, (rect.bottom - lineBottom) + lineHigh, linePaint);

        // One extra second on each side keeps partly visible labels at the edges. Example: left
        // -100, width 400 and secondWidth 20 give start 5-1 = 4 and end round(25)+1 = 26. With
        // compress 3, start becomes 3, so the labels are 3, 6 and so on up to 24.
        int startTimeIndex = (int) (-left / secondWidth + 0) - 1;
        int endTimeIndex = (int) Math.round((-left + rect.width()) / secondWidth) + 1;

        // Labels step by compress from startTimeIndex rounded down to a multiple of compress, so
        // the labelled seconds stay the same while scrolling.
        startTimeIndex = (int) Math.floor(startTimeIndex / (double) compress) * compress;
        for (int timeIndex = startTimeIndex; timeIndex < endTimeIndex; timeIndex = timeIndex + compress) {
            float x = left + timeIndex * secondWidth;

            //画短线
            canvas.drawRect(
                    rect.left + x - 1,
                    rect.bottom - lineBottom - shortLineHigh,
                    rect.left + x + 1,
                    rect.bottom - lineBottom + shortLineHigh, linePaint);

            // The label is the plain second index, with a minus sign for negative indices. Its
            // baseline sits on rect.bottom, centred on the tick.
            String timeString = getTimeLongString(timeIndex);
            canvas.drawText(timeString, rect.left + x, rect.bottom, stringPaint);
        }

        int centerX = rect.centerX();
    }

    private String getTimeLongString(long longmillis) {
        return "" + longmillis;
    }
}
