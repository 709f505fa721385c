/*
 * Draws a filled background rectangle and, over it, a bar whose horizontal span maps the range
 * left..right out of 0..max onto the rectangle, inset by space on every side. set and setValue
 * only store values; the drawing happens in drawScrollBar.
 */
package com.calnenex.osdk.ecgbrowser;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 区域滚动条
 *
 */
public class ScrollBar {

    private int max = 0;
    private int left = 0;
    private int right = 0;
    private int space = 0;
    private Rect rect = new Rect();

    int barColor = 0xFFFFFFFF;
    int backColor = 0xFF000000;

    private Paint barPaint = new Paint();
    private Paint backPaint = new Paint();

    public ScrollBar() {
        setColor(0x40000000, 0xCCCCCCCC);
    }

    public void set(Rect rect, int max, int space) {
        this.rect.set(rect);
        this.max = max;
        this.space = space;
    }

    public void setValue(int left, int right) {
        this.left = left;
        this.right = right;
    }

    public void setColor(int barColor, int backColor) {
        this.barColor = barColor;
        this.backColor = backColor;

        barPaint.setColor(this.barColor);
        backPaint.setColor(this.backColor);
    }

    public void drawScrollBar(Canvas canvas) {
        canvas.drawRect(rect, backPaint);
        Rect barRect = getBarRect(rect, max, left, right, space);
        if (barRect != null) {
            canvas.drawRect(barRect, barPaint);
        }
    }

    /**
     * Returns null when max is not positive, so only the background is drawn. Example: width 200,
     * space 10 and max 90 give unit 180/90 = 2, so left 30 and right 60 span r.left+70 to
     * r.left+130.
     */
    private Rect getBarRect(Rect r, int max, int left, int right, int space) {
        if (max <= 0) {
            return null;
        }
        Rect rect = new Rect();

        left = Math.max(0, left);
        right = Math.min(max, right);

        float unit = (float) (r.width() - space - space) / max;
        rect.left = (int) (r.left + space + left * unit);
        rect.top = (r.top + space);
        rect.right = (int) (r.left + space + right * unit);
        rect.bottom = (r.bottom - space);

        return rect;
    }

}
