/*
 * Draws integer ECG samples on a Canvas. A sample becomes a Y coordinate by scaling it with yScale
 * and subtracting the result from a baseline. X positions come from a cached array that starts at
 * startX and steps by xspace. Drawing modes include a straight polyline, a polyline limited to an
 * X range, separate short segments, and a smooth cubic path whose control points lie a set
 * fraction of the way between neighbouring points. Calibration bars and channel titles are also
 * drawn here.
 */
package com.calnenex.osdk.ecgbrowser;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

public class EcgRender {
    public static final int ZERO = 0;

    /**
     * Cached X positions shared by drawECGPixelQueue and drawECG and rebuilt by getPointsX.
     */
    int[] mPointsX;

    public static final int ECG_INVALID_VALUE = 16000;

    private float secondMultiplier;
    private float firstMultiplier;

    private PointF startControlPoint = new PointF();
    private PointF midPoint = new PointF();
    private PointF endControlPoint = new PointF();

    public EcgRender() {
        setMultiplier(0.5f);
    }

    /**
     * Pixels per sample unit; e.g. a sample of 100 maps to 366.2 px, which callers subtract from
     * the baseline so larger values draw higher.
     */
    private float yScale = 3.662f;

    /**
     * 将数据转换成 实际画布坐标系Y值
     */
    float getY(int data) {
        return (data + ZERO) * yScale;
    }

    public void setM(float m) {
        this.yScale = m;
    }


    private float xspace = 1;

    public void setXspace(float xspace) {
        this.xspace = xspace;
    }

    /**
     * @param value 0~1 function : start + (end - start) * value
     */
    public void setMultiplier(float value) {
        // firstMultiplier places the end control point and secondMultiplier the start one; 0.5
        // puts both halfway.
        this.firstMultiplier = value;
        this.secondMultiplier = 1 - value;
    }


    /**
     * The cached positions are rebuilt when length or startX changes; a new xspace with the same
     * length reuses the old ones.
     */
    int[] getPointsX(int length, int startX) {
        if (mPointsX == null) {
            mPointsX = new int[length];
            initPointsX(mPointsX, startX);
        }
        if (mPointsX.length != length || (length > 0 && mPointsX[0] != startX)) {
            mPointsX = new int[length];
            initPointsX(mPointsX, startX);
        }
        return mPointsX;
    }

    private void initPointsX(int[] points, int startX) {
        for (int i = 0; i < points.length; i++) {
            // Positions are cut to int, e.g. startX 10 with xspace 1.5 gives 10, 11, 13, 14.
            points[i] = (int) (startX + i * xspace);
        }
    }

    public void drawECGPixelQueue(Canvas canvas, PixelQueue pixelQueue, int minX, int baseline, Paint paint) {
        int[] points = getPointsX(pixelQueue.getLength(), minX);
        drawPath(canvas, points, pixelQueue, baseline, paint);
    }

    public void drawECGPixelQueueSegment(Canvas canvas, PixelQueue pixelQueue, int minX, int maxX, int pixelQueueX, int baseline, Paint paint) {
        drawLines(canvas, pixelQueue, minX, maxX, pixelQueueX, baseline, paint);
    }

    /**
     * 绘制曲线
     */
    public void drawPath(Canvas canvas, int[] points, PixelQueue pixelQueue, int baseline, Paint paint) {
        // Sets stroke width, joins, caps and anti-aliasing on the caller's paint, so they stay in
        // effect for later draws with it.
        paint.setStrokeWidth(2f);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        Path path = new Path();
        // Needs at least one X position; the first lineTo repeats the start point.
        path.moveTo(points[0], baseline - getY(pixelQueue.getValue(0)));
        for (int i = 0; i < pixelQueue.getLength(); i++) {
            path.lineTo(points[i], baseline - getY(pixelQueue.getValue(i)));
        }
        canvas.drawPath(path, paint);
    }


    /**
     * 绘制曲线 （区间内）
     */
    public void drawPath(Canvas canvas, PixelQueue pixelQueue, int minX, int maxX, int baseX, int baseline, Paint paint) {
        Path path = new Path();
        // Indices are offsets from baseX, clamped to the queue; e.g. baseX 100, minX 150 and maxX
        // 300 on 120 values give indices 50 to 119.
        int start = minX - baseX;
        int end = maxX - baseX;
        boolean hasMove = false;
        if (start < 0) start = 0;
        if (end > pixelQueue.getLength()) end = pixelQueue.getLength();
        for (int i = start; i < end; i++) {
            int x = (int) (baseX + i * xspace);
            float y = baseline - getY(pixelQueue.getValue(i));
            // Only points whose X falls in [minX, maxX] join the path, and the first of them
            // starts it.
            if (x <= maxX && x >= minX) {
                if (!hasMove) {
                    path.moveTo(x, y);
                    hasMove = true;
                }
                path.lineTo(x, baseline - getY(pixelQueue.getValue(i)));
            }
        }
        canvas.drawPath(path, paint);
    }

    public void drawLines(Canvas canvas, PixelQueue pixelQueue, int minX, int maxX, int baseX, int baseline, Paint paint) {
        paint.setStrokeWidth(2f);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        int start = minX - baseX;
        int end = maxX - baseX;
        if (start < 0) start = 0;
        if (end > pixelQueue.getLength()) end = pixelQueue.getLength();
        // Four floats per index: sample i draws a segment from (x, value i) to (x + 1, value i +
        // 1).
        float[] points = new float[Math.abs(start - end) * 4];
        for (int i = start; i < end; i++) {
            int x = (int) (baseX + i * xspace);
            if (x <= maxX && x >= minX) {
                points[(i - start) * 4] = x;
                points[(i - start) * 4 + 1] = baseline - getY(pixelQueue.getValue(i));
                points[(i - start) * 4 + 2] = x + 1;
                points[(i - start) * 4 + 3] = baseline - getY(pixelQueue.getValue(i + 1));
            }

        }
        canvas.drawLines(points, paint);
    }

    /**
     * 绘制曲线
     */
    public void drawECG(Canvas canvas, int[] ecgData, Paint paint, int baseX, int baseY) {
        // X positions come from the cache and Y values from fillPointsY against baseY.
        int[] points = getPointsX(ecgData.length, baseX);
        float[] pointsY = fillPointsY(ecgData, baseY);
        drawPath(canvas, points, pointsY, paint);
    }

    public void drawLine(Canvas canvas, int[] Xs, float[] Ys, Paint paint) {
        // Draws one line per neighbouring pair, Ys.length - 1 lines in all; Xs must be at least as
        // long as Ys.
        for (int i = 0; i < Ys.length - 1; i++) {
            canvas.drawLine(Xs[i], Ys[i], Xs[i + 1], Ys[i+1], paint);
        }
    }

    public void drawPath(Canvas canvas, int[] Xs, float[] Ys, Paint paint) {
        Path path = new Path();
        path.moveTo(Xs[0], Ys[0]);
        for (int i = 0; i < Ys.length; i++) {
            path.lineTo(Xs[i], Ys[i]);
        }
        canvas.drawPath(path, paint);
    }

    /**
     * 绘制平滑的曲线
     *
     */
    public void drawCubicPath(Canvas canvas, int[] Xs, float Ys[], Paint paint) {
        Path path = new Path();
        path.moveTo(Xs[0], Ys[0]);
        for (int i = 0; i < Ys.length; i++) {
            // Near the end the neighbour indices fall back to the current point, so the last
            // curves shrink onto it.
            int i1 = ((i + 1) < Ys.length ? (i + 1) : i);
            int i2 = ((i + 2) < Ys.length ? (i + 2) : i1);
            // cubicTo uses the start control and point i1 as controls and ends at the end control,
            // so the curve runs between samples. E.g. with points (0,0), (10,10), (20,0) and 0.5,
            // the first curve uses (5,5) and (10,10) and ends at (15,5).
            calc(Xs, Ys, startControlPoint, i, i1, secondMultiplier);
            midPoint.set(Xs[i1], Ys[i1]);
            calc(Xs, Ys, endControlPoint, i1, i2, firstMultiplier);
            path.cubicTo(startControlPoint.x, startControlPoint.y, midPoint.x, midPoint.y,
                    endControlPoint.x, endControlPoint.y);
        }
        canvas.drawPath(path, paint);
    }

    @Deprecated
    float[] fillPoints(int[] ecgData, int baseX, int baseY) {
        // Interleaved x,y pairs, with X moving one pixel per sample.
        float[] pointsY = new float[ecgData.length * 2];
        for (int i = 0; i < ecgData.length; i++) {
            pointsY[i * 2] = baseX + i;
            pointsY[i * 2 + 1] = baseY - getY(ecgData[i]);
        }
        return pointsY;
    }

    @Deprecated
    private void calc(float[] pointsY, PointF control, int i1, int i2, float multiplier) {
        // Reads the x,y pairs starting at i1 and i2 in an interleaved array and puts the control
        // point multiplier of the way between them.
        float x = pointsY[i1];
        float y = pointsY[i1 + 1];
        control.set(x + (pointsY[i2] - x) * multiplier, y + (pointsY[i2 + 1] - y) * multiplier);
    }

    float[] fillPointsY(int[] ecgData, int baseY) {
        float[] pointsY = new float[ecgData.length];
        for (int i = 0; i < ecgData.length; i++) {
            pointsY[i] = (baseY - getY(ecgData[i]));
        }
        return pointsY;
    }

    private void calc(int[] pointX, float pointY[], PointF control, int i1, int i2, float multiplier) {
        float x = pointX[i1];
        float y = pointY[i1];
        control.set(x + (pointX[i2] - x) * multiplier, y + (pointY[i2] - y) * multiplier);
    }

    /**
     * 画心电标定
     *
     * @param mm       标定高度
     */
    public void drawStand(Canvas canvas, Paint paint, int baseX, int baseline, double mm) {
        // mm is subtracted straight from the pixel baseline, so callers pass it already in pixels.
        float standHeight = (float) (baseline - mm);

        paint.setStyle(Paint.Style.FILL);//定义画布样式。定义为填充。所有的矩形，圆形都是填充的样式，文字是FILL_AND_STROKE
        // A 4 px wide filled bar runs from the baseline up to the calibration height, capped by 6
        // px ticks at both ends.
        canvas.drawRect(baseX - 2, standHeight, baseX + 2, baseline, paint);
        canvas.drawLine(baseX - 3, standHeight, baseX + 3, standHeight, paint);
        canvas.drawLine(baseX - 3, baseline, baseX + 3, baseline, paint);
    }

    /**
     * 画导联标定
     */
    public void drawChannelTitle(Canvas canvas, Paint paint, int baseX, int baseline, String title, double mm, int color, float fontsize) {
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextSize(fontsize);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.LEFT);
        // The text baseline sits one font size below the calibration top, so the title starts
        // level with it.
        canvas.drawText(title, baseX, (float) (baseline - mm) + fontsize, paint);
    }

    @Deprecated
    public void drawCubicPath(Canvas canvas, float points[], Paint paint) {
        Path path = new Path();
        path.moveTo(points[0], points[1]);
        // Steps over x,y pairs; offsets of 2 and 4 pick the next two points.
        for (int i = 0; i < points.length; i += 2) {

            int i1 = ((i + 2) < points.length ? (i + 2) : i);
            int i2 = ((i + 4) < points.length ? (i + 4) : i1);
            calc(points, startControlPoint, i, i1, secondMultiplier);
            midPoint.set(points[i1], points[i1 + 1]);
            calc(points, endControlPoint, i1, i2, firstMultiplier);
            path.cubicTo(startControlPoint.x, startControlPoint.y, midPoint.x, midPoint.y,
                    endControlPoint.x, endControlPoint.y);
        }
        canvas.drawPath(path, paint);
    }
}
