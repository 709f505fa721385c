/*
 * Renders a 24-hour waterfall of heart-rate-variability power spectra. Up to 288 spectra from the
 * HrvResult list are stacked diagonally, each shifted 0.4 mm right and 0.6 mm up from the one
 * before. The chart carries a PSD axis, a 0–0.5 Hz frequency axis and an hour axis along the
 * diagonal. Callers set the millimetre-to-pixel scale with setDpmm, the target area with setRect
 * and the spectra with setData, then call render(Canvas). Every pixel size is derived in setDpmm,
 * so without it all geometry collapses to zero.
 */
package com.calnenex.hrv.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;

import com.calnenex.hrv.HrvResult;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PowerValueTimeChart implements RenderAbleChart {
    private String titleString;

    DecimalFormat df3 = new DecimalFormat("0.000");

    private double[] valueArray;
    private double time;
    private String startTime;

    private Rect mRect;

    private Paint pathPaint = new Paint();
    private Paint pathFillPaint = new Paint();
    private Paint linePaint = new Paint();
    private Paint gridlinePaint = new Paint();
    //单位
    private Paint unitPaint = new Paint();
    private int unitFontSizeMm = 2;

    //刻度
    private Paint scalePaint = new Paint();
    private int scaleFontSizeMm = 2;

    private Paint timeScalePaint = new Paint();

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
    private int chartHeightMm = 220;//条带图高度
    private float chartHeightPixels = 0;
    private float chartLeftPixels = 0;
    private float chartScalePixels = 0;

    private ArrayList<HrvResult> resultList = null;

    private float mDpmm = 0;

    public PowerValueTimeChart(){
        unitPaint.setTextAlign(Paint.Align.LEFT);
        unitPaint.setColor(Color.BLACK);

        scalePaint.setTextAlign(Paint.Align.RIGHT);
        scalePaint.setColor(Color.BLACK);


        timeScalePaint.setTextAlign(Paint.Align.LEFT);
        timeScalePaint.setColor(Color.BLACK);

        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setColor(Color.BLACK);

        timeLinePaint.setTextAlign(Paint.Align.CENTER);
        timeLinePaint.setColor(Color.BLACK);

        linePaint.setColor(Color.BLACK);
        linePaint.setStyle(Style.FILL_AND_STROKE);

        gridlinePaint.setColor(Color.BLACK);
        gridlinePaint.setStyle(Style.FILL_AND_STROKE);

        pathPaint.setColor(Color.BLACK);
        pathPaint.setStyle(Style.STROKE);

        pathFillPaint.setColor(Color.WHITE);
        pathFillPaint.setStyle(Style.FILL);
    }

    /**
     * Scans every psd value of every result so that all slices share one vertical scale. An empty
     * list, or one with no positive values, gives 0.
     */
    private double calculateMaxPsd(ArrayList<HrvResult> resultList){
        double maxPsd = 0d;
        for(HrvResult result : resultList){
            double [] psd = result.psd;
            for(int i=0; i<psd.length; i++) {
                if(maxPsd<psd[i]) maxPsd = psd[i];
            }
        }
        return maxPsd;
    }

    public void setData(ArrayList<HrvResult> resultList){
        this.resultList = resultList;
    }

    public void setTitle(String string){
        titleString = string;
    }

    /**
     * Must run before render: it converts each millimetre size into pixels at dpmm pixels per mm,
     * and fixes text sizes and the 0.05 mm stroke widths once rather than per frame.
     */
    public void setDpmm(float dpmm){
        mDpmm = dpmm;
        chartHeightPixels = mm2XPixelNums(chartHeightMm);
        chartLeftPixels = mm2XPixelNums(chartLeftMm);
        timeLineSpace = mm2XPixelNums(timeLineFontSizeMm);
        unitPaint.setTextSize(mm2XPixelNums(unitFontSizeMm));
        scalePaint.setTextSize(mm2XPixelNums(scaleFontSizeMm));
        timeScalePaint.setTextSize(mm2XPixelNums(scaleFontSizeMm));
        titlePaint.setTextSize(mm2XPixelNums(titleFontSizeMm));
        titleSpace = mm2XPixelNums(titleSpaceMm);
        chartScalePixels = mm2XPixelNums(2);

        float w = mm2XPixelNums(0.05f);
        scalePaint.setStrokeWidth(w);
        gridlinePaint.setStrokeWidth(w);
        linePaint.setStrokeWidth(w);
        pathPaint.setStrokeWidth(w);
    }

    public void setRect(Rect rect){
        mRect = rect;
    }

    private void render(Rect targetRect, Canvas canvas, float scrollX, float scrollY) {
        Rect dest = new Rect(targetRect);
        // Offsetting a copy applies the scroll without touching the caller's rectangle.
        dest.offset(-(int)scrollX, -(int)scrollY);
        int singleTargetHeight = dest.height();
        float singleTargetLeft = dest.left;
        float topSpace = titleSpace;//顶部距离
        float bottomSpace = timeLineSpace;//底部距离
        if (titleString != null) {
            canvas.drawText(titleString, dest.centerX(), dest.top + titleSpace, titlePaint);
        }

        int singleTargetWidth = dest.width();
        float chartLeft = chartLeftPixels;

        float singleGraphicLeft = singleTargetLeft + chartLeft;
        float bottomLine = dest.bottom - timeLineSpace;
        caculateChartWithAndHeight();

        // w and h are the width and height of one slice's axes (50 mm by 30 mm). drawOneChart
        // hard-codes the same sizes, so they must change together.
        float w = Math.round(mm2XPixelNums(50));
        float h = Math.round(mm2XPixelNums(30));
        //每条频谱相对上一条的横向、纵向偏移
        float xscale = mm2XPixelNums(0.4f);
        float yscale = mm2XPixelNums(0.6f);

        int maxValue;
        if (resultList != null) {
            double maxPsd = calculateMaxPsd(resultList);
            // Adds headroom above the peak so no curve reaches the top of its slice. For example,
            // maxPsd 23456.7 gives (2.3456 + 1) × 10000 = 33456.7, truncated to 33456; an empty
            // list gives 10000, and no list gives 1000.
            maxValue = (int) ((maxPsd / 10000 + 1) * 10000);
            Log.w("PowerValueTime","---render--- maxPsd:"+maxPsd+",maxValue:"+maxValue);
        } else {
            maxValue = 1000;
        }

        // Painting from the back slice (287) toward the front lets each nearer slice's white fill
        // cover the lines behind it; reversing the loop would show hidden lines through every
        // curve. Slice i sits i + 1 steps along the diagonal, which leaves step 0 for the labelled
        // front axis drawn after the loop.
        for (int i = 287; i >= 0; i--) {
            int x = i + 1;
            float startX0 = singleGraphicLeft + x * xscale;
            float endX0 = startX0 + w;

            float startY0 = bottomLine - x * yscale;
            //朝下的竖线
            canvas.drawLine(startX0, startY0 - h, startX0, startY0, scalePaint);
            // Slices with no result, or with a null entry, still get their bare axes, so the grid
            // keeps its shape with fewer results.
            if(resultList != null && i <= resultList.size() - 1){
                HrvResult result = resultList.get(i);
                if(result != null) {
                    drawOneChart(canvas, startX0, startY0, result.psd, result.frequency, maxValue);
                }
            }
            // The baseline is drawn after the spectrum so the white fill cannot cover it.
            canvas.drawLine(startX0, startY0, endX0, startY0, scalePaint);
        }

        {
            int i = 0;
            float x = singleGraphicLeft + i * xscale;
            float y = bottomLine - i * yscale;
            canvas.drawLine(x, y - h, x, y, scalePaint);
            canvas.drawLine(x, y, x + w, y, scalePaint);
        }

        //PSD刻度,根据频谱图的最大值修改
        int step = maxValue / 5;
        // Five equal divisions of h are labelled from 0 to maxValue in integer steps. For example,
        // maxValue 33456 gives step 6691, so the top label is 33455 / 10^6, shown as 0.033; the
        // 10^6 factor appears in the unit label.
        float yscaleH = h / 5;

        for (int i = 0; i < 6; i++) {
            float startY = bottomLine - i * yscaleH;
            canvas.drawText("" + df3.format((step * i + 0) / 1000000f), singleGraphicLeft - mm2XPixelNums(3), startY - yscale - mm2XPixelNums(1), scalePaint);
            canvas.drawLine(singleGraphicLeft - chartScalePixels, startY, singleGraphicLeft, startY, gridlinePaint);
        }

        {
            // Builds "PSD 10^6 (ms^2 / Hz)" from separate strings so the exponents can be drawn at
            // 1.5 mm and raised by their own font size. Fixed millimetre offsets place each piece
            // beside the previous one, 7 to 8 divisions above the baseline.
            float fontsize = mm2XPixelNums(unitFontSizeMm);
            Paint paintUnit = new Paint();
            paintUnit.setColor(Color.BLACK);
            paintUnit.setTextSize(fontsize);

            float x = singleTargetLeft + xscale - mm2XPixelNums(1);
            float y = bottomLine - 8 * yscaleH - yscale;
            paintUnit.setTextAlign(Paint.Align.LEFT);
            canvas.drawText("PSD", x, y, paintUnit);

            fontsize = mm2XPixelNums(1.5f);
            x = singleTargetLeft + xscale + mm2XPixelNums(8);
            y = bottomLine - 7 * yscaleH - yscale;
            paintUnit.setTextSize(fontsize);
            paintUnit.setTextAlign(Paint.Align.LEFT);
            canvas.drawText("2", x, y - fontsize, paintUnit);

            fontsize = mm2XPixelNums(unitFontSizeMm);
            x = singleTargetLeft + xscale + mm2XPixelNums(8);
            paintUnit.setTextSize(fontsize);
            paintUnit.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText("(ms", x, y, paintUnit);

            fontsize = mm2XPixelNums(unitFontSizeMm);
            x = singleTargetLeft + xscale + mm2XPixelNums(9);
            paintUnit.setTextSize(fontsize);
            paintUnit.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(" / Hz)", x, y, paintUnit);

            fontsize = mm2XPixelNums(unitFontSizeMm);
            x = singleTargetLeft + xscale + mm2XPixelNums(3);
            paintUnit.setTextSize(fontsize);
            paintUnit.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText("10", x, y, paintUnit);

            fontsize = mm2XPixelNums(1.5f);
            x = singleTargetLeft + xscale + mm2XPixelNums(3);
            paintUnit.setTextSize(fontsize);
            paintUnit.setTextAlign(Paint.Align.LEFT);
            canvas.drawText("6", x, y - fontsize, paintUnit);
        }

        //频率刻度
        float xscaleheight = w / 5;
        // Six ticks split the 50 mm width into 0.1 Hz steps from 0.0 to 0.5. This matches
        // drawOneChart, which places frequency f at f / 0.5 of the width.
        float fontsize = mm2XPixelNums(unitFontSizeMm);
        for (int i = 0; i < 6; i++) {
            float x = singleGraphicLeft + i * xscaleheight;
            float y = bottomLine;
            float frequency = 0.0f + i * 0.1f;
            canvas.drawText("" + frequency, x, chartScalePixels + y + fontsize, scalePaint);
            canvas.drawLine(x, y, x, y + chartScalePixels, gridlinePaint);
        }

        float x = 6 * xscaleheight + singleGraphicLeft;
        float y = bottomLine;
        canvas.drawText("Frequency (Hz)", x, chartScalePixels + y, timeScalePaint);

        //timeline
        float tempx1 = xscale * 12;
        // One hour spans 12 slices along the diagonal (288 slices over 24 hours). Marks 00 to 24
        // therefore step 12 offsets from the right end of the front axis.
        float tempx2 = yscale * 12;
        for (int i = 24; i >= 0; i--) {
            float startX0 = i * tempx1 + singleGraphicLeft + w;
            float startY0 = bottomLine - i * tempx2;
            if (i >= 10) {
                canvas.drawText(i + "", chartScalePixels + startX0, startY0, timeScalePaint);
            } else {
                canvas.drawText("0" + i, chartScalePixels + startX0, startY0, timeScalePaint);
            }
            float endX0 = startX0 + chartScalePixels;
            float endY0 = startY0;
            canvas.drawLine(startX0, startY0, endX0, endY0, scalePaint);
        }
        // x is now at hour 24. The axis title sits one hour step further along, and the line below
        // joins hour 0 to hour 24.
        x = tempx1 * 24 + singleGraphicLeft + w;

        canvas.drawText("Time (hour)", chartScalePixels + x, bottomLine - 25 * tempx2, timeScalePaint);

        canvas.drawLine(singleGraphicLeft + tempx1 * 0 + w, bottomLine - 0 * tempx2, x, bottomLine - tempx2 * 24, scalePaint);
    }

    /**
     * Used for vertical as well as horizontal sizes; it returns 0 for every input until setDpmm
     * has run.
     */
    private float mm2XPixelNums(float mm) {
        return mDpmm * (mm);
    }

    /**
     * 画图纸区域频谱
     */
    private void drawOneChart(Canvas canvas, float topStartx, float topStarty, double[] psd, double[] frequency, double maxPsd){
        // Places each bin at or below 0.5 Hz at x = topStartx + f / 0.5 × 50 mm and y = topStarty
        // − p / maxPsd × 30 mm. For example, with maxPsd 33456 a power of 16728 rises 15 mm.
        // frequency needs at least as many entries as psd.
        float horizontalLineWidth = Math.round(mm2XPixelNums(50));
        float horizontalLineHeight = Math.round(mm2XPixelNums(30));
        ArrayList<PointF> valuePoints = new ArrayList<>();
        for(int i=0; i<psd.length; i++){
            if(frequency[i]<=0.5) {//只画0.5Hz以前的数据
                float startx = (float) (frequency[i] / 0.5 * horizontalLineWidth) + topStartx;
                float starty = (float) (topStarty - psd[i]/maxPsd*horizontalLineHeight);
                valuePoints.add(new PointF(startx,starty));
            }
        }
        // Returns early when no bin lies at or below 0.5 Hz, because the path needs a first point.
        if(valuePoints.isEmpty()) return;

        Path path = createClosePath(valuePoints);
        // The copy is dropped to the baseline at the last and first x and closed, forming the area
        // under the curve. Filling it white before stroking the open outline hides the slices
        // painted earlier.
        Path fillPath = new Path(path);
        fillPath.lineTo(valuePoints.get(valuePoints.size() - 1).x, topStarty);
        fillPath.lineTo(valuePoints.get(0).x, topStarty);
        fillPath.close();

        path.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(fillPath, pathFillPaint);
        canvas.drawPath(path, pathPaint);
    }

    /**
     * Builds an open polyline through the points in list order from a non-empty list. The first
     * point is both the moveTo target and the first lineTo, giving a zero-length first segment.
     */
    private Path createClosePath(ArrayList<PointF> list){
        Path path = new Path();
        PointF p = list.get(0);
        path.moveTo(p.x, p.y);
        for(PointF point: list){
            path.lineTo(point.x, point.y);
        }
        return path;
    }

    @Override
    public void render(Canvas canvas) {
        // Passes zero scroll and relies on setRect having been called.
        render(mRect, canvas, 0f, 0f);
    }

    private int caculateChartWithAndHeight(){
        return 578;
    }
}
