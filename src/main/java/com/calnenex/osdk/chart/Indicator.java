/*
 * Shows a dial whose pointer angle reflects how much each incoming RR value differs from the one
 * before it. addRr computes that change as a percentage, setValue caps it at 24 and scales it to
 * 0–180 degrees, and setDegree stores the angle shifted by -90 and calls flush. flush rebuilds the
 * pointer matrix and posts a redraw. onDraw paints the plate at its centred bounds and the pointer
 * through the matrix, and changeBound recomputes those bounds whenever the layout changes.
 */
package com.calnenex.osdk.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.valbedor.common.buffer.DataListener;

public class Indicator  extends View implements DataListener.RrListener{
    public final static int MAX_VALUE = 24,
    					MAX_MIN = 0;
    /**
     * Both bitmaps are decoded in init; clearRes recycles them and sets them to null.
     */
    private Bitmap dial_plate,dial_pointer;
    private Rect dial_plate_bound= new Rect(),
    			dial_pointer_bound= new Rect();
    
    private final static float dial_pointer_PointX = 0.5f;
    /**
     * Pivot at the horizontal middle and 56/60 of the way down the pointer image; flush places
     * this point on the plate's bottom centre.
     */
    private final static float dial_pointer_PointY = 56f/60f;
    
    private Rect bound= new Rect();
    
    /**
     * degree holds the rotation already shifted by -90, so it spans -90 to 90; the start value -90
     * matches a value of 0.
     */
    private int value=0,degree=-90;
    
    /**
     * -1 means no previous RR yet; addRr computes a change only once lastRR is positive.
     */
    private float lastRR=-1; 
    
    private Matrix matrix = new Matrix();
    private Paint paint = new Paint();
    
    
	public Indicator(Context context) {
		this(context,null);
	}
	public Indicator(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}
	public Indicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	private int addrr=0,lastrr=0;
	private void init(){
		dial_plate = BitmapFactory.decodeResource(getResources(), com.pj.collection.R.drawable.dial_plate);
		dial_pointer = BitmapFactory.decodeResource(getResources(), com.pj.collection.R.drawable.dial_pointer);
		// clearPoint reaches flush before layout, while dial_plate_bound is still empty, so
		// changeBound runs flush again once the view has a size.
		clearPoint();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if(changed){
			changeBound();
		}
	}
	private void changeBound() {
		bound.set(0,0,getWidth(),getHeight());
		
		// The plate is centred in the view; the pointer bound is only the image's own size,
		// because its placement comes from the matrix.
		int left = (getWidth() - dial_plate.getWidth())/2;
		int top = (getHeight() - dial_plate.getHeight())/2;
		dial_plate_bound.set(left, top, left+dial_plate.getWidth(), top+dial_plate.getHeight());
		
		dial_pointer_bound.set(0,0,dial_pointer.getWidth(),dial_pointer.getHeight());
		flush();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(Color.BLACK);
		
		if(dial_plate!=null)
			canvas.drawBitmap(dial_plate, dial_plate_bound.left, dial_plate_bound.top, null);
		
		if(dial_pointer!=null)
			canvas.drawBitmap(dial_pointer, matrix, null);
	}

	public void clearPoint(){
		addrr=0;
		lastrr=0;
		lastRR=-1;
		value=0;
		setValue(value);
	}
	public void clearRes(){
		if(dial_plate!=null){
			dial_plate.recycle();
			dial_plate =null;
		}
		if(dial_pointer!=null){
			dial_pointer.recycle();
			dial_pointer =null;
		}
	}
	public void setDegree(int degree){
		if(degree>=0&&degree<=180){
			this.degree = degree-90;
			flush();
		}
	}
	
	private void flush() {
		float x = dial_pointer.getWidth()*dial_pointer_PointX;
		float y = dial_pointer.getHeight()*dial_pointer_PointY;
		matrix.setRotate(degree, x, y);
		// Beyond 30 degrees either way the pointer is moved a further 5 px: left for positive
		// angles, right for negative ones.
		if(degree>30){
			matrix.postTranslate(dial_plate_bound.centerX()-x -5, dial_plate_bound.bottom-y);
		}else if(degree<-30){
			matrix.postTranslate(dial_plate_bound.centerX()-x +5, dial_plate_bound.bottom-y);
		}else{
			matrix.postTranslate(dial_plate_bound.centerX()-x, dial_plate_bound.bottom-y);
		}
		
		// postInvalidate can be called from a thread other than the UI thread.
		postInvalidate();
	}
	
	@Override
	public void addRr(int rr) {
		// A value of 10000 or more resets the dial to zero instead of being compared.
		if (rr >= 10000) {
			clearPoint();
			return;
		}
		addrr = rr;
		lastrr = (int)lastRR;
		if(lastRR > 0){
			// Example: lastRR 800 and rr 880 give |80/800|*100 = 10, which setValue turns into 75
			// degrees, stored as -15.
			int value = Math.round(Math.abs((rr-lastRR)/lastRR)*100);
			if(value != this.value){
				this.value = value;
				setValue(this.value);
			}
		}
		lastRR = rr;
	}

	@Override
	public void addAtrialFibrillation(int af,int rr2) {
		
	}

	private void setValue(int value) {
		if(value>MAX_VALUE){
			value = MAX_VALUE;
		}
		// Each unit is 180/24 = 7.5 degrees, so the capped value 24 gives 180, stored as 90.
		setDegree((int)(value*(180/(float)MAX_VALUE)));
	}
	
	
}
