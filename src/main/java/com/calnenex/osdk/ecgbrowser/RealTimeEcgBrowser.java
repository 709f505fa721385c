package com.calnenex.osdk.ecgbrowser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.calnenex.osdk.ecgbrowser.data.GridCanvasBuffer;

/**
 * Live multi-channel ECG view. Each ecgPackage frame (one value per channel, in µV) enters a
 * queue per channel that holds as many frames as the width shows; the wave scrolls in from the
 * right over ECG paper. Pinching zooms speed and gain; a horizontal drag reaches onMoveX.
 */
public class RealTimeEcgBrowser extends MySurfaceView {
    /** Frames per second that the view assumes until setSample, the SDK's default rate. */
    static final int DEFAULT_SAMPLE = 500;

    protected DisplayRuler mDisplayRuler = new DisplayRuler();
    /** Vertical offset of all channels in pixels. */
    protected int mOffsetY = 0;

    private Scale mScale;
    private final EcgRender mEcgRender = new EcgRender();
    private final GridCanvasBuffer mGrid = new GridCanvasBuffer();
    private final ZoomTouch mZoomTouch = new ZoomTouch();
    private GestureDetector mGestureDetector;
    private final Rect mRect = new Rect();
    private final Object mCacheLock = new Object();
    private EcgPixelCache mCache;
    private int mChannelsNum = 1;
    private final Paint mEcgPaint = new Paint();

    private int mBackgroundColor = Color.WHITE;
    private int mEcgColor = Color.BLACK;
    private int mGridColorSmall = 0xfff9d3ca;
    private int mGridColorBig = 0xfff7a8ab;
    private int mStandLineColor = Color.RED;
    private int mLeadTagColor = Color.GRAY;
    /** Height given to each channel, in mV. */
    private float mChannelSpaceMv = 2f;

    public RealTimeEcgBrowser(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDisplayRuler.setmDPI(context.getResources().getDisplayMetrics().xdpi);
        mScale = new Scale(DEFAULT_SAMPLE, mDisplayRuler.getXDPMM());
        mZoomTouch.setTouchEvent(mZoomEvent);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                onMoveX(distanceX);
                return true;
            }
        });
    }

    public RealTimeEcgBrowser(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RealTimeEcgBrowser(Context context) {
        this(context, null, 0);
    }

    /**
     * Adds one frame. A frame with more values than there are channels starts the queues again
     * with that many channels; channels missing from a frame get 0.
     */
    public void ecgPackage(int[] uV) {
        synchronized (mCacheLock) {
            if (uV.length > mChannelsNum) {
                mChannelsNum = uV.length;
                mCache = null;
            }
            if (mCache == null) {
                buildCache();
                if (mCache == null) return;
            }
            int[] frame = uV;
            if (uV.length < mChannelsNum) {
                frame = new int[mChannelsNum];
                System.arraycopy(uV, 0, frame, 0, uV.length);
            }
            mCache.add(frame);
        }
    }

    /** Frames per second of the source: the queues are built again at that rate. */
    public void setSample(int sample) {
        synchronized (mCacheLock) {
            mScale.setSample(sample);
            mCache = null;
        }
    }

    /** Queues as long as the width shows frames; none before the view has a width. */
    private void buildCache() {
        int width = (int) getNewChannelWidth();
        if (width <= 0) {
            mCache = null;
            return;
        }
        mCache = new EcgPixelCache(mChannelsNum, width);
        // oldest frame at the left, newest at the right
        mCache.changeMode(false);
    }

    /** Frames across the drawing rect at the current speed. */
    public float getNewChannelWidth() {
        return mRect.width() * mScale.getOnePixelPackageNum();
    }

    public Scale getScale() {
        return mScale;
    }

    public Rect getRect() {
        return mRect;
    }

    /** Size of the texts, in mm. */
    public float getSpeedGainFontSize() {
        return 2.5f;
    }

    public int getStandLineColor() {
        return mStandLineColor;
    }

    public int getLeadTagColor() {
        return mLeadTagColor;
    }

    /**
     * Whether the channels may move up by dy pixels: the first baseline stays above the bottom and
     * the last below the top.
     */
    public boolean checkMoveY(float dy) {
        float space = getChannelSpace();
        float offset = mOffsetY - dy;
        return mRect.top + space + offset <= mRect.bottom
                && mRect.top + space * mChannelsNum + offset >= mRect.top;
    }

    private float getChannelSpace() {
        return (float) (mScale.getPixelNumPerMV() * mChannelSpaceMv);
    }

    /**
     * Before each frame: takes the view's size, and when the frames across it changed (size or
     * speed), starts the queues again and calls refreshBuffer.
     */
    void checkOnDrawing() {
        mRect.set(0, 0, getWidth(), getHeight());
        mGrid.setDpmm(mDisplayRuler.getXDPMM(), mDisplayRuler.getYDPMM());
        mGrid.setRect(mRect.width(), mRect.height(), mRect.top, mRect.bottom);
        mGrid.setColors(mGridColorSmall, mGridColorBig);
        boolean rebuilt = false;
        synchronized (mCacheLock) {
            int width = (int) getNewChannelWidth();
            if (width > 0 && (mCache == null || mCache.getSingleChannelWidth() != width)) {
                buildCache();
                rebuilt = true;
            }
        }
        if (rebuilt) {
            refreshBuffer();
        }
    }

    /** The queues were started again; a subclass that reads its data refills them here. */
    protected void refreshBuffer() {
    }

    /** The speed changed. */
    protected void onChangX() {
    }

    /** A horizontal drag of dx pixels; live data does not move. */
    protected void onMoveX(float dx) {
    }

    @Override
    public void drawFrame(Canvas canvas) {
        canvas.drawColor(mBackgroundColor);
        mGrid.draw(canvas);
        float space = getChannelSpace();
        mEcgRender.setM((float) mScale.getmRatio());
        mEcgRender.setXspace(mScale.getOnePackageNumPixel());
        mEcgPaint.setColor(mEcgColor);
        mEcgPaint.setStyle(Paint.Style.STROKE);
        synchronized (mCacheLock) {
            if (mCache != null) {
                PixelQueue[] channels = mCache.getChannels();
                for (int i = 0; i < channels.length; i++) {
                    int baseline = (int) (mRect.top + space * (i + 1) + mOffsetY);
                    mEcgRender.drawECGPixelQueue(canvas, channels[i], mRect.left, baseline, mEcgPaint);
                }
            }
        }
        Paint paint = new Paint();
        paint.setColor(mStandLineColor);
        int standX = (int) (mRect.left + mDisplayRuler.mm2XPixelNums(2));
        for (int i = 0; i < mChannelsNum; i++) {
            mEcgRender.drawStand(canvas, paint, standX, (int) (mRect.top + space * (i + 1) + mOffsetY),
                    mScale.getPixelNumPerMV());
        }
        String info = mScale.getmSpeed() + Scale.MM_PER_SEC + "  " + mScale.getmGain() + Scale.MM_PER_MV;
        mEcgRender.drawChannelTitle(canvas, paint, standX + 10, mRect.top, info, 0, mLeadTagColor,
                mDisplayRuler.mm2YPixelNums(getSpeedGainFontSize()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mZoomTouch.handleTouch(event)) {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    private final TouchZoomEvent mZoomEvent = new TouchZoomEvent() {
        @Override
        public void zoomInXY() {
            zoomInX();
            zoomInY();
        }

        @Override
        public void zoomOutXY() {
            zoomOutX();
            zoomOutY();
        }

        @Override
        public void zoomInX() {
            mScale.changeSpeedDown();
            onChangX();
        }

        @Override
        public void zoomOutX() {
            mScale.changeSpeedUp();
            onChangX();
        }

        @Override
        public void zoomInY() {
            mScale.changeGainDown();
        }

        @Override
        public void zoomOutY() {
            mScale.changeGainUp();
        }
    };

    @Override
    public void surfaceCreated() {
    }

    @Override
    public void surfaceDestroyed() {
    }

    /** The size is read before each frame, in checkOnDrawing. */
    @Override
    public void changeLayout() {
    }

    @Override
    public void changeSize() {
    }
}
