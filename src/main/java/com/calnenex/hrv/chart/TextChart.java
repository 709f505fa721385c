/*
 * Draws text at positions given in millimetres. It shows either one string with a chosen
 * alignment, or a key/value row with the key left-aligned at x and the value right-aligned at x1
 * on the same baseline. Positions and font size become pixels only at draw time, using the scale
 * from setDpmm.
 */
package com.calnenex.hrv.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;

public class TextChart implements RenderAbleChart {
    private String mTag;
    private String mValue;
    private int mColor = Color.BLACK;
    private float mFontSizeMm =2;
    private Align mAlign;
    private float mX0mm ,mX1mm,mYmm;
    private float mDpmm = 0;

    @Override
    public void render(Canvas canvas) {
        // Picks the layout by which fields are set: a tag alone gives one string, and a tag plus a
        // value gives a row. Without a tag nothing is drawn.
        if(mValue==null&&mTag!=null)
            drawText(canvas, mTag,mX0mm,mYmm,mFontSizeMm,mColor,mAlign);
        if(mValue!=null&&mTag!=null){
             drawStringTable(canvas,mX0mm,mX1mm,mYmm, mTag, mValue, mFontSizeMm, mColor);
        }
    }

    public void setText(String mTag,int color, float fontSizeMm, float x,float y, Align align ){
        this.mTag = mTag;
        this.mColor = color;
        this.mFontSizeMm = fontSizeMm;
        this.mAlign = align;
        this.mX0mm = x;
        this.mYmm = y;
    }

    public void setText(String mTag,String value,int color, float fontSizeMm, float x,float x1, float y ){
        this.mTag = mTag;
        this.mColor = color;
        this.mValue = value;
        this.mFontSizeMm = fontSizeMm;
        this.mX0mm = x;
        this.mX1mm = x1;
        this.mYmm = y;
    }



    public void setDpmm(float dpmm) {
        this.mDpmm = dpmm;
    }

    private void drawStringTable(Canvas canvas, float x0mm,float x1,float y, String key, String value, float fontSizeMm, int color){
        drawText(canvas, key,x0mm,y,fontSizeMm,color,Align.LEFT);
        drawText(canvas, value,x1,y,fontSizeMm,color,Align.RIGHT);

    }

    /**
     * Creates a new Paint per call; x and y are millimetres, and y is the text baseline.
     */
    protected void drawText(Canvas canvas, String text, float x,float y, float fontSizeMm,int color, Align align) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setTextAlign(align);
        paint.setTextSize(mDpmm * fontSizeMm);
        canvas.drawText(text, x * mDpmm, y * mDpmm, paint);
    }
}
