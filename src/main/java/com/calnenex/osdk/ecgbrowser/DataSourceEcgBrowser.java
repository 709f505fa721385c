/*
 * Shows a movable window over a recorded multi-channel ECG source that is read on demand through a
 * DataSourceReader. Positioning calls only check a point index and store it in wantIndex. On each
 * draw check, when wantIndex differs from drawIndex, realOffset reads the window around that point
 * and feeds it to the base class through ecgPackage. It also updates the scroll bar, the reader
 * and the optional DataSourceIndex listener. drawFrame then adds the scroll bar and a time line
 * shifted by offsetx.
 */
package com.calnenex.osdk.ecgbrowser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 功能：数据源心电浏览器,包括自定义滚动条
 */
public class DataSourceEcgBrowser extends RealTimeEcgBrowser {

    /**
     * Supplies the point count, sample rate and data windows; while it is null every positioning
     * call returns false and nothing is loaded.
     */
    private DataSourceReader mDataSourceReader;
    private DataSourceIndex mDataSourceIndex;

    private ScrollBar mScrollBar = new ScrollBar();
    private TimeLine mTimeLine = new TimeLine();

    private boolean showTimeString = true;

    public boolean isShowTimeString() {
        return showTimeString;
    }

    public void setShowTimeString(boolean showTimeString) {
        this.showTimeString = showTimeString;
    }

    /**
     * Point index asked for by the positioning calls; -1 until a valid request is stored.
     */
    AtomicLong wantIndex = new AtomicLong(-1);
    /**
     * Point index last loaded by realOffset; setting it to -1 forces the next draw check to
     * reload.
     */
    AtomicLong drawIndex = new AtomicLong(-1);

    public DataSourceEcgBrowser(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMyScrollbarColor(-1, 1157562368);
    }

    public DataSourceEcgBrowser(Context context) {
        this(context, null, 0);
    }

    public DataSourceEcgBrowser(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Read access to a recording; each int[] returned by read is passed on by itself to
     * ecgPackage.
     */
    public interface DataSourceReader {
        void updateIndex(int indexT);

        /**
         * @param indexPackagek 点模式
         */
        ArrayList<int[]> read(long indexPackagek, int needPackagenk);

        /**
         * @return 返回总点数
         */
        long getPackageNum();

        long getDataStartTime();

        int getSample();

    }

    public interface DataSourceIndex {
        /**
         * @param newIndex    记录当前点 秒
         * @param beginTime   记录起始 秒
         * @param length      记录结束 秒
         */
        void updateIndex(int newIndex, int beginTime, int length);
    }

    /**
     * 设置数据索引器
     */
    public void setDataSourceIndex(DataSourceIndex onDataSourceIndex) {
        this.mDataSourceIndex = onDataSourceIndex;
    }

    /**
     * 设置数据读取器
     */
    public void setDataSourceReader(DataSourceReader onDataReader) {
        this.mDataSourceReader = onDataReader;
        // The sample rate turns seconds into points in setOffsetTimeTo and points into seconds in
        // realOffset.
        if (onDataReader != null) setSample(onDataReader.getSample());
        // Asks for the first point; the request is refused when the reader is null or has no
        // points.
        setOffsetPackageTo(0);
    }

    /**
     * 定位到某一个时间点 秒
     */
    public boolean setOffsetTimeTo(int timeto) {
        if (mDataSourceReader == null) return false;
        if (timeto == -1) return setOffsetPackageTo(-1);
        // Seconds become a point index, e.g. 3 s at 250 points per second gives point 750; -1
        // passes through to mean the last point.
        return setOffsetPackageTo(timeto * mDataSourceReader.getSample());
    }

    /**
     * 定位到某一个点号，-1 表示最后一个点
     */
    public boolean setOffsetPackageTo(long offsetTo) {
        if (mDataSourceReader == null) return false;
        long length = mDataSourceReader.getPackageNum();
        // Accepts only -1 to length-1; a refused request leaves wantIndex unchanged.
        if (offsetTo < -1 || offsetTo >= length) return false;
        if (offsetTo == -1) {
            offsetTo = length - 1;
        }
        // Only records the target; flashData loads it on the next draw check.
        wantIndex.set(offsetTo);
        return true;
    }

    /**
     * Horizontal pixel shift given to the time line so its labels follow the window start.
     */
    private float offsetx = 0;

    private void realOffset(long offsetTo) {
        if (mDataSourceReader == null) return;
        long length = mDataSourceReader.getPackageNum();
        if (offsetTo < 0 || offsetTo > length - 1) return;
        float channelWidth = getNewChannelWidth();
        // Centres the window on offsetTo, kept from running past the end of the data. E.g. length
        // 10000 and width 1000: offsetTo 200 gives min(9500, 200) - 500 = -300, clamped to 0
        // below; offsetTo 9900 gives 9500 - 500 = 9000, with end 10000.
        long off = (long) (Math.min((long) (length - channelWidth / 2), offsetTo) - channelWidth / 2);
        if (off < 0) off = 0;
        long middle = (long) (off + channelWidth / 2);
        long end = Math.min((long) (off + channelWidth), length);
        // Middle, start and end are turned into whole seconds, e.g. off 0 and end 1000 at 250
        // points per second give 2 s, 0 s and 4 s.
        int indexT = (int) (middle / mDataSourceReader.getSample());
        int beginTime = (int) (off / mDataSourceReader.getSample());
        int length2 = (int) (end / mDataSourceReader.getSample());
        mDataSourceReader.updateIndex(indexT);
        mScrollBar.setValue((int) off, (int) end);
        updateIndex(indexT, beginTime, length2);
        // Reads end - off points starting at off and appends each one to the channels.
        ArrayList<int[]> datas = mDataSourceReader.read(off, (int) (end - off));
        for (int[] data : datas) {
            ecgPackage(data);
        }
        // When the source is shorter than the channel width, zero points pad the rest of the width
        // and the time line is not shifted.
        if ((int) (channelWidth - length) > 0) {
            int[] dataOne = {0};
            for (int i = 0; i < (int) (channelWidth - length); i++) {
                ecgPackage(dataOne);
            }
            offsetx = 0;
        } else {
            // Otherwise the time line moves left by the window start in pixels.
            offsetx = -off * getScale().getOnePackageNumPixel();
        }

    }

    /**
     * Passes the window position in seconds to the listener, if one is set.
     */
    private void updateIndex(int indexT, int beginTime, int length) {
        if (mDataSourceIndex != null) {
            mDataSourceIndex.updateIndex(indexT, beginTime, length);
        }
    }

    @Override
    public void checkOnDrawing() {
        super.checkOnDrawing();
        // Once the base class has done its check, a pending request is loaded, then the scroll bar
        // and time line sizes are worked out again from the current ruler and scale.
        flashData();
        initScrollBar();
        initTimeLine();
    }

    private void initTimeLine() {
        float fontSize = mDisplayRuler.mm2XPixelNums(getSpeedGainFontSize());
        mTimeLine.setFontSize(fontSize);//定义时间轴的字号
        mTimeLine.setLineColor(getStandLineColor());//定义时间轴上下线的颜色，与标定颜色一致
        mTimeLine.setStringColor(getLeadTagColor());//定义时间轴文字的颜色，与通道标定颜色一致
        // Pixels per second from the current scale set the spacing of the one-second ticks.
        float secondWidth = getScale().getPixelNumPerSec();
        mTimeLine.setSecondWidth(secondWidth);//依据倍率算出 秒像素数
        float lineHigh = mDisplayRuler.mm2XPixelNums(0.15f);
        mTimeLine.setLineHigh(lineHigh);//上下线的高度
        float lineBottom = mDisplayRuler.mm2XPixelNums(2.5f);//定义时间轴离最底部的位置 像素
        mTimeLine.setLineBottom(lineBottom);//定义时间轴离最底部的位置 像素
        float shortLineHigh = mDisplayRuler.mm2XPixelNums(0.5f);//定义时间轴一秒短刻度的高度
        mTimeLine.setShortLineHigh(shortLineHigh);

    }

    private void initScrollBar() {
        float scoll_h = mDisplayRuler.mm2XPixelNums(0.15f);//滚动条粗细
        float scoll_s = mDisplayRuler.mm2XPixelNums(0.5f);//滚动条高度
        // Without a reader the scroll bar keeps its previous geometry.
        if (mDataSourceReader == null) return;
        long length = mDataSourceReader.getPackageNum();
        Rect rect = getRect();
        int left = rect.left;
        int top = rect.top;
        int right = rect.right;
        int min = (int) (rect.top + scoll_s);
        // The bar spans the top of the drawing rect, 0.5 mm tall and 0.15 mm thick, with the total
        // point count as its range; realOffset then marks the visible range.
        mScrollBar.set(new Rect(left, top, right, min), (int) length, (int) scoll_h);
    }

    public void setMyScrollbarColor(int value, int bk) {
        mScrollBar.setColor(value, bk);
    }


    private void flashData() {
        // Skipped while the channel has no width; wantIndex stays set, so the load happens on a
        // later draw check.
        if (getNewChannelWidth() <= 0) {
            return;
        }
        long want;
        want = wantIndex.get();
        // Reloads only when the request changed, so repeated draws reuse the loaded window.
        if (want != drawIndex.get()) {
            drawIndex.set(want);
            realOffset(want);
        }

    }

    @Override
    protected void refreshBuffer() {
        // Reads the target before clearing drawIndex, then asks for it again so flashData reloads
        // the same place; a target never set (-1) becomes the last point.
        final long pid = wantIndex.get();
        drawIndex.set(-1);
        setOffsetPackageTo(pid);
    }

    @Override
    protected void onChangX() {
        super.onChangX();
        // A horizontal change in the base class makes the loaded window stale, so it is rebuilt at
        // the same position.
        refreshBuffer();
    }

    @Override
    protected void onMoveX(float dy) {
        super.onMoveX(dy);
        moveX(dy);
    }

    /**
     * 平移
     */
    public boolean moveX(float dy) {
        // Turns the pixel drag into points with the current scale, e.g. 20 px at 5 points per
        // pixel moves by 100 points.
        long want = (long) (wantIndex.get() + dy * getScale().getOnePixelPackageNum());
        // -1 would mean the last point to setOffsetPackageTo, so it is taken as point 0; any lower
        // result is refused.
        if (want == -1) want = 0;
        return setOffsetPackageTo(want);
    }

    public boolean moveY(float dy) {
        if (checkMoveY(dy)) {
            // Applied only when checkMoveY allows the move; the offset moves against dy.
            mOffsetY = (int) (mOffsetY - dy);
            return true;
        }
        return false;
    }

    @Override
    public void drawFrame(Canvas canvas) {
        super.drawFrame(canvas);
        mScrollBar.drawScrollBar(canvas);
        // The scroll bar is always drawn, while the time labels can be switched off.
        if (showTimeString)
        mTimeLine.drawTimeString(canvas, getRect(), offsetx);

    }
}
