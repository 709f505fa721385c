/*
 * Keeps at most one measuring tool active, either rhythm or meticulous, because each init method
 * calls closeMeasure before creating its tool. touch and draw forward to the active tool, and
 * closeMeasure drops both tools and their flags.
 */
package com.valbedor.param.ecg;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.valbedor.common.ontouch.MeasureMeticulous;
import com.valbedor.common.ontouch.MeasureMeticulousAble;
import com.valbedor.common.ontouch.MeasureRhythm;

public class MeasureRecord { 
	MeasureMeticulous  mMeasureMeticulous;
	MeasureRhythm  mMeasureRhythm;
	boolean isMeasureRhythm=false;
	boolean isMeasureMeticulous=false;
	public boolean isMeasure(){
		return isMeasureRhythm||isMeasureMeticulous;
	}
	public void initMeasureRhythm(Scale scale,Rect measureRhythmRect){
		closeMeasure();
		mMeasureRhythm=new MeasureRhythm(scale,measureRhythmRect);
		isMeasureRhythm=true;
	}
	public void initMeasureMeticulous(Scale scale,Rect measureRhythmRect,MeasureMeticulousAble ecgEvent){

		closeMeasure();
		mMeasureMeticulous=new MeasureMeticulous(scale,measureRhythmRect,ecgEvent);
		isMeasureMeticulous=true;
	}
	
	public void closeMeasure(){
		mMeasureMeticulous=null;
		mMeasureRhythm=null;
		isMeasureRhythm=false;
		isMeasureMeticulous=false;
	}
	
	/**
	 * Both flags are checked, but after any init at most one is true.
	 */
	public void touch(MotionEvent event){
		if(isMeasureMeticulous){
			mMeasureMeticulous.onTouchEvent(event);
		}
		if(isMeasureRhythm){
			mMeasureRhythm.onTouchEvent(event);
		}
	}
	
	public void draw(Canvas canvas){
		// Requires both the tool and its flag, so a closed record draws nothing.
		if(mMeasureRhythm!=null&&isMeasureRhythm){
			mMeasureRhythm.draw(canvas);
		}
		if(mMeasureMeticulous!=null&&isMeasureMeticulous){
			mMeasureMeticulous.draw(canvas);
		}
	}
}
