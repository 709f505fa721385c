/*
 * Draws a recorded ECG file as stacked channel waveforms over a millimetre grid, with horizontal
 * and vertical scrolling, pinch zoom, mark-event arrows, R-wave labels and on-screen measurement.
 * initEcgBrowser must run before layout, because onLayout goes through initInsideLayoutRect, which
 * builds the grid bitmap and sets the starting time and offset from the panel. Gestures and the
 * scroll methods only add to the pending moveX and moveY under moveBlock. drawFrame paints with
 * the current offsets, then applies those moves to mOffsetLeft and mOffsetY and asks the panel to
 * reload data when the view runs past what it holds. Whenever the whole second at the screen
 * centre changes, the new time, temperature, motion state and ruler text go to msgCallback.
 */
package com.valbedor.param.ecg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Toast;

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
import java.util.LinkedList;

/**
 * Implements the measurement interface through getMeasureValue and the offset getters, and
 * receives gain and speed changes through infoChanged once the panel is given this object as its
 * listener.
 */
public class EcgRealtimeRecordBrowser extends MySurfaceView2 implements
		InitInfoStringListener, MeasureMeticulousAble,EcgBrowserInterface {

	/**
	 * Created only in initEcgBrowser. Most methods use it without a null check, so they depend on
	 * that call having run; existMarkEvents and clear are the exceptions.
	 */
	public EcgRealtimeRecordPanel mEcgPanel;
	private Context mContext;// 上下文
	private GestureDetector mGestureDetector;
	/**
	 * The preferred size and these caps feed resolveAdjustedSize during onMeasure.
	 */
	private int mMaxWidth = Integer.MAX_VALUE;
	private int mMaxHeight = Integer.MAX_VALUE;
	private int mWidthSize = 800;
	private int mHeightSize = 50;
	/**
	 * Lock for the pending moves and for the offset changes made in setOffsetSeconds and
	 * drawFrame, which can run on different threads, such as the mark-jump worker and the drawing
	 * code.
	 */
	private Object moveBlock = new Object();
	/**
	 * Cached grid image. buildBitmap reuses it while it is large enough, and surfaceDestroyed
	 * recycles it.
	 */
	private Bitmap gridBitmap;
	private ZoomTouch zoomtouch = new ZoomTouch();
	private String mRulerTimeSting = "";
	private boolean isOpenReverse = false;
	private PreviousAndNext markMsg = null;
	/**
	 * Filled by the panel with the marks inside the visible range. drawMarkEventPosition copies it
	 * while holding the list's own lock.
	 */
	private LinkedList<MarkEvent> eventsInScreen = new LinkedList<MarkEvent>();

	private LinkedList<EcgAnalysisSimpleResult> rTypeInScreen = new LinkedList<EcgAnalysisSimpleResult>();
	private boolean isInitEventList = false;
	
	/** 设置波形文本描述部分字体大小 */
	private float mFontSizeMm = 2f;

	/** 回调 */
	private EcgBrowserInteractive msgCallback = null;
	/**设置移动关卡回调*/
	private MoveCheckLevelCallback moveCheckLevelCallback;
	public String[] mLeadString = { "I", "II", "III" };
	private ScrollSpeedX mScrollSpeedX;
	/**
	 * onLayout always sets these to the whole view, from 0,0 to width,height.
	 */
	private int mLeft, mRight, mTop, mBottom;
	private Rect mPanelRect = new Rect();
	private RecordFiles mRecord = null;
	/**
	 * Pixel shift that places data column p at ecgRect.left + p + mOffsetLeft. For example, with
	 * mTimeIndex 10, 250 px/s and an 800 px wide view, initData sets -(2500 - 400) = -2100, so
	 * second 10 lands at x = 400, the centre.
	 */
	private int mOffsetLeft = 0;
	private int mOffsetY = 0;
	/**
	 * Whole seconds from the panel start at the screen centre. It is -1 until initData runs, and
	 * setOffsetSeconds and initData clamp it to 0..60.
	 */
	private int mTimeIndex = -1;

	/**
	 * The colours gridBitmap was last painted with. drawGridBitmap repaints the bitmap only when
	 * one of them differs from the current style.
	 */
	private int cacheBackgourdColor = 0;
	private int cacheGridColorSmall = 0;
	private int cacheGridColorBig = 0;
	private Object bitmapBlock = new Object();
	private long mCurrentTime=0;
	/**
	 * While true, drawFrame returns before drawing anything or applying moves.
	 */
	private boolean moveData = false;
	private boolean initData = false;
	/**
	 * Until setTouchEventOpen is called, onTouchEvent ignores every touch.
	 */
	private boolean openTouchEvent = false;
	/**
	 * A single tap goes to the previous/next mark buttons, a scroll adds to the pending move, and
	 * a fling hands its velocity to mScrollSpeedX for auto-scrolling.
	 */
	private GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.OnGestureListener() {
		public boolean onSingleTapUp(MotionEvent e) {
			touchPreviousAndNext(e);
			return false;
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Multi-finger scrolls are consumed without moving, so a pinch does not also pan the
			// trace.
			if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
				return true;
			}
			synchronized (moveBlock) {
				// The int field takes the float through compound assignment, which truncates: 0 +
				// 3.7 stores 3, and 2 + (-0.5) stores 1.
				moveX += distanceX;
				moveY += distanceY;
			}
			return true;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			synchronized (moveBlock) {
				mScrollSpeedX.checkScrollXspeed(velocityX);
			}
			return false;
		}

		public void onLongPress(MotionEvent e) {
		}

		public boolean onDown(MotionEvent e) {
			return false;
		}

		public void onShowPress(MotionEvent e) {
		}
	};

	/**
	 * Pending pixel moves, applied and reset to 0 in drawFrame. Both start at 1, so the first
	 * frame runs each move branch once.
	 */
	private int moveX = 1;
	private int moveY = 1;

	private boolean initOffsetX = false;
	private boolean flushingData = false;
	/**
	 * Set to the whole view in initInsideLayoutRect. The waveform, grid, arrows and R-wave labels
	 * all use its coordinates.
	 */
	private Rect ecgRect = new Rect();
	/**
	 * Bottom strip for the mark navigation. It is 10 mm high when the record has mark events and 0
	 * otherwise.
	 */
	private Rect msgRect = new Rect();
	private int titleSize = 20;

	/**
	 * Gate for the mark jumps: start is called before a worker starts, finish after the jump, and
	 * taps are ignored while a jump is unfinished.
	 */
	private UpdateMsg msg = new UpdateMsg();

	/** 跳转到上一个标记 */
	Runnable runnable = new Runnable() {

		// Runs on its own thread, turning the previous mark's sample count into a position. Both
		// checked exceptions are caught, so finish is still reached after them.
		public void run() {
			long index = markMsg.getPrevious().getEcgCount();

			try {
				setOffsetPackageNum(index);

			} catch (UnknowFileException e) {
				e.printStackTrace();
			} catch (UnsupportedVersionException e) {
				e.printStackTrace();
			}
			msg.finish();

		}
	};

	/**
	 * Turns the R-wave type labels on or off in drawRwaveType.
	 */
	private boolean ecgAnalysis = true;

	/**
	 * The speed helper's callbacks add its motion to moveX and report direction, start and stop to
	 * msgCallback. getPixelsPerSeconds reads the panel scale, so it needs initEcgBrowser to have
	 * run.
	 */
	public EcgRealtimeRecordBrowser(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		setShowFPS(false);
		mGestureDetector = new GestureDetector(context, mOnGestureListener);
		setName(getClass().getSimpleName());
		mScrollSpeedX = new ScrollSpeedX(new ScrollSpeedX.SetSpeed() {

			@Override
			public void moveX(float move) {
				moveX += move;
			}

			@Override
			public float getPixelsPerSeconds() {
				return mEcgPanel.getmScale().getPixelNumPerSec();
			}

			@Override
			public void newDirction(int direction) {
				if (msgCallback != null)
					msgCallback.onChangeScrollDirection(direction);
			}

			@Override
			public void scrollStart() {
				if (msgCallback != null)
					msgCallback.scrollStart();
			}

			@Override
			public void scrollStop() {
				if (msgCallback != null)
					msgCallback.scrollStop();
			}
		});
	}

	public void setOpenReverse(boolean isOpenReverse) {
		this.isOpenReverse = isOpenReverse;
	}
	public boolean isOpenReverse(){
		return this.isOpenReverse;
	}

	/**是否有报警事件*/
	public boolean existMarkEvents() {
		// Returns false before initEcgBrowser, which lets initInsideLayoutRect and copyMarkEvents
		// call it at any time.
		if (mEcgPanel == null)
			return false;
		return mEcgPanel.existMarkEvent();
	}

	/***
	 * <li> <b>说明：</b>初始化并查找出事件<br>
	 * 
	 * @throws UnsupportedVersionException
	 * @throws UnknowFileException
	 * @throws IOException
	 * 
	 */
	public void initEventList() throws IOException, UnknowFileException,
			UnsupportedVersionException {
		// The flag is set only after readMarkEvent returns, so a call that throws can be retried.
		if (isInitEventList)
			return;
		mEcgPanel.readMarkEvent();
		isInitEventList = true;
	}

	/**获取：*/
	public LinkedList<MarkEvent> copyMarkEvents() {
		// Returns null, not an empty list, when there are no mark events or no panel.
		if (existMarkEvents()) {
			return mEcgPanel.copyMarkEvent();
		}
		return null;
	}

	/**设置波形文本描述部分字体大小*/
	public void setFontSizeMm(float fontSizeMm){
		mFontSizeMm = fontSizeMm;
	}
	/**设置回调*/
	public void setEcgBrowserInteractive(EcgBrowserInteractive msgcall){
		msgCallback = msgcall;
	}
	/**设置移动关卡回调*/
	public void setMoveCheckLevelCallback(MoveCheckLevelCallback moveCheckLevelCallback){
		this.moveCheckLevelCallback = moveCheckLevelCallback;
	}


	
	/***
	 * <li> <b>说明：</b>数据包号，加事件查找的开始时间<br>
	 * @return
	 */
	public long getmTimeIndex2PackageNum(){
		// Absolute sample number of the screen centre. For example, mTimeIndex 5, panel start 100
		// s and 250 Hz give (5 + 100) * 250 = 26250. Returns -1 before a time index exists.
		if(mTimeIndex == -1){
			return -1l;
		}
		return (long) ((mTimeIndex + mEcgPanel.getPanelStartTime())
				* mEcgPanel.getmEcgSamplingFrequency());
	}
	
	/**
	 * Each channel's baseline is instanceNum * (i + 1) + mOffsetY. With 40 px/mV and a 2 mV
	 * spacing, instanceNum is 80, so channel 0 sits at 80 and channel 1 at 160 before the vertical
	 * offset. mLeadString needs a title for every channel.
	 */
	public void drawECG(Canvas canvas) {
		
		Paint paint = new Paint();
		canvas.drawColor(backcolor);
		EcgRender mEcgRender = mEcgPanel.getmEcgRender();
		mEcgRender.setIsOpenReverse(isOpenReverse);
		PixelQueue[] mChannels = mEcgPanel.getChannels();
		int ecgNum = mEcgPanel.getEcgNum();
		// 两通道绘制间的间距（单位mv）
		int instanceNum = (int) (mEcgPanel.getPixelNumPerMV() * channelSpaceMv);
		if(mGridVisable){
			drawGridBitmap(canvas, ecgRect.left, ecgRect.top);
		}

		paint.setColor(ecgColor);
		paint.setAntiAlias(AntiAlias);
		paint.setStyle(Paint.Style.STROKE);
		for (int i = 0; i < ecgNum; i++) {

			int y = instanceNum + instanceNum * i + mOffsetY;
			mEcgRender.drawECGPixelQueueSegment(canvas, mChannels[i],
					ecgRect.left, ecgRect.right, mOffsetLeft, y, paint);
		}
		
		if(mStandRectVisable){
			paint.setColor(colorStandLine);
			paint.setStyle(Paint.Style.STROKE);
			// Converts the font size from millimetres to pixels. Step is a 1 mm horizontal inset
			// for the calibration pulse and the lead title.
			float titleSize_px = mFontSizeMm * mEcgPanel.getmScale().getmScreen().getYDPMM();
			int Step = (int) (mEcgPanel.getmScale().getmScreen().getXDPMM() * 1);
			for (int i = 0; i < ecgNum; i++) {
				int y = instanceNum + instanceNum * i + mOffsetY;
				
				//绘制标准电压方波
				mEcgRender.drawStand(canvas, paint, ecgRect.left + Step, y, mEcgPanel.getPixelNumPerMV());
				//绘制通道名字
				mEcgRender.drawChannelTitle(canvas, paint,ecgRect.left + Step, y, mLeadString[i]  ,mEcgPanel.getPixelNumPerMV(),titleSize_px,tagColor);
			}
		}

	}

	/** 画网格背景 */
	private void drawGridBitmap(Canvas canvas, int offsetX, int offsetY) {
		// With a cached bitmap, the grid is redrawn only when a colour changes and is otherwise
		// just copied. Without one, the grid is drawn directly onto the canvas every frame.
		if (gridBitmap != null) {
			if( cacheBackgourdColor != backcolor  || cacheGridColorSmall != gridLine1color || cacheGridColorBig != gridLine2color){
				Canvas c = new Canvas(gridBitmap);
				float HAPMMcount = mEcgPanel.getmHorizontalPixelNumsPerMillimetre();
				float VAPMMcount = mEcgPanel.getmVerticalPixelNumsPerMillimetre();
				c.drawColor(backcolor);
				Paint p = new Paint();
				
				EcgGridFactory.drawGrid(c, ecgRect.width(),ecgRect.height(), 0, ecgRect.height(),HAPMMcount, VAPMMcount, p, gridLine1color, gridLine2color);
				
				cacheBackgourdColor =  backcolor;
				cacheGridColorSmall = gridLine1color;
				cacheGridColorBig = gridLine2color;
				
			}
			canvas.drawBitmap(gridBitmap, offsetX, offsetY, null);
		} else {
			canvas.drawColor(backcolor);
			Paint p = new Paint();
			float HAPMMcount = mEcgPanel.getmHorizontalPixelNumsPerMillimetre();
			float VAPMMcount = mEcgPanel.getmVerticalPixelNumsPerMillimetre();
			
			EcgGridFactory.drawGrid(canvas, getWidth(),getHeight(), offsetY, offsetY + getHeight(),HAPMMcount, VAPMMcount, p, gridLine1color, gridLine2color);
		}
	}

	/**
	 * Zero or negative sizes are skipped. A bitmap at least as large in both dimensions is kept;
	 * otherwise it is recycled and rebuilt with the panel's pixel densities, and the colour cache
	 * is set so drawGridBitmap does not repaint it at once.
	 */
	private void buildBitmap(int width, int height) {
		if (width <= 0||height <= 0)
			return;
		synchronized (bitmapBlock) {
			if (gridBitmap != null) {
				if (gridBitmap.getHeight() >= height
						&& gridBitmap.getWidth() >= width) {
					return;
				} else {
					gridBitmap.recycle();
					gridBitmap = null;
				}
			}
			if (mEcgPanel != null) {
				gridBitmap = EcgGridFactory.buildBitmap(width, height, mEcgPanel.getmHorizontalPixelNumsPerMillimetre() , mEcgPanel.getmVerticalPixelNumsPerMillimetre(), backcolor, gridLine1color, gridLine2color);
				
				cacheBackgourdColor =  backcolor;
				cacheGridColorSmall = gridLine1color;
				cacheGridColorBig = gridLine2color;
			}
		}
	}

	/**
	 * seconds is the starting position, and initData treats -1 as a request to start near the file
	 * end. The move-check callback is handed to the panel here, so setMoveCheckLevelCallback must
	 * come before this call to reach the panel. The mark navigator is sized from the mark count,
	 * record start time and sample rate.
	 */
	public void initEcgBrowser(RecordFiles record, long seconds,SentHeartRate sentHeartRate)
			throws IOException, UnknowFileException,
			UnsupportedVersionException {
		this.mCurrentTime = seconds;
		this.mRecord = record;
		mEcgPanel = new EcgRealtimeRecordPanel(this.mRecord,mCurrentTime,sentHeartRate);
		mEcgPanel.setMinitInfoStringListener(this);
		mEcgPanel.setMoveCheckLevelCallback(moveCheckLevelCallback);
		mLeadString = EcgConstant.ECG_TYPE.getEcgTypeLeadTitle(mEcgPanel.getEcgType());

		zoomtouch.setTouchEvent(zoomTouchEvent);
		float mSamp = (float) mEcgPanel.getmEcgSamplingFrequency();
		markMsg = new PreviousAndNext();
		markMsg.setMax(mEcgPanel.markSize(), mEcgPanel.getRecordStartTime(),
				mSamp);
	}

	/**
	 * Only a change of whole second makes the panel load that time and refreshes the index, ruler
	 * text and callbacks. The offset is recomputed on every call to keep the fractional part. For
	 * example, 12.5 s with a panel start of 10, 250 px/s and an 800 px view gives -(625 - 400) =
	 * -225.
	 */
	public void setOffsetSeconds(float seconds)
			throws UnknowFileException, UnsupportedVersionException {
		synchronized (moveBlock) {
			if(mCurrentTime != (int) (seconds))
			{
				mCurrentTime = (int) (seconds);
				mEcgPanel.setTime(mCurrentTime);
				
				mTimeIndex = (int) (seconds - mEcgPanel.getPanelStartTime());
				mTimeIndex = mTimeIndex < 0 ? 0 : mTimeIndex;
				mTimeIndex = mTimeIndex <= 60 ? mTimeIndex : 60;
				mRulerTimeSting = mEcgPanel.getTimeString(mTimeIndex);
				setExtDataPackage(mTimeIndex);
				mEcgPanel.getIndexHr(mTimeIndex);
			}

			mOffsetLeft = -((int) ((seconds - mEcgPanel.getPanelStartTime()) * mEcgPanel
					.getmScale().getPixelNumPerSec()) - ecgRect.width() / 2);

			mEcgPanel.getEventInScreen(mOffsetLeft, ecgRect.left, ecgRect.right,
					eventsInScreen);
			mEcgPanel.checkPreviousAndNext(mOffsetLeft, ecgRect.left,
					ecgRect.right, markMsg);
		}
	}
	

	/**
	 * Seconds at the right edge, using this class's getTimeIndex plus the panel start.
	 */
	public float getScreenRightSeconds(){
		return getTimeIndex(mOffsetLeft,ecgRect.right) + mEcgPanel.getPanelStartTime();
	}
	
	
	// 屏幕右边对应的数据值
	public float getScreenRightPoint(){
		// Pixel column at the right edge of the view, scaled by the panel's packages per pixel.
		int centerx = ecgRect.left - mOffsetLeft  + ecgRect.width();
		return mEcgPanel.getOnePixelPackageNum() * centerx;
	}
	
	public void setOffsetPackageNum(long dataNum) throws UnknowFileException , UnsupportedVersionException {
		// Converts a sample number to seconds. For example, 26250 at 250 Hz gives 105 s.
		float index = dataNum / mEcgPanel.getmEcgSamplingFrequency();
		setOffsetSeconds(index);
	}



	/** 根据offsetIndex ,初始当前值 */
	private void initData() {
		// 初始化数据
		if(initData)
		{
			return;
		}
		// Runs once. Later position changes go through setOffsetSeconds or the move handling.
		initData= true;
		
		int seconds = (int) mCurrentTime;
		// With -1, a start is derived from getmFileLen minus half the view width in seconds, minus
		// one.
		if (seconds == -1) {
			seconds = (int) (mEcgPanel.getmFileLen() - ecgRect.width() / 2 /
			mEcgPanel.getmScale().getPixelNumPerSec() - 1);
		}
		mTimeIndex = (int) (seconds - mEcgPanel.getPanelStartTime());
	
		mTimeIndex = mTimeIndex < 0 ? 0 : mTimeIndex;
		mTimeIndex = mTimeIndex <= 60 ? mTimeIndex : 60;
		// Centres the clamped mTimeIndex, not the raw seconds, so a start outside 0..60 lands on
		// the nearest edge of that range.
		mOffsetLeft = -((int) (mTimeIndex * mEcgPanel.getmScale()
				.getPixelNumPerSec()) - ecgRect.width() / 2);
		mRulerTimeSting = mEcgPanel.getTimeString(mTimeIndex);

		setExtDataPackage(mTimeIndex);
		mEcgPanel.getIndexHr(mTimeIndex);
	}

	public String getMarkTime(long pacakgeNum) {
		return mEcgPanel.getMarkTime(pacakgeNum);
	}
	
	public long getFileDataNum(){
		return mEcgPanel.getmFileLen();
	}

	/**
	 * Renders a full-size ARGB copy through drawFrame. That also applies any pending moves, as a
	 * normal frame would.
	 */
	public Bitmap getCache() {
		Bitmap cacheB = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(cacheB);
		drawFrame(c);
		return cacheB;
	}

	public void setOnTouchListener(View.OnTouchListener l) {
		super.setOnTouchListener(l);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public boolean isTouchEventOpen() {
		return openTouchEvent;
	}

	public void setTouchEventOpen() {
		openTouchEvent = true;
	}

	public void setTouchEventClosed() {
		openTouchEvent = false;
	}

	/**
	 * Checks run in this order: touches closed, panel reloading, then measurement mode, which
	 * takes the event. Otherwise the zoom handler sees the event first, and the gesture detector
	 * runs only if no zoom callback started zooming during that event.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (!openTouchEvent){
			return false;
		}
		if (mEcgPanel.flushData) {
			return false;
		}
		if (mMeasureRecord.isMeasure()) {
			mMeasureRecord.touch(event);
			return true;
		}

		zoomtouch.handleTouch(event);
		if (!zooming) {
			mGestureDetector.onTouchEvent(event);
		}

		zoomingEnd();

		return true;
	}
	/**
	 * The navigator returns -1 outside its buttons, 1 for the previous mark and 2 for the next.
	 * Each jump runs on a new thread only while msg reports the last one finished.
	 */
	public void touchPreviousAndNext(MotionEvent event){
		if (markMsg == null)
			return ;
		int msgId =  markMsg.onTouchPreviousAndNext(event);
		if (msgId == -1)
			return ;
		switch (msgId) {
		case 1: // 上一个标记
			if (!msg.isFinished())
				return ;
			msg.start("跳转到上一个标记");
			Thread t = new Thread(runnable, "read previous mark ");
			t.start();
			break;
		case 2: // 下一个标记
			if (!msg.isFinished())
				return ;
			msg.start("跳转到下一个标记");
			// Same pattern as the previous-mark runnable, using the next mark's sample count.
			Thread t2 = new Thread(new Runnable() {
				
				@Override
				public void run() {
					long index = markMsg.getNext().getEcgCount();
					
					try {
						setOffsetPackageNum(index);
					} catch (UnknowFileException e) {
						e.printStackTrace();
					} catch (UnsupportedVersionException e) {
						e.printStackTrace();
					}
					msg.finish();
					
				}
			}, "read next mark ");
			t2.start();
			break;

		default:
			break;
		}
		
		
	}



	protected void onSizeChanged(int w, int h, int oldw, int oldh) {  
        super.onSizeChanged(w, h, oldw, oldh);
    } 
	
	public void surfaceCreated() {
		
	}

	/**
	 * Lets the parent class handle the surface change first, then calls the display-data hook.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		super.surfaceChanged(holder, format, width, height);
		getDisplayData();
	}

	public void getDisplayData(){
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		getDisplayData();
		setMeasuredDimension(
				resolveAdjustedSize(this.mWidthSize, this.mMaxWidth,
						widthMeasureSpec),
				resolveAdjustedSize(this.mHeightSize, this.mMaxHeight,
						heightMeasureSpec));
	}

	/**
	 * The literals are MeasureSpec.UNSPECIFIED (0), AT_MOST and EXACTLY. For example, a desired
	 * 800 under AT_MOST 600 gives 600, while EXACTLY 1000 gives 1000 and ignores maxSize.
	 */
	protected int resolveAdjustedSize(int desiredSize, int maxSize,
			int measureSpec) {
		int result = desiredSize;
		int specMode = View.MeasureSpec.getMode(measureSpec);
		int specSize = View.MeasureSpec.getSize(measureSpec);
		switch (specMode) {
		case 0:
			result = Math.min(desiredSize, maxSize);
			break;
		case -2147483648:
			result = Math.min(Math.min(desiredSize, specSize), maxSize);
			break;
		case 1073741824:
			result = specSize;
		}

		return result;
	}

	/**
	 * The bounds are always reset to the full view. initInsideLayoutRect then reads the panel, so
	 * a layout pass before initEcgBrowser would fail.
	 */
	protected void onLayout(boolean arg0, int arg1, int arg2, int arg3, int arg4) {
		if(arg0)
		{
			mLeft = 0;
			mRight = getWidth();
			mTop = 0;
			mBottom = getHeight();
		}
		mLeft = 0;
		mRight = getWidth();
		mTop = 0;
		mBottom = getHeight();

		getDisplayData();
		initInsideLayoutRect();
		mPanelRect.set(mLeft, mTop, mRight, mBottom);
	}

	/**
	 * Only queues the move; drawFrame applies it and checks the limits.
	 */
	public void scrollY(float move) {
		synchronized (moveBlock) {
			moveY += move;
		}
	}

	/**
	 * Feeds the distance to the speed tracker and queues it as a pending horizontal move.
	 */
	public void scrollEvent(int distanceX) {
		synchronized (moveBlock) {
			mScrollSpeedX.checkScrollXspeed(distanceX);
			moveX += distanceX;
		}
	}

	/**
	 * Paints with the current offsets first, then applies the pending moves, so they show on the
	 * next frame. A horizontal move inside the loaded data only shifts the offset; otherwise the
	 * panel is asked to reload, and a refused reload stops auto-scroll. The mark navigation and
	 * on-screen events are refreshed after any horizontal move.
	 */
	public void drawFrame(Canvas canvas) {

		synchronized (moveBlock) {
			if (moveData)
				return;
		}

		drawECG(canvas);

		float titleSize = mEcgPanel.getmScale()
				.getmScreen().getYDPMM();
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(Color.BLACK);
		mEcgPanel.drawTimeString(canvas, ecgRect, mOffsetLeft,titleSize,mFontSizeMm);

		drawMarkEventPosition(canvas);
		
		
		
		drawRwaveType(canvas);
		mMeasureRecord.draw(canvas);

		synchronized (moveBlock) {
			mScrollSpeedX.updateScrollXspeed();
			
			if (moveX != 0) {
				if (checkMoveXFrushOffsetX(moveX)) {
					// A positive move, such as dragging the finger left, lowers the offset and
					// brings later data into view.
					mOffsetLeft -= moveX;
					initCurrentWindowValues();

				} else {
					try {
						if (checkMoveXFrushData(moveX)) {
							initCurrentWindowValues();
						}else{
							mScrollSpeedX.stopScroll();
						}
					} catch (UnknowFileException e) {
						e.printStackTrace();
						Toast.makeText(mContext, "未知文件格式！", Toast.LENGTH_LONG).show();
					} catch (UnsupportedVersionException e) {
						e.printStackTrace();
						Toast.makeText(mContext, "不支持的文件版本！", Toast.LENGTH_LONG).show();
					}
				}
				mEcgPanel.checkPreviousAndNext(mOffsetLeft, ecgRect.left, ecgRect.right, markMsg);
				mEcgPanel.getEventInScreen(mOffsetLeft, ecgRect.left, ecgRect.right, eventsInScreen);
				moveX = 0;
			}
			if (moveY != 0) {

				// The vertical move is dropped when it would push every channel off screen.
				if (!checkMoveY(moveY)) {
					mOffsetY -= moveY;
					initCurrentWindowValues();
				}
				moveY = 0;
			}
		}

		try {
			zoomXCheckData();
		} catch (UnknowFileException e) {
			e.printStackTrace();
			Toast.makeText(mContext, "未知文件格式！", Toast.LENGTH_LONG).show();
		} catch (UnsupportedVersionException e) {
			e.printStackTrace();
			Toast.makeText(mContext, "不支持的文件版本！", Toast.LENGTH_LONG)
					.show();
		}
		
	}

	/**
	 * Reads the field this.moveX, which holds the same value as the parameter when called from
	 * drawFrame. After a reload, the offset is reset into the new data: -(channelWidth / 2) when
	 * moving left and -(channelWidth / 2 - width) when moving right. For example, a 4000 px
	 * channel and an 800 px view give -2000 and -1200.
	 */
	private boolean checkMoveXFrushData(int moveX)
			throws UnknowFileException, UnsupportedVersionException {
		boolean result = false;
		if (moveX < 0) {
			result = mEcgPanel.checkMoveLeftFrushData(mOffsetLeft
					- this.moveX);
			if(result){
				mOffsetLeft = -(mEcgPanel.getChannelWidth() / 2);
			}
		} else if (moveX > 0) {
			result = mEcgPanel.checkMoveRightFrushData(mOffsetLeft
					- this.moveX, ecgRect.width());
			if(result){
				mOffsetLeft = -(mEcgPanel.getChannelWidth() / 2
						- ecgRect.width());
			}
		}
		return result;
	}

	private boolean checkMoveXFrushOffsetX(int moveX) {
		return mEcgPanel.checkMoveX(mOffsetLeft, moveX, ecgRect.width());
	}

	/**
	 * mindiff is the first baseline after the move and maxdiff the last. For example, spacing 80,
	 * offset 0 and moveY -500 give mindiff 580, which is refused if ecgRect.bottom is 480. Returns
	 * true to refuse the move.
	 */
	private boolean checkMoveY(int moveY) {
		int ecgNum = mEcgPanel.getEcgNum();
		int instanceH = (int) (mEcgPanel.getPixelNumPerMV() * channelSpaceMv);

		int mindiff = mOffsetY - moveY + instanceH;
		int maxdiff = ecgNum * instanceH + mOffsetY - moveY;
		if (moveY < 0) {
			if (mindiff > ecgRect.bottom) {
				return true;
			}
		} else if (moveY > 0) {
			if (maxdiff < ecgRect.top) {
				return true;
			}
		}

		return false;
	}

	/**
	 * The absolute time uses the mTimeIndex field, while temperature and motion state use the
	 * argument. Every caller in this class passes mTimeIndex.
	 */
	public void setExtDataPackage(int seconds) {
		
		int time = (int) (mEcgPanel.getPanelStartTime() + mTimeIndex);
		short value = mEcgPanel.getIndexTemp(seconds);
		boolean acc_state = mEcgPanel.getIndexAccState(seconds);
		if (msgCallback != null)
			msgCallback.onChangeDataIndex(value,acc_state, time, mRulerTimeSting);
	}

	/**
	 * Copies the list under its lock, then maps each mark to x = (count - rate * panelStart) /
	 * packagesPerPixel + offset. For example, (26500 - 25000) / 1 - 1100 gives 400. Each arrow is
	 * 10 px wide and 10 px tall at the bottom edge.
	 */
	private void drawMarkEventPosition(Canvas canvas) {
		LinkedList<MarkEvent> events;
		synchronized (eventsInScreen) {
			events = (LinkedList<MarkEvent>) eventsInScreen.clone();
		}

		if (events == null)
			return;
		if (events.isEmpty())
			return;
		Scale mScale = mEcgPanel.getmScale();

		float samp = (float) mEcgPanel.getmEcgSamplingFrequency();

		mPaint.reset();

		for (MarkEvent e : events) {
			long time = e.getEcgCount();
			float value = samp * mEcgPanel.getPanelStartTime();
			int pxindex = (int) ((time - value) / mScale.getOnePixelPackageNum());
			pxindex = pxindex + mOffsetLeft;
			int paoint_w = 5;
			float point_top = ecgRect.bottom - paoint_w * 2;
			float point_bottom = ecgRect.bottom;

			Arrow.drawUpArrow(canvas, ecgRect.left + pxindex - paoint_w, point_top, ecgRect.left + pxindex + paoint_w, point_bottom, Color.RED, mPaint);
		}
	}

	
	public boolean isEcgAnalysis() {
		return ecgAnalysis;
	}

	public void setEcgAnalysis(boolean ecgAnalysis) {
		this.ecgAnalysis = ecgAnalysis;
	}


	/**
	 * The panel fills the list even when analysis is off, since the flag is passed along. Each
	 * label is drawn four times in white, shifted 1 px each way, then once in black at the centre,
	 * giving an outlined 2 mm label 5 mm below the top.
	 */
	private void drawRwaveType(Canvas canvas){
		// 绘制当前界面的R 波分析结果
		mEcgPanel.getRtypeInScreen(mOffsetLeft, ecgRect.left, ecgRect.right, rTypeInScreen,ecgAnalysis);
		if(!ecgAnalysis)
		{
			return;
		}
		if (rTypeInScreen.isEmpty())
			return;
		Scale mScale = mEcgPanel.getmScale();

		float samp = (float) mEcgPanel.getmEcgSamplingFrequency();

		mPaint.reset();
		mPaint.setTextSize(mScale.getmScreen().mm2XPixelNums(2f));
		int stepY = (int)mScale.getmScreen().mm2XPixelNums(5);
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (EcgAnalysisSimpleResult e : rTypeInScreen) {
			long time = e.packageIndex;
			float value = samp * mEcgPanel.getPanelStartTime();
			int pxindex = (int) ((time - value) / mScale.getOnePixelPackageNum());
			pxindex = pxindex + mOffsetLeft;
			float _x = ecgRect.left + pxindex ;
			int _y = ecgRect.top + stepY;
			mPaint.setColor(Color.WHITE);
			String rType = e.rTypeStr;
			canvas.drawText(rType, _x+1, _y, mPaint);
			canvas.drawText(rType, _x-1, _y, mPaint);
			canvas.drawText(rType, _x, _y+1, mPaint);
			canvas.drawText(rType, _x, _y-1, mPaint);
			mPaint.setColor(Color.BLACK);
			canvas.drawText(rType, _x, _y, mPaint);
		}
		
	}
	
	
	
	/**
	 * Seconds from the panel start at view column x. For example, an offset of -2100 and x = 400
	 * give 2500 px, which is 10 s at 250 px/s.
	 */
	public float getTimeIndex(int mOffsetLeft, int x) {
		int tmpx = -mOffsetLeft + x;
		return tmpx / mEcgPanel.getmScale().getPixelNumPerSec();
	}

	public Rect getRect() {
		return new Rect(0, 0, getWidth(), getHeight());
	}

	/**
	 * The order matters: the rects come first, then the grid bitmap for their size, the one-time
	 * start position, and finally the centre-time values that depend on the offset.
	 */
	private void initInsideLayoutRect() {
		Screen.getShareScreen().getmScreenWidth();
		int msgheight = 0;
		if (existMarkEvents()){
			msgheight = (int) (Screen.getShareScreen().getYDPMM() * 10);
		}
		
		ecgRect.set(0, 0, getWidth(), getHeight());
		msgRect.set(mLeft, mBottom - msgheight, mRight, mBottom);

		if (markMsg != null)
			markMsg.setRect(msgRect);

		buildBitmap(ecgRect.width(), ecgRect.height());
		initData();
		initCurrentWindowValues();
	}

	/**
	 * Applies any offset fix left by an X zoom before reading the centre time. It returns early
	 * while the whole second is unchanged, so the callbacks and event refresh happen once per new
	 * second.
	 */
	private void initCurrentWindowValues() {

		readjustedOffsetLeft();
		int time = (int) mEcgPanel.getTimeIndex(mOffsetLeft, ecgRect.centerX());
		if (time == mTimeIndex)
			return;
		mTimeIndex = time;
		mRulerTimeSting = mEcgPanel.getTimeString(mTimeIndex);

		setExtDataPackage(mTimeIndex);

		mEcgPanel.getIndexHr(mTimeIndex);
		mEcgPanel.getEventInScreen(mOffsetLeft, ecgRect.left, ecgRect.right,
				eventsInScreen);
	}

	/**
	 * Runs once after each X zoom, letting the panel check the right side against the new scale
	 * before the flag is cleared.
	 */
	private void zoomXCheckData() throws UnknowFileException,
			UnsupportedVersionException {

		if (!checkZoomX)
			return;
		mEcgPanel.checkMoveRightFrushData(mOffsetLeft, ecgRect.width());
		initCurrentWindowValues();
		checkZoomX = false;
	}

	/**
	 * Set by the zoom callbacks during zoomtouch.handleTouch and cleared at the end of every
	 * onTouchEvent. It only keeps the gesture detector away from the event that zoomed.
	 */
	private boolean zooming = false;

	private void zoomingStart() {
		zooming = true;
	}

	private void zoomingEnd() {
		zooming = false;
	}

	/**
	 * Keeps mTimeIndex at the centre under the new X scale. For example, 10 s at 500 px/s in an
	 * 800 px view gives -(5000 - 400) = -4600.
	 */
	private void readjustedOffsetLeft() {
		if (!needReadjustedOffsetLeft)
			return;
		mOffsetLeft = -((int) (mTimeIndex * mEcgPanel.getmScale()
				.getPixelNumPerSec()) - ecgRect.width() / 2);
		needReadjustedOffsetLeft = false;
	}

	/**
	 * Places the channel block from ecgNum, the spacing and the view centre. For example, 3
	 * channels, spacing 80 and centerY 240 give mOffsetY = -(120 - 240 + 80) = 40, so baselines
	 * sit at 120, 200 and 280. The change is reported as chardiff.
	 */
	private void readjustedOffsetY() {

		// 偏移量随着放大，缩小中点位置进行中心缩放
		int ecgNum = mEcgPanel.getEcgNum();
		// 两通道绘制间的间距（单位mv）
		int instanceNum = (int) (mEcgPanel.getPixelNumPerMV() * channelSpaceMv);

		int centerY = ecgRect.centerY();

		int oldY = mOffsetY;
		mOffsetY = -(((ecgNum * instanceNum) / 2) - centerY + instanceNum);
		int chardiff = mOffsetY - oldY;
		if (msgCallback != null) {
			msgCallback.onChangeBaseLineY(chardiff);
		}
	}

	/*
	 * 宽度是否需要重新校准当前偏移量
	 */
	private boolean needReadjustedOffsetLeft = false;
	private boolean checkZoomX = false;
	/**
	 * X zooms defer the offset fix to the next initCurrentWindowValues through flags, while Y
	 * zooms adjust the vertical offset immediately. zoomOutXY starts zooming through the calls it
	 * makes.
	 */
	private TouchZoomEvent zoomTouchEvent = new TouchZoomEvent() {

		@Override
		public void zoomOutXY() {
			zoomOutX();
			zoomOutY();
		}

		@Override
		public void zoomInXY() {
			zoomingStart();
			zoomInX();
			zoomInY();
		}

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
	};

	/**
	 * Frees the grid bitmap; buildBitmap creates a new one on the next layout.
	 */
	public void surfaceDestroyed() {
		if (gridBitmap != null) {
			gridBitmap.recycle();
			gridBitmap = null;
		}
	}

	public void infoChanged(int gain, int speed) {
		if (msgCallback != null)
			msgCallback.onChangeGainAndSpeed(gain, speed);
	}

	/**
	 * <li>说明：获取记录的开始时间。
	 * @return
	 */
	public long getFileStartTimeInMillis(){
		long startMillisecond = mEcgPanel.getRecordStartTime();
		return startMillisecond;
	}
	
	
	//---------------------------------------测量功能begin
	
	/**  获取通道value值 */
	@Override
	public short getMeasureValue(int port, int index) {
		PixelQueue[] mChannels = mEcgPanel.getChannels();
		if(mChannels == null){
			return 5000;
		}
		if(mChannels[port] != null){
			int length = mChannels[port].getLength();
			int startIndex = ecgRect.left - mOffsetLeft;
			int endIndex = ecgRect.right - mOffsetLeft;
			if(startIndex < 0){
				startIndex = 0;
			}
			index += startIndex;
			if(index < startIndex || index > Math.min(endIndex, length - 1)){
					return 5000;
			}
			return mChannels[port].getValue(index);
		}
		return 5000;
	}
	/** 返回通道数量（通常就是当前选区导联的通道数量） */
	@Override
	public int getMeasureChannelsNum() {
		return mEcgPanel.getEcgNum();
	}
	/** 返回当前位置，在录像中的偏移量（像素） */
	@Override
	public int getmOffsetLeft() {
		return this.mOffsetLeft;
	}
	/** 返回View单通道宽度。 */
	@Override
	public int getMeasureSingleChannelWidth() {
		return ecgRect.width();
	}

	/** 返回当前位置，在录像中的偏移量（像素） */
	@Override
	public int getmOffsetY() {
		return mOffsetY;
	}


	
	/**
	 * Handles both rhythm and precision measurement. While it reports measuring, touches go to it
	 * instead of scrolling.
	 */
	private MeasureRecord mMeasureRecord = new MeasureRecord();
	/** 是否精密测量 */
	public void initMeasure(boolean isPrecision) {

		// Resets the scroll-speed state before measurement starts. Precision mode also passes this
		// view so value reads go through getMeasureValue.
		this.mScrollSpeedX.initScrolXspeed();
		if(!isPrecision)
			mMeasureRecord.initMeasureRhythm(mEcgPanel.getmScale(), ecgRect);
		else
			mMeasureRecord.initMeasureMeticulous(mEcgPanel.getmScale(),ecgRect, this);
	}

	public void closeMeasure() {
		mMeasureRecord.closeMeasure();
	}
	
	public Rect getBound() {
		return new Rect(getLeft(), getTop(), getRight(), getBottom());
	}
	
	
	public void clear()throws IOException{
		if(mEcgPanel != null)
			mEcgPanel.close();
	}
	
	
	//--------------------------------------------   滚动速度操作
	public void startScrollLeft(){
		// Direction codes passed to the speed helper: 1 scrolls left and 2 scrolls right.
		mScrollSpeedX.startScroll(1);
	}
	public void stopScroll(){
		mScrollSpeedX.stopScroll();
	}
	public void startScrollRight(){
		mScrollSpeedX.startScroll(2);
	}

	
	//------------------------------------------------style
	/**
	 *            style define
	 */
	private int ecgColor = Color.BLACK;
	private int tagColor = Color.GRAY;

	
	/**
	 * Style changes here show on the next draw, because drawGridBitmap compares them with the
	 * cached colours and repaints the bitmap.
	 */
	private int gridLine1color = 0xfff9d3ca;   //小格子
	private int gridLine2color = 0xfff7a8ab;	//大格子
	private boolean  mStandRectVisable = true;
	private int colorStandLine = Color.RED;
	private boolean mGridVisable = true;
	private boolean AntiAlias = false;
	private int backcolor = Color.WHITE;
	
	/** 两通道绘制间的标准间距为2mv */
	private float channelSpaceMv = 2f;
	

	public void setEcgColor(int mEcgColor) {
		this.ecgColor = mEcgColor;
	}

	public void setTagColor(int mTagColor) {
		this.tagColor = mTagColor;
	}

	public void setGridColor(int gridLine1color,int gridLine2color) {
		this.gridLine1color = gridLine1color;
		this.gridLine2color = gridLine2color;
	}

	public void setStandRectVisible(boolean standRectVisable) {
		this.mStandRectVisable = standRectVisable;
	}

	public void setStandLineColor(int standLineColor) {
		this.colorStandLine = standLineColor;
	}

	public void setGridVisible(boolean visable) {
		this.mGridVisable = visable;
	}

	public void setAntiAlias(boolean antiAlias) {
		this.AntiAlias = antiAlias;
	}

	/**
	 * Only stores the colour. drawECG and the grid cache read it on the next frame.
	 */
	public void setBackgroundColor(int backcolor) {
		this.backcolor = backcolor;
	}
	public void setChannalSpaceHeigth(float mSpaceMV) {
		this.channelSpaceMv = mSpaceMV;
	}
	@Override
	public void changeLayout() {
		
	}
	@Override
	public void changeSize() {
		
	}
	
}
