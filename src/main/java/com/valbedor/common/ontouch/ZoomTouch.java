/*
 * Turns touch events into zoom calls on the TouchZoomEvent given to setTouchEvent, which must be
 * set before events arrive. A down inside zoomR works as a button bar: the left third zooms in on
 * both axes, the middle third zooms out, and the press is consumed either way. During a two-finger
 * move, the fingers' current spread is compared with the previous samples, firing at most one X, Y
 * or XY zoom per WAIT_TIME. Up events reset the samples.
 */
package com.valbedor.common.ontouch;

import android.graphics.RectF;
import android.view.MotionEvent;

import com.calnenex.osdk.ecgbrowser.TouchZoomEvent;

/**放大或缩小控件。
 *   */
public class ZoomTouch {
	
	
	/** 无效的触屏点  */
	final static int NO_POINT = -1;
	final static long DISTANCE = 900;
	/** 停留时间  之后才允许操作*/
	final static long WAIT_TIME = 300;
	
	final static int NO_EVENT = 0;
	final static int ZOOM_X_OUT_EVENT = -2;
	final static int ZOOM_X_IN_EVENT = 2;
	final static int ZOOM_Y_OUT_EVENT = -3;
	final static int ZOOM_Y_IN_EVENT = 3;
	final static int ZOOM_XY_OUT_EVENT = -1;
	final static int ZOOM_XY_IN_EVENT = 1;
	
	private float oldX = NO_POINT;
	private float oldY = NO_POINT;
	private float oldX2 = NO_POINT;
	private float oldY2 = NO_POINT;
	long mTime = 0;
	
	boolean isZoomEnabled = true;
	 private RectF zoomR = new RectF();

	TouchZoomEvent mTouchEvent;
	
	public void setTouchEvent(TouchZoomEvent mTouchEvent) {
		this.mTouchEvent = mTouchEvent;
	}
	
	public boolean handleTouch(MotionEvent mEvent) {
		int action = mEvent.getActionMasked();
		/**双手放大缩小操作*/
		if (action == MotionEvent.ACTION_MOVE) {
			// Both values negative means there is no valid first-finger sample, as after a
			// pointer-up, so moves are ignored until the next down.
			if (oldX < 0 && oldY < 0)
				return false;
			float nowX = mEvent.getX(0);
			float nowY = mEvent.getY(0);
			if (mEvent.getPointerCount() > 1) {
				if (oldX2 < 0 && oldY2 < 0) {
					oldX2 = mEvent.getX(1);
					oldY2 = mEvent.getY(1);
				} else {
				    if(isZoomEnabled) {
				    	if(System.currentTimeMillis() - mTime < WAIT_TIME ) {
				    		return false;
				    	}
				    	 
				         float nowX2 = mEvent.getX(1);    
					     float nowY2 = mEvent.getY(1); 
					  
				         
					        float disNowX = Math.abs(nowX - nowX2);
				            float disNowY = Math.abs(nowY - nowY2);
			                float disOldX = Math.abs(oldX - oldX2);           	               	           
			                float disOldY = Math.abs(oldY - oldY2);  
			                
					        // Each finger's slope of movement picks the axis: both at most 0.577
					        // means X only, both at least 1.732 means Y only, and both in between
					        // means both axes. Mixed slopes fire nothing.
					        float angle1 = Math.abs(nowY - oldY) / Math.abs(nowX - oldX); 
						    float angle2 = Math.abs(nowY2 - oldY2) / Math.abs(nowX2 - oldX2);
		
						    if (angle1 <= 0.577 && angle2 <= 0.577) {
							   	double ratio = disNowX/disOldX;								
							    // Only small steps count. Fingers 200 px apart that are now 210
							    // apart give a ratio of 1.05 and zoomOutX, while 250 gives 1.25,
							    // outside the band, so nothing fires and the samples just move on.
							    // Above 1 means the fingers spread apart; below 1 means they pinch
							    // together.
							    if (ratio > 0.909 && ratio < 1.1) {
							    	if (ratio > 1f) {
							    		mTouchEvent.zoomOutX();								    		
										mTime= System.currentTimeMillis();
										// Returning here skips the sample updates below, so after
										// the wait the next comparison is still against the spread
										// from before this zoom.
										return true;
							    	} else if (ratio < 1f) {
							    		mTouchEvent.zoomInX();								    	
										mTime= System.currentTimeMillis();
										return true;
							    	}
							    }
						    
						    } else if (angle1 >= 1.732 && angle2 >= 1.732) {
							    double ratio = disNowY / disOldY; 
							    if (ratio > 0.909 && ratio < 1.1) {
							    	if (ratio > 1f) {
							    		mTouchEvent.zoomOutY();
										mTime=System.currentTimeMillis();
										return true;
							    	} else if (ratio < 1f) {
							    		mTouchEvent.zoomInY();
										mTime=System.currentTimeMillis();
										return true;
							    	}
							    }  						     
						    } else if (angle1 > 0.577 && angle1 < 1.732 
								    && angle2 > 0.577 && angle2 < 1.732) {
							    double ratio;
							    // The diagonal case takes its ratio from whichever axis the first
							    // finger moved further along.
							    if (Math.abs(nowX - oldX) >= Math.abs(nowY - oldY)) {
							    	ratio =disNowX/disOldX;							       
							    } else {
							    	ratio =disNowY/disOldY;	
							    }
							    if (ratio > 0.909 && ratio < 1.1) {
							    	if (ratio > 1f) {
							    		mTouchEvent.zoomOutXY();
										mTime=System.currentTimeMillis();
										return true;
							    	} else if (ratio < 1f) {
							    		mTouchEvent.zoomInXY();
										mTime=System.currentTimeMillis();
										return true;
							    	}    	
							    }
							
					     	}
					        oldX2 =nowX2;
						 	oldY2 =nowY2;										 
			      }	   	   
			
				
				}
			}

				oldX = nowX;
				oldY = nowY;
			
		} else if (action == MotionEvent.ACTION_DOWN) {
			
			oldX = mEvent.getX(0);
			oldY = mEvent.getY(0);
			  
			
			 if (isZoomEnabled  && zoomR.contains(oldX, oldY)) {
					final float eachW = zoomR.width()/3;
					if (oldX < zoomR.left + eachW) {
						mTouchEvent.zoomInXY();
					} else if(oldX < zoomR.left + eachW*2) {
						mTouchEvent.zoomOutXY();
					}
					return true;
				 }
			

		} else if (action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_POINTER_UP) {
			
			oldX = 0;
			oldY = 0;
			oldX2 = NO_POINT;
			oldY2 = NO_POINT;
			if(action == MotionEvent.ACTION_POINTER_UP) {
				// The first-finger point also becomes -1 here; after ACTION_UP it is 0,
				// which does not block moves.
				oldX = -1;
				oldY = -1;
			}
			
		}  

		return false;		
	}

	
	
	/**
	 * Only the XY codes match, so isZoomIn(ZOOM_X_IN_EVENT) returns false.
	 */
	public static boolean isZoomIn(int eventCode) {
		return eventCode == ZOOM_XY_IN_EVENT;
	}

	public static boolean isZoomOut(int eventCode) {
		return eventCode == ZOOM_XY_OUT_EVENT;
	}

	
	
}
