/*
 * Lets the user place seven vertical rulers over an ECG panel and reads interval and amplitude
 * measurements from where they stand. A touch selects the nearest ruler, and a drag moves it
 * between its neighbours, while dragging the main-wave ruler shifts the whole set. After each
 * selection or move, caculate recomputes the P, PR and QRS periods and, per channel, the QRS and
 * ST amplitudes in mV. It does this from values the MeasureMeticulousAble returns at the ruler
 * positions.
 */
package com.valbedor.common.ontouch;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.valbedor.param.ecg.EcgConstant;
import com.valbedor.param.ecg.Scale;

public class MeasureMeticulous {
	final static String name="ms";
	/**
	 * Indices into mRulers, left to right. touchMove never lets a ruler pass a neighbour, so this
	 * order holds.
	 */
	final static int P_START=0;
	final static int P_END=1;
	final static int QRS_START=2;
	final static int MAIN_WAVE=3;
	final static int QRS_END=4;
	final static int T_START=5;
	final static int T_END=6;
	final static int DEFAULT_RULER_NUM=7;
	final static int DEFAULT_BUTTON_WIDTH=100;
	final static int mColor=Color.RED;
	MeasureMeticulousAble mMeasureMeticulousAble;
	Rect mPanelRect;
	MeasureRuler[] mRulers;
	int mButtonWidth=DEFAULT_BUTTON_WIDTH;
	
	Scale mScale;
	/**
	 * Selected ruler index, or -1 for none.
	 */
	int mControlId=-1;
	Rect mTouchButton;
	/**
	 * Dragging this ruler shifts every ruler together, and it is drawn in blue.
	 */
	int mControlLineId=MAIN_WAVE;
	Paint mPaint=new Paint();
	int P_period=0;
	int PR_period=0;
	int QRS_period=0;
	float[] QRS_amplitude;
	float[] ST_amplitude;
	String interphase="间期";

	/**
	 * Rulers are spread evenly at width/8 steps, so a panel from 0 to 800 puts them at 100 through
	 * 700. The button is 5 mm wide in screen pixels.
	 */
	public MeasureMeticulous(Scale scale, Rect panelRect,MeasureMeticulousAble ableTmp){
		mMeasureMeticulousAble=ableTmp;
		mPanelRect=panelRect;
		mTouchButton=new Rect();
		mScale=scale;
		mRulers=new MeasureRuler[DEFAULT_RULER_NUM];
		QRS_amplitude=new float[mMeasureMeticulousAble.getMeasureChannelsNum()];
		ST_amplitude=new float[mMeasureMeticulousAble.getMeasureChannelsNum()];
		mButtonWidth=(int)(5f*mScale.getmScreen().getXDPMM());
		int startX=mPanelRect.left;
		int w=mPanelRect.width();
		int step=w/(DEFAULT_RULER_NUM+1);
		for(int i=0;i<mRulers.length;i++){
			mRulers[i]=new MeasureRuler();
			mRulers[i].setRect(startX+step*(i+1));
		}
		caculate();
	}
	public void draw(Canvas canvas){
		drawRulers(canvas);
		drawButton(canvas);
		drawInfo(canvas);
	}
	boolean isSelectedOne(){
		return mControlId>=0&&mControlId<DEFAULT_RULER_NUM;
	}
	void drawRulers(Canvas canvas){
		final int bom=mPanelRect.bottom;
		final int top=mPanelRect.top;
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		for(int i=0;i<mRulers.length;i++){
			float x=mRulers[i].getmPositon();
			canvas.drawLine(x, top, x, bom, mPaint);
		}
		int tmp=mRulers[mControlLineId].getmPositon();
		mPaint.setColor(Color.BLUE);
		mPaint.setStyle(Paint.Style.STROKE);
		canvas.drawLine(tmp, top, tmp, bom, mPaint);
	}
	/**
	 * A touch outside the panel selects the main-wave ruler. Inside the panel, a press off the
	 * button picks the nearest ruler, and a move counts only while it stays within the button,
	 * which re-centres on the ruler after each step.
	 */
	public void onTouchEvent(MotionEvent event){
		int x=(int)event.getX();
		int y=(int)event.getY();
		if(!mPanelRect.contains(x, y)){
			mControlId=MAIN_WAVE;
			int tmp=mRulers[mControlId].getmPositon();
			mTouchButton.set(tmp-mButtonWidth/2, mPanelRect.top, tmp+mButtonWidth/2, mPanelRect.bottom);
			return;
		}
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			if(!checkButton(x,y)){
				touchOnClick(x);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(checkButton(x,y)){
				touchMove(x);
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
	}
	boolean checkButton(int x,int y){
		// clear resets the button to an empty rect, so this check must allow for it.
		if(mTouchButton==null) return false;
		return mTouchButton.contains(x, y);
	}
	/**
	 * Equal distances also replace the choice, so a tie goes to the higher index. If every ruler
	 * is farther away than the panel width, the selection is unchanged.
	 */
	void touchOnClick(int x){
		int index=-1;
		int offset=mPanelRect.width();
		for(int i=0;i<mRulers.length;i++){
			int tmp=Math.abs(x-mRulers[i].mPositon);
			if(tmp>offset) continue;
			offset=tmp;
			index=i;
		}
		if(index!=-1){
			mControlId=index;
			int tmp=mRulers[mControlId].getmPositon();
			mTouchButton.set(tmp-mButtonWidth/2, mPanelRect.top, tmp+mButtonWidth/2, mPanelRect.bottom);
		}
		caculate();
	}
	/**
	 * A ruler can move only as far as its neighbours' positions, and the outer two stay half a
	 * button width inside the panel. A shift of the main-wave ruler is refused if either end ruler
	 * would cross those margins.
	 */
	void touchMove(int x){
		if(!isSelectedOne()) return;
		int left=0;
		int right=0;
		if(mControlId>0&&mControlId<6){
			left=mRulers[mControlId-1].mPositon;
			right=mRulers[mControlId+1].mPositon;
		}
		else if(mControlId==0){
			left=mPanelRect.left+mButtonWidth/2;
			right=mRulers[mControlId+1].mPositon;
		}
		else if(mControlId==6){ 
			left=mRulers[mControlId-1].mPositon;
			right=mPanelRect.right-mButtonWidth/2;
		}
		if(x<left||x>right) return;
		if(mControlId==mControlLineId){
			// moving the main line shifts all rulers together
			int offset=x-mRulers[mControlLineId].mPositon;
			int min=mPanelRect.left+mButtonWidth/2;
			int max=mPanelRect.right-mButtonWidth/2;
			if((mRulers[0].mPositon+offset)<min||(mRulers[DEFAULT_RULER_NUM-1].mPositon+offset)>max) return;
			for(int i=0;i<mRulers.length;i++){
				mRulers[i].moveOffsetX(offset);
			}
		}
		else{
			mRulers[mControlId].setRect(x);
		}
		int tmp=mRulers[mControlId].getmPositon();
		mTouchButton.set(tmp-mButtonWidth/2, mPanelRect.top, tmp+mButtonWidth/2, mPanelRect.bottom);
		caculate();
	}
	void drawButton(Canvas canvas){
		if(isSelectedOne()){
			mPaint.setColor(Color.GRAY);
			canvas.drawRect(mTouchButton, mPaint);
		}
		mPaint.setColor(Color.CYAN);
	}
	void drawInfo(Canvas canvas){
		// Each channel's line sits 2 mV of pixels below the last, shifted by the host's offset,
		// and lines more than 1 mV outside the visible height are skipped. Text is drawn white one
		// pixel down-right, then red, to give it a shadow.
		final int allstep=(int)(mScale.getPixelNumPerMV()*2.0);
		final int initY=mPanelRect.top+allstep;
		mPaint.setTextSize(30);
		mPaint.setTextAlign(Paint.Align.CENTER);
		
		final int top=mMeasureMeticulousAble.getmOffsetY()+mPanelRect.top+10;
		final int bottom=mMeasureMeticulousAble.getmOffsetY()+mPanelRect.height();
		String[] leadTitles=EcgConstant.ECG_TYPE.getEcgTypeLeadTitle(mScale.getmCollector().getmEcgType());
		for(int i=0;i<ST_amplitude.length;i++){
			final int py=initY+allstep*i+mMeasureMeticulousAble.getmOffsetY();
			if((py+mScale.getPixelNumPerMV())<0) continue;
			if((py-mScale.getPixelNumPerMV())>(bottom-top)) continue;
			String tmp=leadTitles[i]+": QRS["+QRS_amplitude[i]+"mV],ST["+ST_amplitude[i]+"mV]";
			mPaint.setColor(Color.WHITE);
			canvas.drawText(tmp,mPanelRect.left+mPanelRect.width()/2+1,py+1, mPaint);
			mPaint.setColor(mColor);
			canvas.drawText(tmp,mPanelRect.left+mPanelRect.width()/2,py, mPaint);
		}
		{
			final int py=mPanelRect.bottom;
			String tmp="P"+interphase+"："+P_period+",PR"+interphase+":"+PR_period+",QRS"+interphase+"："+QRS_period;
			mPaint.setColor(Color.WHITE);
			mPaint.setStyle(Paint.Style.STROKE);
			canvas.drawText(tmp,mPanelRect.left+mPanelRect.width()/2+1,py+1, mPaint);
			mPaint.setColor(mColor);
			canvas.drawText(tmp,mPanelRect.left+mPanelRect.width()/2,py, mPaint);
		}
	}
	public void setInterphase(String interphase) {
		this.interphase = interphase;
	}
	/**
	 * QRS is main-wave minus QRS-start, and ST is T-start minus QRS-end. Both are scaled to mV and
	 * cut to three decimals, so 1.23456 becomes 1.234, and a pair with an out-of-range ruler
	 * yields 0.
	 */
	void caculate(){
		P_period=MeasureRuler.getPeriod(mRulers[P_START], mRulers[P_END], mScale);
		PR_period=MeasureRuler.getPeriod(mRulers[P_START], mRulers[QRS_START], mScale);
		QRS_period=MeasureRuler.getPeriod(mRulers[QRS_START], mRulers[QRS_END], mScale);
		for(int i=0;i<ST_amplitude.length;i++){
			int main_wave_value=getRulerPositionValue(mRulers[MAIN_WAVE],i);
			int qrs_wave_value=getRulerPositionValue(mRulers[QRS_START],i);
			int st_s_wave_value=getRulerPositionValue(mRulers[T_START],i);
			int st_e_wave_value=getRulerPositionValue(mRulers[QRS_END],i);
			int r=0;
			int r2=0;
			// 5000 marks a ruler outside the channel data
			if(main_wave_value!=5000&&qrs_wave_value!=5000) r=main_wave_value-qrs_wave_value;
			if(st_s_wave_value!=5000&&st_e_wave_value!=5000) r2=st_s_wave_value-st_e_wave_value;
			QRS_amplitude[i]=(int)(getMV(r)*1000)/1000f;
			ST_amplitude[i]=(int)(getMV(r2)*1000)/1000f;
		}
	}
	/**
	 * The ruler's pixel position is used directly as the sample index, which is valid from 0 up to
	 * the channel width, exclusive.
	 */
	int getRulerPositionValue(MeasureRuler tmp,int channelId){
		int x=tmp.mPositon;
		if(x>=mMeasureMeticulousAble.getMeasureSingleChannelWidth()||x<0) return 5000;
		return mMeasureMeticulousAble.getMeasureValue(channelId, x);
	}
	/**
	 * With no selection, drawButton paints nothing.
	 */
	void clear(){
		mTouchButton=new Rect();
		mControlId=-1;
	}
	float getMV(int value){
		return (float)(value*this.mScale.getBitMV());
	}
}
