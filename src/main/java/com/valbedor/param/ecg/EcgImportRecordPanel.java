/*
 * Loads one block file of a multi-file ECG record and turns its contents into screen pixels,
 * temperature readings and movement checks. The constructor reads the block's header to find which
 * data kinds it holds, builds a Collector from the ECG sampling rate and gain, then closes the
 * file. flushData reopens the block, sizes buffers for a 60-second window and lets the reader fill
 * them through the addEcgData, addAccData and addTempData callbacks. It then feeds each ECG
 * package through EcgCountPackageToPixel into an EcgPixelCache and caches the start times of
 * neighbouring blocks. Mark-event queries share the markEventBlock lock, and zoom calls rebuild
 * pixels from the buffered packages without reading the file again.
 */
package com.valbedor.param.ecg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.format.Time;
import android.util.Log;

import com.valbedor.acclib.AccConstant;
import com.valbedor.acclib.AccVector;
import com.valbedor.common.Collector;
import com.valbedor.common.DeviceType;
import com.valbedor.common.Screen;
import com.valbedor.file.EcgTempAccFileReader;
import com.valbedor.file.Header;
import com.valbedor.file.exception.UnknowFileException;
import com.valbedor.file.exception.UnsupportedVersionException;
import com.valbedor.file.packages.EcgAnalysisResultFileData;
import com.valbedor.file.packages.EventData;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

public class EcgImportRecordPanel extends EcgTempAccFileReader implements EcgCountPackageToPixel.EcgCounter {

    public static final String LONG_DATE_TIME = "%Y/%m/%d %H:%M:%S";
    long mRecordlength;
    RecordFiles mRecord = null;

    public static final int DEFAULT_PERIOD = 60;
    /**
     * Length in seconds of the window that flushData buffers and that flushDataByChangeSpeed uses
     * to size the pixel cache; flushData sets it to 60.
     */
    int windowTime = DEFAULT_PERIOD;
    Screen mScreen;
    int mEcgChannelNum;

    EcgCountPackageToPixel mEcgCountPackageToPixel;

    /**
     * Holds one ECG package, one value per channel, for a single sample position in the window.
     */
    public static class EcgDataHolder {
        public short[] ecgData = null;
    }

    MoveCheckLevelCallback moveCheckLevelCallback;

    /**
     * Fill positions for the receive buffers; initDataHolders resets all four to 0 before each
     * read, and each add callback writes at its counter and then increments it.
     */
    int getDataNum = 0;
    int getEcgDataNum = 0;
    int countacc = 0;
    int countemp = 0;
    /**
     * One holder per ECG sample in the window, so the length is sampling frequency times
     * windowTime, for example 250 Hz × 60 s = 15000.
     */
    EcgDataHolder[] mEcgDataHolder;
    AccData[] mAccData;
    TempData[] mTempData;

    /**
     * Readings per second for temperature and acceleration; the constructor sets either one to 5
     * when the header's sample code for that type is 1, otherwise it stays 1.
     */
    int tempSampleRate = 1;
    int accSampleRate = 1;

    /**
     * Scale passed to AccVector.floatAcc for each raw axis value; it stays 0 unless the
     * accelerometer precision code in the header is 1.
     */
    float accBitValue = 0;

    public EcgRender getmEcgRender() {
        return mEcgRender;
    }

    public Scale getmScale() {
        return mScale;
    }

    EcgRender mEcgRender;

    private int mBlockIndex;
    Scale mScale;
    Collector mCollector;

    long mEndTime = 0;
    long mStartTime = 0;
    long mPeriod = 0;
    LinkedList<MarkEvent> mMarkEvent = null;
    /**
     * Guards mMarkEvent; every mark-event query reads the list only while holding this lock.
     */
    Object markEventBlock = new Object();
    Object zoomBlock = new Object();
    /**
     * Maps a block index to that block's header recordTime; it is filled lazily by the
     * constructor, readFileInfo and updatePrevAndNext and read by getIndex.
     */
    Hashtable<Integer, Long> filelist = new Hashtable<Integer, Long>();

    EcgPixelCache mEcgChannels;
    EcgConstant.ECG_TYPE mEcgType;
    EcgConstant.BTA_DATA_TYPE mBtaType;
    boolean isacc;
    boolean istemp;
    boolean isecg;

    /**
     * True while flushData is rebuilding the buffers and pixels, so other code can see that a
     * reload is in progress.
     */
    public boolean flushData = false;


    Paint stringPaint = new Paint();
    Paint linePaint = new Paint();


    int itemIndex;


    /**
     * Header recordTime of the block last opened; getMarkTime adds event offsets to it.
     */
    long fileStartTime;

    public long getRecordStartTime() {
        return fileStartTime;
    }

    boolean gettingHr = false;
    public void haveAHeartRate() {
        gettingHr = false;
    }

    /**
     * With no files in the record the constructor returns early and leaves the panel without a
     * collector, scale or data. A blockIndex of -1, or one past the last file, selects the last
     * file.
     */
    public EcgImportRecordPanel(RecordFiles record, int blockIndex, SentHeartRate blueToothSpp)
            throws IOException, UnknowFileException, UnsupportedVersionException {

        this.mRecord = record;
        mScreen = Screen.getShareScreen();

        //检查文件数
        int filenum = record.Size();
        if (filenum <= 0) {
            Log.d("EcgBlockPanel", "record.name:" + record.name + ",filenum=" + filenum);
            return;
        }

        //设置文件index
        int finalindex = filenum - 1;
        if (blockIndex == -1) {
            this.mBlockIndex = finalindex;
        } else if (blockIndex > finalindex) {
            this.mBlockIndex = finalindex;
        } else {
            this.mBlockIndex = blockIndex;
        }

        // The file is opened only to read its header here; it is closed again below, and
        // readFileData reopens it for the samples.
        open(mBlockIndex);

        Header header = getmReader().getmHeader();

        Long longTime = header.recordTime;
        fileStartTime = header.recordTime;

        filelist.put(mBlockIndex, longTime);

        Log.v(this.getClass().getSimpleName(), header.toString());

        byte[] ids = header.dataTypeArrayIds;
        EcgConstant.ECG_TYPE ecgtype = null;
        byte ecgID = -1;
        int ecgIndex = -1;
        byte tempID = -1;
        int tempindex = -1;
        byte accID = -1;
        int accIndex = -1;
        byte BP = -1;
        int t;
        // Scans the data-type ids in the header. Ids 0, 1 and 2 select the ECG type, with 1, 3 or
        // 8 channels; 21 is temperature, 22 is acceleration and 23 is kept in BP. The position of
        // each id is also the index into the header's per-type sample, gain and precision arrays.
        // If a kind appears more than once, the later id wins.
        for (t = 0; t < ids.length; t++) {
            switch (ids[t]) {
                case 0:
                    ecgID = ids[t];
                    ecgtype = EcgConstant.ECG_TYPE.ECG_1;
                    ecgIndex = t;
                    break;
                case 1:
                    ecgID = ids[t];
                    ecgtype = EcgConstant.ECG_TYPE.ECG_3;
                    ecgIndex = t;
                    break;
                case 2:
                    ecgID = ids[t];
                    ecgtype = EcgConstant.ECG_TYPE.ECG_8;
                    ecgIndex = t;
                    break;
                case 21:
                    tempID = ids[t];

                    tempindex = t;
                    break;
                case 22:
                    accID = ids[t];
                    accIndex = t;
                    break;
                case 23:
                    BP = ids[t];
                    break;
                default:
                    break;
            }

        }
        mEcgType = ecgtype;


        // The header stores a code rather than a rate: codes 0 to 5 map to the rates listed below,
        // and any other value is used unchanged as the rate in Hz.
        int samplerateindex = header.dataTypeArraySample[ecgIndex];
        int samplerate = samplerateindex;


        switch (samplerateindex) {
            case 0:
                samplerate = 100;
                break;
            case 1:
                samplerate = 128;
                break;
            case 2:
                samplerate = 200;
                break;
            case 3:
                samplerate = 256;
                break;
            case 4:
                samplerate = 500;
                break;
            case 5:
                samplerate = 512;
                break;

            default:
                break;
        }

        int gain = header.dataTypeArrayGain[ecgIndex];
        int realgain = -1;

        // Gain code 1 gives a collector gain of 200; every other code gives 1.
        switch (gain) {
            case 1:
                realgain = 200;
                break;
            default:
                realgain = 1;
        }

        isacc = accID != -1;
        istemp = tempID != -1;
        isecg = ecgID != -1;


        EcgConstant.BTA_DATA_TYPE btatype;
        // The battery data type reflects which extra channels are present, for example
        // BAT_TEMP_ACC when both temperature and acceleration ids were found.
        if (isacc && istemp)
            btatype = EcgConstant.BTA_DATA_TYPE.BAT_TEMP_ACC;
        else if (isacc && !istemp)
            btatype = EcgConstant.BTA_DATA_TYPE.BAT_ACC;
        else if (!isacc && istemp)
            btatype = EcgConstant.BTA_DATA_TYPE.BAT_TEMP;
        else
            btatype = EcgConstant.BTA_DATA_TYPE.BAT;

        mBtaType = btatype;

        if (istemp && header.dataTypeArraySample[tempindex] == 1) {
            tempSampleRate = 5;
        }

        if (isacc) {
            int sampleusgType = header.dataTypeArraySample[accIndex];
            if (sampleusgType == 1) {
                accSampleRate = 5;
            }
            int accgType = header.dataTypeArrayPrecision[accIndex];
            if (accgType == 1) {
                accBitValue = 0.0039f;
            }

        }


        //device type
        DeviceType.DEVICE_TYPE devicetype = DeviceType.DEVICE_TYPE.A05;
        if (header.recordTime != 0) {//有实时时钟
            devicetype = DeviceType.DEVICE_TYPE.A04;
        }


        //Collector init
        mCollector = new Collector(ecgtype, samplerate, realgain, btatype, 0, 0, devicetype);

        try {
            close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // mScale needs the collector and renderer, and it must exist before initInfoString and
        // flushData. flushData reads the pixels per second from mScale and uses the pixel
        // converter created just before it.
        mEcgRender = new EcgRender();

        mEcgChannelNum = EcgConstant.ECG_TYPE.getChannelNum(mEcgType);

        mScale = new Scale(mScreen, mCollector, mEcgRender);
        readMarkEvent();
        initInfoString();
        mEcgCountPackageToPixel = new EcgCountPackageToPixel(this);
        flushData();
    }

    /**
     * Returns the cached start time for a block index, or null if that block's header has not yet
     * been read into filelist. The index argument is used directly as the map key.
     */
    public SelectImportFile getIndex(int time) {
        int findindex = time;
        Log.d(EcgImportRecordPanel.this.getClass().getSimpleName(), "getIndex --  findindex=" + findindex);
        if (filelist.containsKey(findindex)) {
            SelectImportFile selectImportFile = new SelectImportFile();
            Long filetime = filelist.get(findindex);

            selectImportFile.index = time;
            selectImportFile.time = filetime;
            return selectImportFile;
        }

        return null;
    }

    /**
     * A block index is usable when it lies in 0 to Size()-1; with no record every index is
     * rejected.
     */
    boolean isAvilableIndex(int index) {
        if (mRecord == null) {
            return false;
        }

        if (index >= 0 && index < mRecord.Size()) {
            return true;
        }

        return false;
    }

    public int getRecordSize() {
        if (mRecord == null) {
            return 0;
        }

        return mRecord.Size();
    }

    /**
     * Caches the start times of the blocks before, at and after index. Indices outside the record
     * are skipped, and an IOException on one block is only printed so the others are still tried.
     */
    void updatePrevAndNext(int index) throws UnknowFileException, UnsupportedVersionException {
        Log.e(EcgImportRecordPanel.this.getClass().getSimpleName(), "updatePrevAndNext --- index=" + index);
        int prev = index - 1;
        if (isAvilableIndex(prev)) {
            Log.e(EcgImportRecordPanel.this.getClass().getSimpleName(), "updatePrevAndNext --- prev=" + prev + "");

            try {
                readFileInfo(prev);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (isAvilableIndex(index)) {
            Log.e(EcgImportRecordPanel.this.getClass().getSimpleName(), "updatePrevAndNext --- index=" + index + "");

            try {
                readFileInfo(index);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        int next = index + 1;
        if (isAvilableIndex(next)) {
            Log.e(EcgImportRecordPanel.this.getClass().getSimpleName(), "updatePrevAndNext --- next=" + next + "");

            try {
                readFileInfo(next);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the block only when its time is not already cached, so repeated calls for the same
     * index do no file I/O.
     */
    void readFileInfo(int index) throws IOException, UnknowFileException, UnsupportedVersionException {
        Integer keyIndex = index;

        if (!filelist.containsKey(keyIndex)) {
            open(index);
            Long longTime = getmReader().getmHeader().recordTime;
            Log.e(EcgImportRecordPanel.this.getClass().getSimpleName(), "readFileInfo-- key=" + keyIndex + ",time=" + longTime);

            filelist.put(keyIndex, longTime);
            close();
        }
    }

    /**
     * Clamps the index the same way as the constructor; any index at or above the last one selects
     * the last file. It then rebuilds the pixel converter and reloads the window from the new
     * block.
     */
    public void setTime(int blockIndex) throws UnknowFileException, UnsupportedVersionException {

        int filenum = mRecord.Size();
        if (filenum <= 0) {
            Log.w("EcgPanel", "record name:" + mRecord.name + ",len=" + filenum);
            return;
        }

        int finalindex = filenum - 1;
        if (blockIndex == -1) {
            this.mBlockIndex = finalindex;
        } else if (blockIndex >= finalindex) {
            this.mBlockIndex = finalindex;
        } else {
            this.mBlockIndex = blockIndex;
        }

        //set pixel
        mEcgCountPackageToPixel = new EcgCountPackageToPixel(this);
        //render data
        flushData();
    }

    public void readMarkEvent() {
        if (mRecord == null)
            return;

        synchronized (markEventBlock) {
        }

    }

    /**
     * Returns 0 both when the list has never been set and when it is empty.
     */
    public int markSize() {
        synchronized (markEventBlock) {
            if (mMarkEvent == null || mMarkEvent.isEmpty()) {
                return 0;
            }
            return mMarkEvent.size();
        }
    }

    public boolean existMarkEvent() {
        synchronized (markEventBlock) {
            if (mMarkEvent == null || mMarkEvent.isEmpty()) {
                return false;
            }
            return true;
        }
    }

    /**
     * existMarkEvent takes markEventBlock again; Java monitors are reentrant, so this does not
     * block. The clone is a shallow LinkedList copy, so the MarkEvent objects are shared with the
     * panel.
     */
    public LinkedList<MarkEvent> copyMarkEvent() {
        synchronized (markEventBlock) {
            if (existMarkEvent()) {
                return (LinkedList<MarkEvent>) mMarkEvent.clone();
            }

            return null;
        }
    }

    /**
     * Converts the pixel range min..max into seconds from the panel start and collects every event
     * whose sample count falls inside it, bounds included. For example, with zeroAxisX 100, min
     * 100, max 600 and 25 px/s, the range is 0 to 20 s, and an event at count 2500 at 250 Hz (10
     * s) is kept. The result list is cleared first under its own lock.
     */
    public void getEventInScreen(int zeroAxisX, int min, int max, LinkedList<MarkEvent> result) {
        if (!existMarkEvent()) {
            return;
        }

        float indexleft = getTimeIndex(zeroAxisX, min);
        float indexright = getTimeIndex(zeroAxisX, max);

        indexleft += getPanelStartTime();
        indexright += getPanelStartTime();

        float frequency = getmEcgSamplingFrequency();

        synchronized (result) {
            result.clear();
            synchronized (markEventBlock) {

                Iterator<MarkEvent> iterator = mMarkEvent.iterator();

                while (iterator.hasNext()) {
                    MarkEvent event = iterator.next();
                    float time = (float) event.getEcgCount() / frequency;

                    if (time <= indexright && time >= indexleft) {
                        result.add(event);
                    }
                }

            }
        }


    }

    /**
     * Walks the events in list order once. prev is the last event before the left edge that comes
     * ahead of the first event at or past it, and next is the first event past the right edge.
     * With edges 5 s and 20 s and events at 2, 10 and 30 s, prev is the 2 s event at position 0
     * and next is the 30 s event at position 2. Copies of the events are passed to result, and
     * missing ones are reported as null with position -1.
     */
    public void checkPreviousAndNext(int zeroAxisX, int min, int max, PreviousAndNext result) {
        if (!existMarkEvent()) {
            return;
        }

        if (result == null) {
            return;
        }

        synchronized (markEventBlock) {
            float indexleft = getTimeIndex(zeroAxisX, min);
            float indexright = getTimeIndex(zeroAxisX, max);

            indexleft += getPanelStartTime();
            indexright += getPanelStartTime();

            float frequency = getmEcgSamplingFrequency();

            boolean findPrev = false;
            // set once the previous event has been handed to result inside the loop
            boolean prevSet = false;
            MarkEvent prev = null;
            int pos = 0;
            int prevpos = 0;
            boolean findnext = false;

            Iterator<MarkEvent> iterator = mMarkEvent.iterator();

            while (iterator.hasNext()) {
                MarkEvent event = iterator.next();
                float time = (float) event.getEcgCount() / frequency;

                if (!findPrev) {
                    if (time < indexleft) {
                        prev = new MarkEvent(event);
                        prevpos = pos;
                    } else {
                        if (prev != null) {
                            result.setPrev(prev, prevpos);
                            prevSet = true;
                        }
                        findPrev = true;
                    }
                }

                if (!findnext) {
                    if (time > indexright) {
                        result.setNext(new MarkEvent(event), pos);
                        findnext = true;
                    }
                }
                pos++;
            }

            // If no event reached the left edge, the last early event is still reported as prev.
            // Otherwise, reaching here with prevSet false means no event lay before the edge, so
            // prev is null.
            if (!prevSet) {
                if (!findPrev && prev != null) {
                    result.setPrev(prev, prevpos);
                } else {
                    result.setPrev(null, -1L);
                }
            }

            if (!findnext) {
                result.setNext(null, -1);
                Log.d(getClass().getSimpleName(), "checkPreviousAndNext getNextEvent : no next");
            }

        }

    }

    /**
     * Unlike the float comparisons above, event times here are truncated to whole seconds before
     * being compared with the left edge. The method returns null at once if even the first event
     * is not before the edge.
     */
    public MarkEvent getPreviousEvent(int zeroAxisX, int min) {
        if (!existMarkEvent()) {
            return null;
        }
        synchronized (markEventBlock) {
            float indexleft = getTimeIndex(zeroAxisX, min);
            indexleft += getPanelStartTime();

            float frequency = getmEcgSamplingFrequency();

            MarkEvent prev = null;
            //get head event time
            {
                MarkEvent header = mMarkEvent.getFirst();
                long time = (long) (header.getEcgCount() / frequency);
                if (time >= indexleft) {
                    return null;
                }
            }

            Iterator<MarkEvent> iterator = mMarkEvent.iterator();

            while (iterator.hasNext()) {
                MarkEvent event = iterator.next();

                long time = (long) (event.getEcgCount() / frequency);

                if (time < indexleft) {
                    prev = new MarkEvent(event);
                    continue;
                }

                if (time >= indexleft) {
                    return prev;
                }

            }

            if (prev != null) {
                return prev;
            }

        }

        return null;
    }

    /**
     * Returns a copy of the first event whose truncated time in seconds is past the right edge, or
     * null when the last event is not past it.
     */
    public MarkEvent getNextEvent(int zeroAxisX, int max) {
        if (!existMarkEvent()) {
            return null;
        }
        synchronized (markEventBlock) {
            float indexright = getTimeIndex(zeroAxisX, max);
            indexright += getPanelStartTime();

            float frequency = getmEcgSamplingFrequency();


            //get last event time
            {
                MarkEvent last = mMarkEvent.getLast();
                long time = (long) (last.getEcgCount() / frequency);
                if (time <= indexright) {
                    return null;
                }
            }

            Iterator<MarkEvent> iterator = mMarkEvent.iterator();

            while (iterator.hasNext()) {
                MarkEvent event = iterator.next();

                long time = (long) (event.getEcgCount() / frequency);

                if (time > indexright) {
                    return new MarkEvent(event);
                }

            }
        }

        return null;
    }

    public EcgConstant.ECG_TYPE getEcgType() {
        return mEcgType;
    }


    /**
     * Locks on the panel so a reload cannot overlap another; the steps must run in this order
     * because datafilter consumes the buffers that readFileData fills. channelWidth is the pixel
     * width of 60 s, for example 60 × 25 px/s = 1500.
     */
    public void flushData() throws UnknowFileException, UnsupportedVersionException {

        synchronized (this) {
            flushData = true;
            int min = 60;

            windowTime = min;

            // 初始化接收区缓冲区
            initDataHolders((int) (getmEcgSamplingFrequency() * (float) min), (int) (min * accSampleRate), (int) (min * tempSampleRate));

            // 读取文件流
            readFileData(mBlockIndex);

            //根据文件流数据计算数据在像素中的坐标
            int channelWidth = (int) (((float) min) * mScale.getPixelNumPerSec());
            mEcgChannels = new EcgPixelCache(mEcgType, channelWidth);

            datafilter();

            Log.d(getClass().getSimpleName(), "flushData--");
            //缓存分析
            updatePrevAndNext(mBlockIndex);
            flushData = false;
        }

    }

    /**
     * Reads the block's samples through readAll, which calls back into the add methods below, and
     * returns readAll's result. It returns -1 for a negative index or on an IOException, closing
     * the file first if it had been opened.
     */
    int readFileData(int blockindex) throws UnknowFileException, UnsupportedVersionException {
        boolean opened = false;
        try {
            if (blockindex > mRecord.Size() || blockindex < 0) {
                return -1;
            }
            open(blockindex);
            opened = true;
            Header header = getmReader().getmHeader();
            fileStartTime = header.recordTime;

            int result = readAll();
            Log.d(EcgImportRecordPanel.this.getClass().getSimpleName(), "readFileData  ---  countacc=" + countacc + ",getEcgDataNum=" + getEcgDataNum + ",countemp=" + countemp);
            opened = false;
            close();

            return result;
        } catch (IOException e) {
            e.printStackTrace();
            if (opened) {
                try {
                    close();
                } catch (IOException ce) {
                    ce.printStackTrace();
                }
            }
            return -1;
        }
    }

    void open(int itemindex) throws IOException, UnknowFileException, UnsupportedVersionException {
        Log.d(EcgImportRecordPanel.this.getClass().getSimpleName(), "open---itemindex=" + itemindex);
        // The path is built as dataDir + path + "/" + name + "_main.MED", the file the writers make.
        String filename = mRecord.dataDir + mRecord.path + "/" + mRecord.getFilename(itemindex) + "_main.MED";
        Log.d(EcgImportRecordPanel.this.getClass().getSimpleName(), "open---itemindex=" + itemindex + ",filename=" + filename);
        open(filename);
    }


    public long getmFileLen() {
        return mRecordlength;
    }

    public long getPanelStartTime() {
        return mStartTime;
    }

    /**
     * Returns the value as plain decimal text; the axis labels are whole seconds from the window
     * start.
     */
    public String getTimeLongString(long tmpMillis) {


        long tmpseconds = tmpMillis;

        return tmpseconds + "";
    }

    /**
     * origion is in milliseconds and offsetdate in seconds, so an offset of 90 adds 90000 ms
     * before formatting with android.text.format.Time. LONG_DATE_TIME uses its strftime-style
     * fields.
     */
    public static String timeOffsetSeconds(long origion, long offsetdate, String format) {
        Time time = new Time();
        long resultdate = origion + offsetdate * 1000;
        time.set(resultdate);

        return time.format(format);
    }

    /**
     * The sample count becomes whole seconds from the block start; for example, count 7500 at 250
     * Hz is 30 s after fileStartTime.
     */
    public String getMarkTime(long count) {
        String markTime = timeOffsetSeconds(fileStartTime, (long) (count / getmEcgSamplingFrequency()), LONG_DATE_TIME);
        return markTime;
    }

    public void drawTimeString(Canvas canvas, Rect roundRect, float offsetx, float textHeight) {

        stringPaint.setColor(Color.BLACK);


        stringPaint.setTextSize(textHeight);
        stringPaint.setStyle(Paint.Style.STROKE);
        stringPaint.setTextAlign(Paint.Align.CENTER);


        // The label spacing is the width of the text "0" plus a 20 px gap, turned into a whole
        // number of seconds. For example, a 40 px label plus 20 = 60 px at 25 px/s gives jump =
        // ceil(2.4) = 3, so every third second is labelled.
        float gap = 20;
        float textwidth = stringPaint.measureText(getTimeLongString(0L));

        textwidth = textwidth + gap;
        float width = textwidth;
        float timeWidth = mScale.getPixelNumPerSec();
        int jump = (int) Math.ceil(width / timeWidth);

        linePaint.setColor(0xFFF7A8AB);
        linePaint.setColor(0xFFFF0000);
        linePaint.setStyle(Paint.Style.FILL);

        //down lines
        canvas.drawRect(roundRect.left, roundRect.bottom - 43, roundRect.right, roundRect.bottom - 40, linePaint);


        // left and right are the first and last whole seconds visible in a canvas
        // roundRect.width() wide when the time origin sits offsetx pixels from the left edge.
        int left = (int) ((0 - offsetx) / timeWidth);
        int right = Math.round(((0 - offsetx) + roundRect.width()) / timeWidth) + 1;

        // Stepping one second further left lets a label that starts just off-screen still be
        // drawn. The floor on a double keeps negative values rounding downward: -1 with jump 3
        // becomes -3, where integer division would give 0.
        left -= 1;
        // Rounded down to a multiple of jump, so the labelled seconds stay the same while scrolling.
        left = (int) Math.floor(left / (double) jump) * jump;

        for (int index = left; index < right; index += jump) {
            float xoffset = (index * timeWidth) + (offsetx) + roundRect.left;

            //v line
            canvas.drawRect(xoffset - 1, roundRect.bottom - 50, xoffset + 1, roundRect.bottom - 43, linePaint);

            canvas.drawText(getTimeLongString(index), xoffset, roundRect.bottom - textHeight, stringPaint);


        }

        //中心线
        canvas.drawRect(roundRect.centerX() - 1, roundRect.top, roundRect.centerX() + 1, roundRect.bottom, linePaint);

    }

    /**
     * Returns false when addTime is negative or the window already starts at 0. Otherwise it moves
     * mEndTime back by 30 s, or resets it to DEFAULT_PERIOD when the start is within 30 s, and
     * reloads.
     */
    public boolean checkMoveLeftFrushData(int addTime) throws UnknowFileException, UnsupportedVersionException {
        if (addTime < 0 || mStartTime <= 0) {
            return false;
        } else {
            if (mStartTime > 30) {
                mEndTime = mEndTime - 30;
            } else {
                mEndTime = DEFAULT_PERIOD;
            }
            flushData();
            return true;
        }
    }

    /**
     * A negative margin asks whether the drag has passed it, for example mDis 5 and margin -10
     * give offset 15, which is not below 0, so false. A positive margin asks whether the remaining
     * width after the offset is narrower than one channel.
     */
    public boolean checkMoveX(int mDis, int moveMargin, int width) {
        int offset = mDis - moveMargin;
        if (moveMargin < 0) {
            if (offset < 0) {
                return true;
            }
        } else if (moveMargin > 0) {
            if (width - offset < mEcgChannels.getSingleChannelWidth()) {
                return true;
            }

        }
        return false;
    }

    /**
     * Converts a screen x to seconds from the axis origin, for example zeroAxisX -250, x 0 and 50
     * px/s give 5 s.
     */
    public float getTimeIndex(int zeroAxisX, int x) {
        return ((0 - zeroAxisX) + x) / mScale.getPixelNumPerSec();
    }

    public int getX(int tmpMillis) {
        return (int) (mScale.getPixelNumPerSec() * tmpMillis);
    }

    public String getTimeString(int tmpMillis) {
        return getTimeLongString(tmpMillis);
    }


    /**
     * Pushes every filled package in sample order through the pixel converter, which reports
     * finished pixel columns back through addPixel. Holders that were never filled are skipped.
     */
    void datafilter() {
        if (mEcgDataHolder == null) {
            return;
        }

        int len = mEcgDataHolder.length;

        for (int index = 0; index < len; index++) {
            EcgDataHolder current = mEcgDataHolder[index];
            if (current != null) {
                if (current.ecgData != null)
                    mEcgCountPackageToPixel.addPackage(current.ecgData);
            }
        }

    }

    /**
     * Lengths are in samples: the ECG sampling frequency times the window length, and the window
     * length times 5 or 1 for acceleration and temperature. All fill counters restart at 0 so the
     * next read writes from the start.
     */
    void initDataHolders(int lenecg, int lenacc, int lentemp) {
        Log.d(EcgImportRecordPanel.this.getClass().getSimpleName(), "initDataHolders --- ecgLength=" + lenecg + ",accLength=" + lenacc + ",tempLength=" + lentemp);
        getDataNum = 0;
        getEcgDataNum = 0;

        countacc = 0;
        countemp = 0;

        mEcgDataHolder = new EcgDataHolder[lenecg];
        {
            for (int index = 0; index < mEcgDataHolder.length; index++) {
                mEcgDataHolder[index] = new EcgDataHolder();
            }
        }

        mAccData = new AccData[lenacc];
        for (int index = 0; index < mAccData.length; index++) {
            mAccData[index] = new AccData();
        }

        mTempData = new TempData[lentemp];
        for (int index = 0; index < mTempData.length; index++) {
            mTempData[index] = new TempData();
        }

    }

    /**
     * Clamps the index to the buffer, so negative indices return the first entry and too-large
     * ones return the last.
     */
    public AccData getAccData(int index) {

        if (index <= 0) {
            index = 0;
        } else if (index > mAccData.length - 1) {
            index = mAccData.length - 1;
        }

        return mAccData[index];
    }

    /**
     * index is in seconds and is scaled to the first reading of that second, then clamped. An
     * empty slot returns 501, the value the code uses for no reading.
     */
    public short getTempData(int index) {
        index = index * tempSampleRate;
        if (index <= 0) {
            index = 0;
        } else if (index > mTempData.length - 1) {
            index = mTempData.length - 1;
        }

        return mTempData[index] == null ? 501 : mTempData[index].temp;
    }

    public float getmEcgVoltageGain() {
        return mCollector.getmEcgGain();
    }

    @Override
    public float getmEcgSamplingFrequency() {
        return mCollector.getmEcgSamplingFrequency();
    }


    @Override
    public void addPixel(short[] c) {
        mEcgChannels.add(c);
    }

    @Override
    public float getOnePixelPackageNum() {
        return mScale.getOnePixelPackageNum();
    }

    @Override
    public int getEcgNum() {
        return mEcgChannelNum;
    }

    public double getPixelNumPerMV() {
        return mScale.getPixelNumPerMV();
    }

    public PixelQueue[] getChannels() {
        return mEcgChannels.getChannels();
    }

    public float getmHorizontalPixelNumsPerMillimetre() {
        return mScreen.getXDPMM();
    }

    public float getmVerticalPixelNumsPerMillimetre() {
        return mScreen.getYDPMM();
    }

    public void zoomInX() {
        mScale.changeSpeedDown();
        initInfoString();
        flushDataByChangeSpeed();

    }

    /**
     * Nothing is reread from the file; the channel width is recomputed for windowTime at the new
     * pixels per second, for example 60 s × 50 px/s = 3000.
     */
    void flushDataByChangeSpeed() {
        // The packages held are turned into pixels again at the new speed.
        mEcgChannels = new EcgPixelCache(mEcgType, (int) (windowTime * mScale.getPixelNumPerSec()));
        mEcgCountPackageToPixel = new EcgCountPackageToPixel(this);
        datafilter();
    }

    /**
     * Only the scale's gain and the info strings change; the pixel cache is left as it is.
     */
    public void zoomInY() {
        mScale.changeGainDown();
        initInfoString();
    }

    public void zoomOutX() {
        mScale.changeSpeedUp();
        initInfoString();
        flushDataByChangeSpeed();
    }

    public void zoomOutY() {

        mScale.changeGainUp();
        initInfoString();
    }

    public void setMoveCheckLevelCallback(MoveCheckLevelCallback moveCheckLevelCallback) {
        this.moveCheckLevelCallback = moveCheckLevelCallback;
    }

    public boolean getAccState(int zeroAxisX) {
        return false;
    }

    /**
     * Averages the tempSampleRate readings of one second, skipping empty slots and 501 values. For
     * example, with rate 5 and index 2, entries 10 to 14 holding 365, 366, 501, 367 and null give
     * (365+366+367)/3 = 366. It returns 501 when none qualify.
     */
    public short getIndexTemp(int index) {
        if (mTempData == null) {
            return 501;
        }

        int count = 0;
        int sum = 0;
        index = index * tempSampleRate;
        for (int i = 0; i < tempSampleRate; i++) {
            if (index + i < mTempData.length && mTempData[index + i] != null &&
                    mTempData[index + i].temp != 501) {
                count++;
                sum += mTempData[index + i].temp;
            }
        }

        if (count == 0) {
            return 501;
        }

        return (short) (sum / count);
    }


    /**
     * The callback level selects the sensitivity group: 1 is LOW, 2 is MID and 3 is HIGH. The
     * window is centred on reading accSampleRate × index and spans accSecond × accSampleRate
     * readings; if accSecond were 4 with rate 5 and index 10, it covers readings 40 to 59. A
     * window that would start before 0 or end past the buffer is slid back inside. The method
     * returns true as soon as AccVector reports movement.
     */
    public boolean getIndexAccState(int index) {
        if (mAccData == null) {
            return false;
        }

        if (moveCheckLevelCallback == null) {
            return false;
        }

        int level = moveCheckLevelCallback.getLevel();
        AccConstant.ACC_SET_GROUP acc_set_group = null;

        switch (level) {
            case 1:
                acc_set_group = AccConstant.ACC_SET_GROUP.LOW;
                break;
            case 2:
                acc_set_group = AccConstant.ACC_SET_GROUP.MID;
                break;
            case 3:
                acc_set_group = AccConstant.ACC_SET_GROUP.HIGH;
                break;
            default:
                break;
        }

        int begin = accSampleRate * index;
        int end = accSampleRate * index;
        int harf = acc_set_group.accSecond * accSampleRate;
        harf = harf / 2;

        begin = begin - harf;
        end = end + harf;

        if (begin < 0) {
            begin = 0;
            end = acc_set_group.accSecond * accSampleRate;
        }

        if (end > mAccData.length) {
            end = mAccData.length - 1;
            begin = end - acc_set_group.accSecond * accSampleRate;
        }

        AccVector accData = new AccVector(acc_set_group, accSampleRate);

        for (int i = begin; i < end; i++) {
            if (null != mAccData[i]) {
                boolean moveState = accData.add(mAccData[i].x, mAccData[i].y, mAccData[i].z);
                if (moveState) {
                    return moveState;
                }
            }
        }

        return false;
    }

    public int getChannelWidth() {
        return mEcgChannels.getSingleChannelWidth();

    }

    public void getIndexHr(int index) {
        return;
    }

    /**
     * Raw axis values are scaled by accBitValue before storing, one reading per call, in the order
     * the reader delivers them.
     */
    @Override
    public void addAccData(short x, short y, short z) {
        AccData data = new AccData();
        data.x = AccVector.floatAcc(x, accBitValue);
        data.y = AccVector.floatAcc(y, accBitValue);
        data.z = AccVector.floatAcc(z, accBitValue);
        mAccData[countacc] = data;
        countacc++;
    }

    @Override
    public void addTempData(short temp) {
        TempData data = new TempData();
        data.temp = temp;
        mTempData[countemp] = data;
        countemp++;
    }

    /**
     * With an 8-channel ECG type, only 8-value packages are accepted and each is expanded to 12
     * leads by ecg8to12; others are dropped without advancing the counter. getDataNum counts
     * started seconds, rising at samples 0, 250, 500 and so on at 250 Hz.
     */
    @Override
    public void addEcgData(short[] ecgData) {
        // remove the 2048 baseline offset of the raw samples
        for (int index = 0; index < ecgData.length; index++) {
            ecgData[index] -= EcgConstant.ECG_BASELINE;
        }

        if (getEcgType() == EcgConstant.ECG_TYPE.ECG_8) {
            if (ecgData.length != 8) {
                return;
            }
            ecgData = EcgConstant.ecg8to12(ecgData, (short) 0);
        }

        if (getEcgDataNum % (int) getmEcgSamplingFrequency() == 0) {
            getDataNum++;
        }

        mEcgDataHolder[getEcgDataNum].ecgData = ecgData;
        getEcgDataNum++;
    }

    /**
     * Seconds of ECG actually read, truncated; for example, 15000 samples at 250 Hz give 60.
     */
    public int getFileSeconds() {
        return (int) (getEcgDataNum / getmEcgSamplingFrequency());
    }

    @Override
    public void addAccAnalysisResult(int type, int start, int end, int level, int value) {
    }

    @Override
    public void addEcgAnalysisResultData(EcgAnalysisResultFileData data) {
    }

    @Override
    public void addEventData(EventData data) {
    }


    public float getmSpeed() {
        return mScale.getmSpeed();
    }

    public float getmGain() {
        return mScale.getmGain();
    }

    public String getmSpeedString() {
        return mSpeedString;
    }

    void setmSpeedString(String mSpeedString) {
        this.mSpeedString = mSpeedString;
    }

    public String getmGainString() {
        return mGainString;
    }

    void setmGainString(String mGainString) {
        this.mGainString = mGainString;
    }

    private String mSpeedString;
    private String mGainString;


    /**
     * Builds the display strings, for example speed 25.0 gives "25.0 MM/S". The listener gets gain
     * and speed multiplied by 10 and truncated, in that order: gain 10.0 and speed 25.0 become 100
     * and 250.
     */
    void initInfoString() {

        setmSpeedString(mScale.getmSpeed() + " " + "MM/S");
        setmGainString(mScale.getmGain() + " " + "MM/mV");

        if (minitInfoStringListener != null) {
            minitInfoStringListener.infoChanged((int) (mScale.getmGain() * 10), (int) (mScale.getmSpeed() * 10));
        }


    }

    InitInfoStringListener minitInfoStringListener;

    public void setMinitInfoStringListener(InitInfoStringListener minitInfoStringListener) {
        this.minitInfoStringListener = minitInfoStringListener;
    }


}
