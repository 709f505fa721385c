/*
 * Turns ECG sample values into screen paths on an Android Canvas: each value is scaled by m,
 * optionally mirrored about zero, and subtracted from a baseline y, while x advances one pixel per
 * sample from a start column. Callers can draw a whole PixelQueue through a cached x array, draw
 * only the part of a queue that falls inside a horizontal window, or pass plain int or float
 * arrays. The cubic variants smooth the line with control points weighted by setMultiplier. The
 * control points and the x cache are instance fields that every call reuses.
 */
package com.valbedor.param.ecg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.Log;

public class EcgRender {
	public static final short ECG_INVALID_VALUE = 5000;
	public static final short ZERO = 0;
	private PointF controlPoint1 = new PointF();
	private PointF controlPoint2 = new PointF();
	private PointF controlPoint3 = new PointF();
	private float firstMultiplier;
	private float secondMultiplier;
	private int[] mPointsX;// 轴坐标
	/**
	 * Pixels per sample unit, used by getY; at the default, a value of 100 is drawn 36.62 px above
	 * the baseline.
	 */
	public float m = 0.3662f;
	
	private static EcgRender defaultRender;
	/**
	 * Created on first call; every later call returns the same object, so setM or setIsOpenReverse
	 * made through it affect all its users.
	 */
	public static EcgRender getDefaultRender(){
		if (defaultRender == null) {
			defaultRender = new EcgRender();
		}
		return defaultRender;
	}
	
	public EcgRender(){
		setMultiplier(0.5f);
	}
	
	private boolean mIsOpenReverse = false;
	
	public void setIsOpenReverse(boolean isOpen){
		mIsOpenReverse=isOpen;
	}
	/**
	 * With reverse on, Reverse(y, 0) gives -y, so a value of 100 maps to -36.62; because callers
	 * draw at baseY - getY, the trace then goes below the baseline instead of above it.
	 */
	private float getY(int y)
	{
		if (mIsOpenReverse) {
			return (Reverse(y,ZERO) - ZERO) * m;
		}else {
			return (y - ZERO) * m;
		}
	}
	
	
	public void setM(float m)
	{
		this.m = m;
	}
	
	
	/**
	 * 设置平滑度
	 * 
	 * @param firstMultiplier
	 */
	public void setMultiplier(float firstMultiplier)
	{
		// The two weights always sum to 1; drawCubicPath uses secondMultiplier for the control
		// point before each sample and firstMultiplier for the one after it, so 0.5 puts both at
		// segment midpoints.
		this.firstMultiplier = firstMultiplier;
		this.secondMultiplier = 1.0f - firstMultiplier;
	}
	
	/**
	 * The x array is rebuilt when the length or the startPointX changes; otherwise the cached x
	 * values are reused.
	 */
	private int[] getPointsX(int length,int startPointX) {
		// Example: length 3 and start 10 give {10, 11, 12}; repeating those arguments returns the
		// same array object, while start 12 builds a new one.
		if (mPointsX==null) {
			mPointsX=new int[length];
			initPointsX(mPointsX,startPointX);
		}else {
			if (mPointsX.length!=length || (length>0 && mPointsX[0]!=startPointX)) {
				mPointsX=new int[length];
				initPointsX(mPointsX,startPointX);
			}
		}
		return mPointsX;
	}
	
	private void initPointsX(int[] pointsX,int startPointX) {
		for (int i = 0; i < pointsX.length; i++) {
			pointsX[i]=startPointX + i;
		}
	}
	
	public void drawECGPixelQueue(Canvas canvas, PixelQueue pixelQueue, int startPointX, int baseY, Paint paint) {
		drawPath(canvas, getPointsX(pixelQueue.getLength(),startPointX), pixelQueue, baseY, paint);
	}
	
	/**
	 * 绘制指定区间
	 */
	public void drawECGPixelQueueSegment(Canvas canvas, PixelQueue pixelQueue, int rectMinx, int rectMaxx, int spalcex,int baseY, Paint paint) {
		drawLines(canvas, pixelQueue, rectMinx,rectMaxx, spalcex,baseY, paint);
	}
	
	public void drawPath(Canvas canvas,int[] pointsX,PixelQueue pixelQueue,int baseY,  Paint paint)
	{
		// These stroke settings are written into the caller's Paint and stay on it after the call.
		paint.setStrokeWidth(2);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setAntiAlias(true);
		Path path = new Path();
		// The queue must hold at least one sample, and pointsX needs at least as many entries as
		// the queue's length, because both are read by index.
		path.moveTo(pointsX[0], baseY-getY(pixelQueue.getValue(0)));
		for (int i = 0; i < pixelQueue.getLength(); i++)
		{
			path.lineTo(pointsX[i], baseY-getY(pixelQueue.getValue(i)));
		}
		canvas.drawPath(path, paint);
	}
	
	public void drawPath(Canvas canvas,PixelQueue pixelQueue,int rectMinx,int rectMaxx ,int spalcex,int baseY,  Paint paint)
	{
		Path path = new Path();
		// Sample i is drawn at x = spalcex + i, so the window becomes an index range; for example,
		// window 100..150 with spalcex 80 gives indices 20..70, clamped to 0 and to the queue
		// length.
		int startx=rectMinx-spalcex;
		int endx=rectMaxx-spalcex;
		if (startx<0) startx=0;
		if (endx>pixelQueue.getLength()) endx=pixelQueue.getLength();
		boolean ispath=false;
		for (int i = startx; i < endx; i++)
		{
			int tempx=spalcex+i;
			float y = baseY-getY(pixelQueue.getValue(i));
			if (tempx<=rectMaxx&&tempx>=rectMinx) {
				// The path starts at the first sample inside the window, so no line is drawn from
				// the path's default origin.
				if (!ispath) {
					ispath=true;
					path.moveTo(tempx, y);
				}
				path.lineTo(tempx, baseY-getY(pixelQueue.getValue(i)));
			}
		}
		canvas.drawPath(path, paint);
	}
	
	
	public void drawLines(Canvas canvas,PixelQueue pixelQueue,int rectMinx,int rectMaxx ,int spalcex,int baseY,Paint paint)
	{
		paint.setStrokeWidth(2);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		int startx=rectMinx-spalcex;
		int endx=rectMaxx-spalcex;
		if (startx<0) startx=0;
		if (endx>pixelQueue.getLength()) endx=pixelQueue.getLength();
		// Each sample takes four floats (x0, y0, x1, y1) that join it to the next sample one pixel
		// to the right; slots are indexed relative to startx.
		float[] pts=new float[Math.abs(startx-endx)*4];
		for (int i = startx; i < endx; i++){
			int tempx=spalcex+i;
			if (tempx<=rectMaxx&&tempx>=rectMinx) {
				int  pos=(i - startx) * 4;
				pts[pos]=tempx;
				pts[pos + 1]=baseY-getY(pixelQueue.getValue(i));
				pts[pos + 2]=(tempx+1);
				pts[pos + 3]=baseY-getY(pixelQueue.getValue(i+1));
			}
		}
		canvas.drawLines(pts,paint);
	}
	
	public void drawECG(Canvas canvas,int[] pointsData,Paint paint, int startPointX, int baseY)
	{
		// fillPointsY converts the raw values to screen y once, and the float overload of drawPath
		// then joins them with straight lines.
		drawPath(canvas, getPointsX(pointsData.length,startPointX), fillPointsY(pointsData, baseY), paint);
	}
	
	/**
	 * 画线
	 */
	public void drawLine(Canvas canvas,int[] pointsX, float[] pointsY, Paint paint){
		
        // Draws n - 1 separate segments for n points; pointsX must be at least as long as pointsY.
        for(int i = 0; i< pointsY.length-1; i++){
        	canvas.drawLine(pointsX[i], pointsY[i], pointsX[i+1], pointsY[i+1], paint);
        }

	}
	
	/**
	 * 画直线 path
	 */
	public void drawPath(Canvas canvas,int[] pointsX, float[] pointsY, Paint paint)
	{
		Path path = new Path();
		path.moveTo(pointsX[0], pointsY[0]);
		for (int i = 0; i < pointsY.length; i++)
		{
			path.lineTo(pointsX[i], pointsY[i]);
		}
		canvas.drawPath(path, paint);
	}
	
	
	/**
	 * 画曲线 cubic
	 */
	public void drawCubicPath(Canvas canvas, int[] pointsX, float[] pointsY, Paint paint)
	{

		Path path = new Path();
		path.moveTo(pointsX[0], pointsY[0]);
		// Each step ends the curve between sample x and the next sample, bending toward a point
		// between the previous sample and x and through x itself. Near the end, x and xNext are
		// clamped to the last index, so the final segments collapse onto the last sample.
		for (int xPrev = 0; xPrev < pointsY.length; xPrev++)
		{
			int x = xPrev + 1;
			if (x >= pointsY.length)
			{
				x = xPrev;
			}
			int xNext = xPrev + 2;
			if (xNext >= pointsY.length)
			{
				xNext = x;
			}
			calc(pointsX, pointsY, controlPoint1, xPrev, x, secondMultiplier);
			controlPoint2.set(pointsX[x], pointsY[x]);
			calc(pointsX, pointsY, controlPoint3, x, xNext, firstMultiplier);
			path.cubicTo(controlPoint1.x, controlPoint1.y, controlPoint2.x, controlPoint2.y, controlPoint3.x,
					controlPoint3.y);
		}
		canvas.drawPath(path, paint);
	}
	/**
	 * Linear interpolation written into point: for (0, 10), (2, 20) and multiplier 0.5, the point
	 * becomes (1, 15).
	 */
	private void calc(int[] pointsX, float[] pointsY, PointF point, int x1, int x2, float multiplier)
	{
		
		float x1Pos = pointsX[x1];
		float y1Pos = pointsY[x1];
		
		float x2Pos = pointsX[x2];
		float y2Pos = pointsY[x2];
		
		float diffX = x2Pos - x1Pos;
		float diffY = y2Pos - y1Pos;
		point.set(x1Pos + (diffX * multiplier), y1Pos + (diffY * multiplier));
	}
	
	/**
	 * Same interpolation over an interleaved array, where x sits at an even index and y right
	 * after it, so x1 and x2 must be even.
	 */
	@Deprecated
	private void calc(float[] pointsData, PointF point, int x1, int x2, float multiplier)
	{
		float x1Pos = pointsData[x1];
		float y1Pos = pointsData[x1 + 1];
		
		float x2Pos = pointsData[x2];
		float y2Pos = pointsData[x2 + 1];
		
		float diffX = x2Pos - x1Pos;
		float diffY = y2Pos - y1Pos;
		point.set(x1Pos + (diffX * multiplier), y1Pos + (diffY * multiplier));
	}
	
	
	/**
	 * 画曲线 cubic
	 */
	@Deprecated
	public void drawCubicPath(Canvas canvas,float[] pointsData, Paint paint)
	{

		Path path = new Path();
		path.moveTo(pointsData[0], pointsData[1]);
		// Steps two floats per point; near the end, the clamps keep x2index and x3Index on the
		// last pair.
		for (int i = 0; i < pointsData.length; i += 2)
		{
			int x1Index = i;
			int x2index = i + 2;
			if (x2index >= pointsData.length)
			{
				x2index = x1Index;
			}
			int x3Index = i + 4;
			if (x3Index >= pointsData.length)
			{
				x3Index = x2index;
			}
			calc(pointsData, controlPoint1, x1Index, x2index, secondMultiplier);
			controlPoint2.set(pointsData[x2index], pointsData[x2index + 1]);
			calc(pointsData, controlPoint3, x2index, x3Index, firstMultiplier);
			path.cubicTo(controlPoint1.x, controlPoint1.y, controlPoint2.x, controlPoint2.y, controlPoint3.x,
					controlPoint3.y);
		}
		canvas.drawPath(path, paint);
	}
	
	/**
	 * Returns a new array holding baseline minus the scaled value for each sample.
	 */
	private float[] fillPointsY(int[] pointsY, int startPointY)
	{
		float[] pointsYTemp = new float[pointsY.length];
		for (int i = 0; i < pointsY.length; i += 1)
		{
			pointsYTemp[i] = (startPointY - getY(pointsY[i]));
		}
		return pointsYTemp;
	}
	
	@Deprecated
	private float[] fillPoints(int[] pointsData, int startPointX, int startPointY)
	{
		// Point i occupies slots 2i (x = start + i) and 2i + 1 (screen y), and each point is
		// logged.
		float[] pointsTemp = new float[pointsData.length * 2];
		for (int i = 0; i < pointsData.length; i += 1)
		{
			pointsTemp[i * 2] = startPointX + i;
			pointsTemp[i * 2 + 1] = startPointY - getY(pointsData[i]);
			Log.v("fillpoints", "pointsX:"+pointsTemp[i * 2]+",pointsY:"+pointsTemp[i * 2 + 1]);
		}
		
		return pointsTemp;
	}
	
	public void drawStand(Canvas canvas, Paint paint, int x, int y, double standH)
	{
		// The bar rises standH pixels above y: a 4-px-wide filled rectangle with a 6-px tick at
		// each end.
		float h = (float) (y - standH);
		
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x - 2, h, x + 2, y, paint);
		
		canvas.drawLine(x - 3,h,x + 3,h,paint);
		canvas.drawLine(x - 3,y,x + 3,y,paint);
	}
	
	public void drawChannelTitle(Canvas canvas,Paint paint,int x,int y,String text,double offsetY, float textSize, int color) {
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setTextSize(textSize);
		paint.setColor(color);
		paint.setTextAlign(Paint.Align.LEFT);
		// The text starts 5 px right of x, with its baseline 20 px below y - offsetY; the style,
		// size, colour and alignment set here stay on the Paint.
		canvas.drawText(text, x + 5, (float) (y - offsetY) + 20, paint);
	}

	// 以 base 为轴镜像翻转
	private static int Reverse(int y, int base)
	{
		
		return base + base - y;
	}
}
