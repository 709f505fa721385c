/*
 * Shows an imported ECG record on a surface view and lets the user scroll, zoom, measure and jump
 * between marks and file segments. initEcgBrowser builds the EcgImportRecordPanel that holds the
 * samples, scale and marks, and most other methods read it, so it must run first. onLayout sizes
 * the drawing rectangles, builds the cached grid bitmap and centres the view on a start time.
 * Touch gestures only add pending distances to moveX and moveY under moveBlock. Each drawFrame
 * draws with the current offsets, then applies those pending moves and pushes the new time
 * position to the EcgBrowserInteractive callback.
 */
package com.valbedor.param.ecg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.valbedor.common.Arrow;
import com.valbedor.common.EcgGridFactory;
import com.valbedor.common.MySurfaceView2;
import com.valbedor.common.Screen;
import com.valbedor.common.ontouch.MeasureMeticulousAble;
import com.valbedor.common.ontouch.ScrollSpeedX;
import com.calnenex.osdk.ecgbrowser.TouchZoomEvent;
import com.valbedor.common.ontouch.ZoomTouch;
import com.valbedor.file.exception.UnknowFileException;
import com.valbedor.file.exception.UnsupportedVersionException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

public class EcgImportRecordBrowser extends MySurfaceView2 
	implements  InitInfoStringListener,MeasureMeticulousAble,EcgBrowserInterface{
	

	
	/**
	 * Without a size from the parent, onMeasure asks for 800 by 50 pixels, and the
	 * Integer.MAX_VALUE maxima put no further limit on that.
	 */
	int mMaxWidth = Integer.MAX_VALUE;
	int mMaxHeight = Integer.MAX_VALUE;
	int mWidthSize = 800;
	int mHeightSize = 50;
	int mLeft, mRight, mTop, mBottom;
	Rect mPanelRect;
	
	/**
	 * Lock shared by the gesture callbacks and drawFrame; it guards the pending moveX and moveY,
	 * the scroll speed object, moveData and the file switch in setFile.
	 */
	Object moveBlock = new Object();
	EcgImportRecordPanel mEcgPanel;
	ZoomTouch zoomtouch =  new ZoomTouch();
	/**
	 * Time text for the sample at the view centre; it is refreshed whenever mTimeIndex changes and
	 * is passed to onChangeDataIndex.
	 */
	String mRulerTimeSting = "";
	PreviousAndNext markMsg = null;
	/**
	 * Filled in place by the panel with the marks in the visible window; drawMarkEventPosition
	 * copies it while holding its monitor.
	 */
	LinkedList<MarkEvent> eventsInScreen = new LinkedList<MarkEvent>();
	
	EcgBrowserInteractive msgCallback = null;
	MoveCheckLevelCallback moveCheckLevelCallback = null;
	public String[] mLeadString = {"I", "II", "III"};
	RecordFiles mRecord = null;
	/**
	 * Horizontal pixel shift of the waveform; a data pixel p is drawn at ecgRect.left + p +
	 * mOffsetLeft, so the value goes negative as the record scrolls left.
	 */
	int mOffsetLeft = 0;
	int mOffsetY = 0;
	/**
	 * Whole seconds from the panel start to the view centre, kept in 0..60 where clamped; -1 until
	 * initData or setFile sets it.
	 */
	int mTimeIndex = -1;
	Context mContext;
	/**
	 * Colours the grid bitmap was last painted with; drawGridBitmap compares them with the current
	 * colours to decide whether to repaint.
	 */
	private int cacheBackgourdColor =0;
	private int cacheGridColorSmall =0;
	private int cacheGridColorBig =0;
    Bitmap gridBitmap; 
    Object bitmapBlock = new Object();
    
	/**
	 * Returns false before initEcgBrowser has created the panel.
	 */
	public boolean existMarkEvents(){
		if(mEcgPanel==null)return false;
		if(mEcgPanel.existMarkEvent())return true;
		return false;
	}

	/**
	 * Returns null, not an empty list, when there are no marks.
	 */
	public LinkedList<MarkEvent> copyMarkEvents(){
		if(existMarkEvents()){
			return mEcgPanel.copyMarkEvent();
		}
		return null;
	}
	public void setEcgBrowserInteractive(EcgBrowserInteractive msgCallback){
		this.msgCallback = msgCallback;
	}
	
	public void setMoveCheckLevelCallback(MoveCheckLevelCallback moveCheckLevelCallback){
		this.moveCheckLevelCallback = moveCheckLevelCallback;
	}
	
	/**
	 * Converts the centre time to a sample count: (mTimeIndex + panel start seconds) * sampling
	 * frequency, e.g. (10 + 120) * 250 = 32500; gives -1 before a position is set.
	 */
	public long getmTimeIndex2PackageNum(){
		if(mTimeIndex==-1)return -1;
		return (long)((mTimeIndex+mEcgPanel.getPanelStartTime())*mEcgPanel.getmEcgSamplingFrequency());
	}
	public int getRecordSize(){
		return mEcgPanel.getRecordSize();
	}
	
/**
 * Channel baselines are spaced by pixels per mV times channelSpaceMv, e.g. 40 px/mV * 2 mV = 80
 * px, so channel i sits at (i + 1) * 80 + mOffsetY.
 */
public void drawECG(Canvas canvas){
		
		Paint paint = new Paint();

		canvas.drawColor(this.backcolor);
		EcgRender mEcgRender = mEcgPanel.getmEcgRender();
		PixelQueue[] channels = mEcgPanel.getChannels();
		int ecgNum = mEcgPanel.getEcgNum();
		
		int ecgChannalSpaceHeigth = (int) (mEcgPanel.getPixelNumPerMV()*channelSpaceMv);
		if(mGridVisable){
			this.drawGridBitmap(canvas, this.ecgRect.left, this.ecgRect.top);
		}		
		paint.setColor(this.ecgColor);
		paint.setStyle(Style.STROKE);
		paint.setAntiAlias(this.AntiAlias);
		// Each channel is clipped to ecgRect's horizontal span and shifted by mOffsetLeft, so all
		// channels scroll together.
		for(int i=0;i<ecgNum;i++){
			int y = i*ecgChannalSpaceHeigth+ ecgChannalSpaceHeigth+this.mOffsetY;
			mEcgRender.drawECGPixelQueueSegment(canvas, channels[i], this.ecgRect.left,this.ecgRect.right, mOffsetLeft,y, paint);
		}

		if(mStandRectVisable){
			paint.setColor(this.colorStandLine);
			paint.setStyle(Style.STROKE);
			// Titles are 3 mm high, converted to pixels with the screen's vertical dots per
			// millimetre.
			float titleSize = mEcgPanel.getmScale().getmScreen().getYDPMM()*3f;
			for(int i=0;i<ecgNum;i++){
				int y = i*ecgChannalSpaceHeigth+ ecgChannalSpaceHeigth+this.mOffsetY;
				mEcgRender.drawStand(canvas, paint, this.ecgRect.left, y, mEcgPanel.getPixelNumPerMV());
				// mLeadString must hold at least ecgNum titles or this index fails.
				mEcgRender.drawChannelTitle(canvas, mPaint, this.ecgRect.left, y, this.mLeadString[i], mEcgPanel.getPixelNumPerMV(), titleSize,
						this.tagColor);
			}
		}
		
	}
	boolean initOffsetX = false;
	boolean flushingData = false;
	/**
	 * A single tap goes to the mark buttons, a scroll adds its distance to the pending moves, and
	 * a fling hands its velocity to mScrollSpeedX, which keeps adding to moveX over later frames.
	 */
	GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.OnGestureListener() {
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			touchPreviousAndNext(e);
			return false;
		}
		
		@Override
		public void onShowPress(MotionEvent e) {
			
		}
		
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			
			// multi-touch gestures do not scroll the view
			if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
		    	return true;
		    }
			synchronized(moveBlock)
			{
			 	// The compound assignment narrows the float sum to int, so each event's fractional
			 	// pixels are dropped.
			 	moveX +=  distanceX;
			 	moveY += distanceY;
			}
			return true;
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			
		}
		
		public boolean onFling(MotionEvent e1, MotionEvent e2,float velocityX, float velocityY) {
			synchronized(moveBlock)
			{
				// Done under moveBlock because drawFrame advances the same speed object under that
				// lock.
				mScrollSpeedX.checkScrollXspeed(velocityX);
			}
			return false;
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
	};
	/**
	 * Pending pixel moves consumed and cleared by drawFrame; starting at 1 makes the first frame
	 * run the move handling once, shifting by one pixel where allowed and loading the visible
	 * marks.
	 */
	int moveX = 1;
	int moveY = 1;
	
	/**
	 * Repaints the cached bitmap only when a colour differs from the cached ones; with no bitmap,
	 * for example after surfaceDestroyed, it draws the grid straight onto the frame.
	 */
	void drawGridBitmap(Canvas canvas,int x ,int y){
		synchronized(bitmapBlock){
			if(gridBitmap!=null){
				// redraw the cached grid when the colors have changed
				if(cacheBackgourdColor!=this.backcolor||cacheGridColorSmall!=this.gridLine1color
				||cacheGridColorBig!=this.gridLine2color){
					Canvas cacheCanvas = new Canvas(gridBitmap);
					float mHorizontalPixelNumsPerMillimetre = mEcgPanel.getmHorizontalPixelNumsPerMillimetre();
					float mVerticalPixelNumsPerMillimetre = mEcgPanel.getmVerticalPixelNumsPerMillimetre();
					
					cacheCanvas.drawColor(this.backcolor);
					Paint mPaint = new Paint();
					EcgGridFactory.drawGrid(cacheCanvas, ecgRect.width(), ecgRect.height(), 0, ecgRect.height(), 
							mHorizontalPixelNumsPerMillimetre, 
							mVerticalPixelNumsPerMillimetre, 
							mPaint, gridLine1color,gridLine2color);
					cacheBackgourdColor = this.backcolor;
					cacheGridColorSmall = this.gridLine1color;
					cacheGridColorBig = this.gridLine2color;
				}
				canvas.drawBitmap(gridBitmap, x, y,null);
			}else{
				canvas.drawColor(this.backcolor);
				Paint p = new Paint();
				p.setColor(0xff808080);
				float mHorizontalPixelNumsPerMillimetre = mEcgPanel.getmHorizontalPixelNumsPerMillimetre();
				float mVerticalPixelNumsPerMillimetre = mEcgPanel.getmVerticalPixelNumsPerMillimetre();
				EcgGridFactory.drawGrid(canvas, this.getWidth(),this.getHeight(), y, y + this.getHeight(), 
						mHorizontalPixelNumsPerMillimetre, 
						mVerticalPixelNumsPerMillimetre, 
						p, gridLine1color,gridLine2color);
			}
		}
		
	}
	
	/**
	 * Ignores non-positive sizes and keeps an existing bitmap that is at least as large in both
	 * directions; otherwise it recycles the old one and builds a new one, which resets the cached
	 * colours.
	 */
	private void buildBitmap(int width,int height){
		if(width<=0||height<=0)return;
		synchronized(bitmapBlock){
		if(gridBitmap!=null){
			if(gridBitmap.getHeight()>=height&&gridBitmap.getWidth()>=width)return;
			gridBitmap.recycle();
			gridBitmap = null;
		}
		gridBitmap = EcgGridFactory.buildBitmap(width, height,
				mEcgPanel.getmHorizontalPixelNumsPerMillimetre(), 
				mEcgPanel.getmVerticalPixelNumsPerMillimetre(),this.backcolor,this.gridLine1color,this.gridLine2color);
		cacheBackgourdColor = this.backcolor;
		cacheGridColorSmall = this.gridLine1color;
		cacheGridColorBig = this.gridLine2color;
		}
	}
	
	
	
	/**
	 * Must be called before the view is laid out or drawn. setMoveCheckLevelCallback and
	 * setEcgBrowserInteractive must come first, because their current values are handed to the
	 * panel and to getNextPrev here.
	 */
	public void initEcgBrowser(RecordFiles aRecord,int fileIndex,SentHeartRate heartRateTream)throws IOException,UnknowFileException,UnsupportedVersionException{
		this.mCurrentFileIndex = fileIndex;
		mRecord = aRecord;
		this.mEcgPanel = new EcgImportRecordPanel(mRecord,fileIndex,heartRateTream);
		this.mEcgPanel.setMinitInfoStringListener(this);
		this.mEcgPanel.setMoveCheckLevelCallback(moveCheckLevelCallback);
		// Replaces the default I/II/III titles with those of the record's ECG type.
		this.mLeadString = EcgConstant.ECG_TYPE.getEcgTypeLeadTitle(mEcgPanel.getEcgType());
		zoomtouch.setTouchEvent(zoomTouchEvent);
		
		float EcgsamplingFrequency = mEcgPanel.getmEcgSamplingFrequency();
		this.markMsg = new PreviousAndNext();
		markMsg.setMax(mEcgPanel.markSize(), mEcgPanel.getRecordStartTime(), EcgsamplingFrequency);
		getNextPrev(fileIndex);
	}
	
	/**
	 * Reports the neighbouring file segments index - 1 and index + 1; a missing neighbour is sent
	 * as a placeholder with index -1 and time 0.
	 */
	void getNextPrev(int index){
		Log.d(getClass().getSimpleName(), "getNextPrev --  index="+index);
		SelectImportFile selectEcgFile = mEcgPanel.getIndex(index-1);
		if(selectEcgFile==null){
			selectEcgFile = new SelectImportFile();
			selectEcgFile.index = -1;
			selectEcgFile.time = 0;
		}
		if(msgCallback!=null)msgCallback.onChangeUpdatePrevious(selectEcgFile);
		
		selectEcgFile = mEcgPanel.getIndex(index+1);
		if(selectEcgFile==null){
			selectEcgFile = new SelectImportFile();
			selectEcgFile.index = -1;
			selectEcgFile.time = 0;
		}
		if(msgCallback!=null)msgCallback.onChangeUpdateNext(selectEcgFile);
		
	}
	
	int mCurrentFileIndex = 0;
	boolean moveData = false;
	
	
	/**
	 * Only a different index reloads the panel, resets the centre time to 0 and refreshes the
	 * neighbours. Every call then recentres mOffsetLeft on mTimeIndex and refreshes the visible
	 * marks and the previous/next state.
	 */
	public void setFile(int fileIndex)throws UnknowFileException,UnsupportedVersionException{
		synchronized(this.moveBlock){
			if(mCurrentFileIndex!=fileIndex){
				mCurrentFileIndex = fileIndex;
				this.mEcgPanel.setTime(mCurrentFileIndex);
				
				mTimeIndex = (int)0;
				mTimeIndex = mTimeIndex>=0?mTimeIndex:0;
				mTimeIndex = mTimeIndex<=60?mTimeIndex:60;
				mRulerTimeSting = this.mEcgPanel.getTimeString(mTimeIndex);				
				setExtDataPackage(mTimeIndex);
				mEcgPanel.getIndexHr(mTimeIndex);
				getNextPrev(mCurrentFileIndex);
			}
			// With 100 px/s, mTimeIndex 5, panel start 0 and an 800 px width: -(500 - 400) = -100,
			// so second 5 is drawn at x = 400, the centre.
			mOffsetLeft = -((int) ((mTimeIndex-mEcgPanel.getPanelStartTime())* mEcgPanel.getmScale().getPixelNumPerSec()) - ecgRect.width() / 2);
			mEcgPanel.getEventInScreen(mOffsetLeft, ecgRect.left, ecgRect.right, eventsInScreen);
			mEcgPanel.checkPreviousAndNext(mOffsetLeft, ecgRect.left, ecgRect.right,markMsg);
		}
	}
	public int getmCurrentFileIndex(){
		return mCurrentFileIndex;
	}
	

	/**
	 * Runs once. A file index of -1 means start at the end: file length minus half a screen of
	 * seconds minus 1, then made relative to the panel start and clamped to 0..60.
	 */
	void initData(){
		if(initData)return;
		initData = true;
		
		int fileIndex = mCurrentFileIndex;
		if(fileIndex==-1){
			fileIndex =(int) (mEcgPanel.getmFileLen()-(ecgRect.width()/2/mEcgPanel.getmScale().getPixelNumPerSec())-1);
		}
		mTimeIndex = (int)(fileIndex-mEcgPanel.getPanelStartTime());
		
		mTimeIndex = mTimeIndex>=0?mTimeIndex:0;
		mTimeIndex = mTimeIndex<=60?mTimeIndex:60;
		
		mOffsetLeft = -((int) (mTimeIndex* mEcgPanel.getmScale().getPixelNumPerSec()) - ecgRect.width() / 2);
		
		mRulerTimeSting = this.mEcgPanel.getTimeString(mTimeIndex);				
		setExtDataPackage(mTimeIndex);
		mEcgPanel.getIndexHr(mTimeIndex);
	}
	
	public String getMarkTime(long index){
		return mEcgPanel.getMarkTime(index);
	}
	
	public long getFileDataNum(){
		return mEcgPanel.getmFileLen();
	}
	
	/**
	 * Renders one frame into a new ARGB_8888 bitmap the size of the view; while moveData is set
	 * the bitmap stays blank.
	 */
	public Bitmap getCache(){
		Bitmap myBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(),Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(myBitmap);
		drawFrame(canvas);
		return myBitmap;
	}
	boolean initData = false;
	@Override
	public void setOnTouchListener(OnTouchListener l) {
		super.setOnTouchListener(l);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
		super.surfaceChanged(holder, format, width, height);
		getDisplayData();
	}

	@Override
	public void surfaceCreated() {
	}
	public void getDisplayData() {
		
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	ScrollSpeedX mScrollSpeedX;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Touches are ignored while the panel is flushing data, and measurement mode takes every
		// event.
		if(mEcgPanel.flushData)return false;
		if(mMeasureRecord.isMeasure())
		{
			mMeasureRecord.touch(event);
			return true;
		}
		
		// The zoom handler sees each event first; gestures run only if it did not start a zoom,
		// and zooming is cleared after every event.
		zoomtouch.handleTouch(event);
		if(!zooming)mGestureDetector.onTouchEvent(event);
		zoomingEnd();
		
		return true;
		
	}
	/**
	 * markMsg reports -1 for no hit, 1 for previous and 2 for next. A new jump starts only when
	 * msg is finished, and it reads the mark on a background thread before finishing msg.
	 */
	public void touchPreviousAndNext(MotionEvent event){
		if(markMsg==null)return;
		int direction = markMsg.onTouchPreviousAndNext(event);
		if(direction==-1)return;
		switch(direction){
		case 1://previous
			
			if(!msg.isFinished())return;
			msg.start("跳转到上一个标记");
			new Thread(new Runnable(){
				@Override
				public void run() {
					SingleMark mark = markMsg.getPrevious();
					mark.getEcgCount();
					msg.finish();
				}
			},"read previous mark ").start();
			break;
		case 2://next
			if(!msg.isFinished())return;
			msg.start("跳转到下一个标记");
			new Thread(new Runnable(){
				@Override
				public void run() {
					SingleMark mark = markMsg.getNext();
					mark.getEcgCount();
					msg.finish();
				}
			},"read next mark ").start();
			break;
		default:
			break;
		}
	
	}
	
	GestureDetector mGestureDetector;
	
	/**
	 * mEcgPanel is still null here, so getPixelsPerSeconds can only be answered after
	 * initEcgBrowser.
	 */
	public EcgImportRecordBrowser(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		this.setShowFPS(false);
		mGestureDetector = new GestureDetector(mOnGestureListener);
		this.setName(this.getClass().getSimpleName());
		mScrollSpeedX = new ScrollSpeedX(new ScrollSpeedX.SetSpeed(){

			@Override
			public void moveX(float x) {
				// Fling steps are added to the same pending move that drawFrame consumes; the
				// float is narrowed to int.
				moveX+=x;
			}

			@Override
			public void scrollStart() {
				
			}

			@Override
			public void scrollStop() {
				
			}

			@Override
			public float getPixelsPerSeconds() {
				return mEcgPanel.getmScale().getPixelNumPerSec();
			}

			@Override
			public void newDirction(int dir) {
				
			}
			
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		getDisplayData();
		// For example, AT_MOST 600 with the desired 800 gives 600, EXACTLY 600 gives 600, and
		// UNSPECIFIED gives 800.
		int w = resolveAdjustedSize(mWidthSize, mMaxWidth, widthMeasureSpec);
		int h = resolveAdjustedSize(mHeightSize, mMaxHeight, heightMeasureSpec);
		
		setMeasuredDimension(w, h);
	}

	@Override
	protected int resolveAdjustedSize(int desiredSize, int maxSize,
			int measureSpec) {
		int result = desiredSize;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize =  MeasureSpec.getSize(measureSpec);
		switch (specMode) {
		case MeasureSpec.UNSPECIFIED:
			/* Parent says we can be as big as we want. Just don't be larger
			 * than max size imposed on ourselves.
			 */
			result = Math.min(desiredSize, maxSize);
			break;

		case MeasureSpec.AT_MOST:
			// Parent says we can be as big as we want, up to specSize.
			// Don't be larger than specSize, and don't be larger than
			// the max size imposed on ourselves.
			result = Math.min(Math.min(desiredSize, specSize), maxSize);
			break;

		case MeasureSpec.EXACTLY:
			// No choice. Do what we are told.
			result = specSize;
			break;
		}
		return result;
	}

	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		if(changed){
			this.mLeft = 0;
			mRight = this.getWidth();
			mTop = 0;
			mBottom = this.getHeight();
		}
		// The bounds are always reset to the full view, whether or not the layout changed.
		mLeft =0;
		mRight = this.getWidth();
		mTop = 0;
		mBottom = this.getHeight();

		
		getDisplayData();
		
		// Must run after the bounds are set, since it sizes ecgRect and msgRect from them and then
		// positions the data.
		initInsideLayoutRect();

		
		mPanelRect = new Rect(mLeft, mTop, mRight, mBottom);
	
	}
	
	
	
	
	/**
	 * Draws first and applies pending moves afterwards, so a scroll becomes visible on the next
	 * frame. Nothing is drawn while moveData is set.
	 */
	public void drawFrame(Canvas mCanvas)
	{
		synchronized(this.moveBlock){
			if(this.moveData)return;
		}
		drawECG(mCanvas);
		
		float titleSize = mEcgPanel.getmScale().getmScreen().getYDPMM()*3f;
		
		mPaint.setTextAlign(Align.CENTER);
		mPaint.setTextSize(titleSize);
		mPaint.setColor(Color.BLACK);
		
		mEcgPanel.drawTimeString(mCanvas, this.ecgRect, this.mOffsetLeft, titleSize);
		
		drawMarkEventPosition(mCanvas);

		mMeasureRecord.draw(mCanvas);
		synchronized(moveBlock){
			mScrollSpeedX.updateScrollXspeed();
			if(moveX!=0){
				// The panel decides whether the shift stays within the data; if it does, the
				// offset moves and the centre time is recomputed.
				if(this.checkMoveXFrushOffsetX(moveX)){
					this.mOffsetLeft-=this.moveX;
					initCurrentWindowValues();
				}else if(this.checkMoveXFrushData(moveX)){
					initCurrentWindowValues();
				}
				
				this.mEcgPanel.checkPreviousAndNext(mOffsetLeft, ecgRect.left, ecgRect.right, markMsg);
			
				mEcgPanel.getEventInScreen(mOffsetLeft, ecgRect.left, ecgRect.right, eventsInScreen);
				
				// Cleared even when the move was refused, so a refused move is discarded rather
				// than retried.
				moveX = 0;
			}
			if(moveY!=0){
				// A vertical move is applied only when checkMoveY does not report that it would
				// leave no channel visible.
				if(!this.checkMoveY(moveY)){
					this.mOffsetY-=this.moveY;
					initCurrentWindowValues();
				}
	
				moveY = 0;
			}
		}
		zoomXCheckData();
	
	}
	
	boolean checkMoveXFrushOffsetX(int moveDistence){
		return mEcgPanel.checkMoveX(mOffsetLeft, moveDistence, ecgRect.width());
	}
	boolean checkMoveXFrushData(int moveDistence){
		return false;
	}
	// true when the move would push all channels out of the visible area
	boolean checkMoveY(int moveDistence){
		int ecgNum = mEcgPanel.getEcgNum();
		
		int ecgChannalSpaceHeigth = (int) (mEcgPanel.getPixelNumPerMV()*channelSpaceMv);
		// With 80 px spacing, 3 channels, mOffsetY 0 and a move of -100: top = 0 + 100 + 80 = 180,
		// which is refused if ecgRect.bottom is below 180.
		int top = mOffsetY- moveDistence + ecgChannalSpaceHeigth;
		int bottom = mOffsetY - moveDistence + ecgNum*ecgChannalSpaceHeigth;
		
		if(moveDistence<0){
			if(top >ecgRect.bottom)return true;
			return false;
		}
		if(moveDistence>0){
			if(bottom < ecgRect.top)return true;
		}
		
		return false;
	}

	/**
	 * Temperature and motion state are looked up with the argument, while the reported seconds are
	 * the panel start plus the mTimeIndex field.
	 */
	public void setExtDataPackage(int timeIndex){
		int timeSeconds = (int)(mEcgPanel.getPanelStartTime()+mTimeIndex);
		short temp = mEcgPanel.getIndexTemp(timeIndex);
		boolean movingState = mEcgPanel.getIndexAccState(timeIndex);
		if(msgCallback!=null)msgCallback.onChangeDataIndex(temp, movingState, timeSeconds, mRulerTimeSting);
	}
	
	void drawMarkEventPosition(Canvas mCanvas){
		LinkedList<MarkEvent> mes;
		synchronized(eventsInScreen){
			// The copy lets the arrows be drawn without holding the list's lock while the panel
			// refills it.
			mes = (LinkedList<MarkEvent>)(eventsInScreen.clone());
		}
		
		if(mes==null)return;
		if(mes.isEmpty())return;
		Scale scale = mEcgPanel.getmScale();
		float samplingFrequency = mEcgPanel.getmEcgSamplingFrequency();
		mPaint.reset();
		float top = this.ecgRect.bottom-10;
		float bottom = this.ecgRect.bottom;
		for(MarkEvent me:mes){
		// Converts a mark's sample count to an x offset: (5000 - 10 s * 250 Hz) / 5 samples per
		// pixel = 500, plus mOffsetLeft -100 gives 400; the arrow is 10 px wide and 10 px tall at
		// the bottom edge.
		int index = (int)((me.getEcgCount()-mEcgPanel.getPanelStartTime()*samplingFrequency)/scale.getOnePixelPackageNum())+mOffsetLeft;
		Arrow.drawUpArrow(mCanvas, ecgRect.left+index-5, top, ecgRect.left+index+5, bottom, 0xffff0000,mPaint);
		}
		
	}
	
	/**
	 * Inverse of the offset rule: x 400, offset -100 and 100 px/s give 5.0 seconds.
	 */
	public float getTimeIndex(int offsetLeft,int x){
		
		return (-offsetLeft+x)/mEcgPanel.getmScale().getPixelNumPerSec();
		
	}
	
	public Rect getRect(){
		return new Rect(0,0,getWidth(),getHeight());
	}
	
	void initInsideLayoutRect(){
		Screen.getShareScreen().getmScreenWidth();
		int measureRecordHeight = 0;
		if(existMarkEvents()){
			measureRecordHeight = (int)(Screen.getShareScreen().getYDPMM()*10f);
		}
		
		ecgRect.set(0, 0, this.getWidth(),this.getHeight());
		// The message strip is 10 mm tall at the bottom when marks exist, otherwise it has zero
		// height.
		msgRect.set(this.mLeft,this.mBottom-measureRecordHeight,this.mRight,this.mBottom);
		if(markMsg!=null)markMsg.setRect(msgRect);
		this.buildBitmap(ecgRect.width(), ecgRect.height());
		
		this.initData();
		initCurrentWindowValues();
	}
	
	/**
	 * Applies any pending zoom recentring, then finds the second under the view centre; only when
	 * it differs does it refresh the ruler text, the callback, the heart rate and the visible
	 * marks.
	 */
	void initCurrentWindowValues(){
		readjustedOffsetLeft();
		int newTimeIndex = (int)mEcgPanel.getTimeIndex(this.mOffsetLeft,ecgRect.centerX());
		
		if(newTimeIndex==this.mTimeIndex)return;
		
		mTimeIndex = newTimeIndex;
		mRulerTimeSting = this.mEcgPanel.getTimeString(mTimeIndex);
		
		setExtDataPackage(mTimeIndex);
		
		this.mEcgPanel.getIndexHr(mTimeIndex);
		this.mEcgPanel.getEventInScreen(mOffsetLeft, ecgRect.left, ecgRect.right, eventsInScreen);
	}
	boolean zooming = false;
	boolean needReadjustedOffsetLeft = false;
	boolean checkZoomX = false;
	
	/**
	 * Horizontal zoom only sets flags; the recentring and time update happen here, on the drawing
	 * side, at the end of the next frame.
	 */
	void zoomXCheckData(){
		if(!checkZoomX)return;
		initCurrentWindowValues();
		checkZoomX = false;
		
	}
	void zoomingStart(){
		zooming = true;
	}
	void zoomingEnd(){
		zooming = false;
	}
	/**
	 * Puts mTimeIndex back at the centre after the pixels-per-second value has changed with a
	 * zoom.
	 */
	void readjustedOffsetLeft(){
		if(!needReadjustedOffsetLeft)return;
		mOffsetLeft = -((int) (mTimeIndex* mEcgPanel.getmScale().getPixelNumPerSec()) - ecgRect.width() / 2);
		needReadjustedOffsetLeft = false;
	}
	/**
	 * Centres the stack of channels vertically: centre 300, spacing 80 and 3 channels give 300 -
	 * 120 - 80 = 100, so the baselines fall at 180, 260 and 340.
	 */
	void readjustedOffsetY(){
		int ecgNum = mEcgPanel.getEcgNum();
		int ecgChannalSpaceHeigth = (int) (mEcgPanel.getPixelNumPerMV()*channelSpaceMv);
		int offsetMax = this.ecgRect.centerY();
		offsetMax -=(ecgChannalSpaceHeigth*ecgNum/2);
		offsetMax -= ecgChannalSpaceHeigth;
		mOffsetY = offsetMax;
	}
	/**
	 * Vertical zooms recentre at once, while horizontal zooms defer their recentring to the next
	 * frame through needReadjustedOffsetLeft and checkZoomX.
	 */
	TouchZoomEvent zoomTouchEvent = new TouchZoomEvent(){

		@Override
		public void zoomInX() {
			zoomingStart();
			mEcgPanel.zoomInX();
			needReadjustedOffsetLeft = true;
			checkZoomX = true;
		}

		@Override
		public void zoomInY() {
			zoomingStart();
			mEcgPanel.zoomInY();
			readjustedOffsetY();
		}

		@Override
		public void zoomOutX() {
			zoomingStart();
			mEcgPanel.zoomOutX();
			needReadjustedOffsetLeft = true;
			checkZoomX = true;
		}

		@Override
		public void zoomOutY() {
			zoomingStart();
			mEcgPanel.zoomOutY();

			readjustedOffsetY();
		}

		@Override
		public void zoomInXY() {
			zoomingStart();
			this.zoomInX();
			this.zoomInY();
		}

		@Override
		public void zoomOutXY() {
			this.zoomOutX();
			this.zoomOutY();
		}
		
	};
	/**
	 * After recycling, drawGridBitmap draws the grid directly until buildBitmap runs again in the
	 * next layout.
	 */
	@Override
	public void surfaceDestroyed() {
		if(gridBitmap!=null){
			gridBitmap.recycle();
			gridBitmap = null;
		}
	}

    /**
     * ecgRect spans the whole view; msgRect is the mark button strip at its bottom.
     */
    Rect ecgRect = new Rect();
    Rect msgRect = new Rect();
    int titleSize = 20;

    
	@Override
	public void infoChanged(int Gain, int TimeSpeed) {
		if(msgCallback!=null)msgCallback.onChangeGainAndSpeed(Gain, TimeSpeed);
	}

	
	// 5000 marks a position outside the visible data
	public short getMeasureValue(int channel,int index){
		// index counts from the left edge of the visible area; adding ecgRect.left - mOffsetLeft
		// maps it into the channel queue, e.g. offset -100 and index 20 read queue position 120,
		// and positions past the queue end or the right edge return 5000.
		PixelQueue[] channels = mEcgPanel.getChannels();
		if(channels==null)return 5000;
		if(channels[channel]==null)return 5000;
		int length = channels[channel].getLength();
		int start = this.ecgRect.left-mOffsetLeft;
		int end = this.ecgRect.right-mOffsetLeft;
		if(start<0)start=0;
		index +=start;
		if(index<start)return 5000;
		if(end>length-1)end = length-1;
		if(index>end)return 5000;
		return channels[channel].getValue(index);
		}
	public int getMeasureChannelsNum(){
		return mEcgPanel.getEcgNum();
	}
	public int getmOffsetLeft(){
		return mOffsetLeft;
	}
	public int getMeasureSingleChannelWidth(){
		return ecgRect.width();
	}
	public int getmOffsetY(){
		return mOffsetY;
	}
	MeasureRecord mMeasureRecord = new MeasureRecord();
	/**
	 * Resets the scroll speed so a running fling does not keep moving the trace under the
	 * measurement; only the detailed mode gets this view for value lookups.
	 */
	public void initMeasure(boolean isMeasureMeticulous){
		

		mScrollSpeedX.initScrolXspeed();
		if(isMeasureMeticulous){			
			mMeasureRecord.initMeasureMeticulous(mEcgPanel.mScale, ecgRect, this);
		}
		else{
			mMeasureRecord.initMeasureRhythm(mEcgPanel.mScale, this.ecgRect);
		}
	}
	public void closeMeasure(){
		mMeasureRecord.closeMeasure();

	}
	
	public SelectImportFile getFileInfo(int index){
		return mEcgPanel.getIndex(index);
	}
	public int getFileSeconds(){
		return mEcgPanel.getFileSeconds();
	}
	/**
	 * Formats epoch milliseconds with the pattern in the default time zone and locale.
	 */
	public  static String formatTime(long startTime,
			   String pattern) {
			  StringBuffer sb = new StringBuffer();
			  long time = startTime;
			  Date d1 = new Date(time);
			  SimpleDateFormat format = new SimpleDateFormat(pattern);
			  sb.append(format.format(d1));

			  return sb.toString();
			 }
	/**
	 * Gives start--end followed by (seconds); the end is start + seconds * 1000 ms, and without a
	 * positive start time only the seconds part is produced.
	 */
	public String getFileTimeInfo(){
		int currentIndex = this.getmCurrentFileIndex();
		int totleSeconds = this.getFileSeconds();
		SelectImportFile selectImportFile = this.getFileInfo(currentIndex);
		StringBuffer buffer = new StringBuffer();
		if(selectImportFile.time>0){
		String startTime = formatTime(selectImportFile.time,"yyyy-MM-dd HH:mm:ss");
		String endTime = formatTime(selectImportFile.time+totleSeconds*1000,"yyyy-MM-dd HH:mm:ss");
		buffer.append(startTime);
		buffer.append("--");
		buffer.append(endTime);
		}
		buffer.append("("+totleSeconds+")");
		return buffer.toString();
	}
	
	/**
	 * The segment number is shown one-based, so index 0 of 5 reads as segment 1 of 5.
	 */
	public String getPosition(){
		int currentIndex = this.getmCurrentFileIndex();
		int recordSize = this.getRecordSize();
		return  "当前"+(currentIndex+1)+"段/共"+recordSize+"段";
	}
	/**
	 * These setters only store values; the next frame picks them up, and grid or background
	 * changes are detected by drawGridBitmap's cache comparison.
	 */
	@Override
	public void setEcgColor(int color) {
		ecgColor = color;
	}

	@Override
	public void setTagColor(int color) {
		tagColor = color;
	}

	@Override
	public void setGridColor(int color1, int color2) {
		gridLine1color = color1;
		gridLine2color = color2;
	}

	@Override
	public void setStandRectVisible(boolean isShow) {
		mStandRectVisable = isShow;
	}

	@Override
	public void setStandLineColor(int color) {
		colorStandLine = color;
	}

	@Override
	public void setGridVisible(boolean isShow) {
		mGridVisable = isShow;
	}

	@Override
	public void setAntiAlias(boolean isAA) {
		AntiAlias = isAA;
	}

	@Override
	public void setBackgroundColor(int color) {
		backcolor = color;
	}

	/**
	 * Changes the baseline spacing used by drawECG, checkMoveY and readjustedOffsetY.
	 */
	@Override
	public void setChannalSpaceHeigth(float spacerHeigthMv) {
		channelSpaceMv = spacerHeigthMv;
	}

	@Override
	public void changeSize() {
		
	}

	@Override
	public void changeLayout() {
		
	}
	/**
	 * Tracks whether a mark jump is running, so that touchPreviousAndNext starts only one at a
	 * time.
	 */
	UpdateMsg msg = new UpdateMsg();
	private int ecgColor = Color.BLACK;
	private int tagColor = Color.GRAY;
	private int gridLine1color = 0xfff9d3ca;
	private int gridLine2color = 0xfff7a8ab;
	private boolean mStandRectVisable = true;
	private int colorStandLine = Color.RED;
	private boolean mGridVisable = true;
	private boolean AntiAlias = false;
	private int backcolor = Color.WHITE;
	private float channelSpaceMv = 2f;

}
