/*
 * Shows queued text messages one at a time as white, centred text on a black rectangle. addMsg may
 * run on another thread because the list is locked; draw is called each frame. draw keeps the
 * current message for at least maxShowTimeLong (1500 ms), then moves to the next one.
 */
package com.valbedor.param.ecg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.util.LinkedList;

public class Msg {
	LinkedList<String> msglist=new LinkedList<String>();
	long startShowTime=0;
	long maxShowTimeLong=1500;
	String currMsg=null;
	Paint mPaint=new Paint();
	Rect msgRect=new Rect();

	public void setMsgRect(Rect msgRect){
		this.msgRect.set(msgRect);
	}

	public boolean isEmpty(){
		return currMsg==null&&msglist.isEmpty();
	}

	public void draw(Canvas canvas){
		if(!msglist.isEmpty()){
			// After an idle period, a newly added message is taken and shown at once.
			if(currMsg==null){
				synchronized (msglist){
					currMsg=msglist.poll();
					Log.d(getClass().getSimpleName(),"drawPreviousAndNext currMsg="+currMsg);
					startShowTime=System.currentTimeMillis();
				}
			}else{
				// Moves on only after the current message has been visible for 1500 ms; poll never
				// returns null here because the list was non-empty.
				if((System.currentTimeMillis()-startShowTime)>=maxShowTimeLong){

					synchronized (msglist){
						currMsg=msglist.poll();
						startShowTime=System.currentTimeMillis();
						Log.d(getClass().getSimpleName(),"drawPreviousAndNext currMsg="+currMsg);
					}
				}
			}
		}else{
			// With nothing queued, the last message stays on screen until its 1500 ms are up, then
			// it is cleared.
			if((System.currentTimeMillis()-startShowTime)>=maxShowTimeLong){

				currMsg=null;
				startShowTime=0;
			}
		}
		if(currMsg!=null){
			Log.d(getClass().getSimpleName(),"drawPNmsg currMsg="+currMsg);
			drawPNmsg(canvas);
		}
	}

	void drawPNmsg(Canvas canvas){
		mPaint.setColor(Color.BLACK);
		canvas.drawRect(msgRect,mPaint);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(30);

		// Centres horizontally on the rectangle; the text baseline sits at its vertical centre.
		canvas.drawText(currMsg, msgRect.centerX(), msgRect.centerY(), mPaint);
	}

	public void addMsg(String msg){
		synchronized (msglist){
			msglist.add(msg);
		}
	}

}
