/*
 * Groups incoming RR intervals into HRV jobs and runs them one per second on a FrameThread.
 * addRRtimeMs fills an HrvBuffer on the caller's thread. When the buffer reports full or a 120 s
 * span, a copy is queued as an HrvTask. On each tick, the worker takes the oldest task, runs
 * SignalProcessorHrv on it, and reports the eight parameters along with the batch's start time.
 * taskList is the only state both threads share, and both sides lock it.
 */
package com.calnenex.process;

import android.util.Log;

import java.util.ArrayList;

public class HrvThread {

    private long dataSpaceTimeMs = 120 * 1000;//120秒,默认两分钟执行1次
    private int seconds = 120;//120秒,默认两分钟执行1次

    private FrameThread mFrameThread;

    private ArrayList<HrvTask> taskList = new ArrayList<>();
    private SignalProcessorHrv mhelper = new SignalProcessorHrv();
    private HrvCallback mHrvCallback;
    private HrvBuffer mHrvBuffer;

    public HrvThread(HrvCallback cb) {
        mHrvCallback = cb;
        dataSpaceTimeMs = seconds * 1000;

        // The capacity is 350 * 120 = 42000 intervals, with a 120 s window.
        mHrvBuffer = new HrvBuffer(350 * seconds, seconds);
    }

    public void startHrvThread() {
        // Stopping first keeps at most one worker running; tasks already queued are kept.
        stopHrvThread();
        mFrameThread = new FrameThread();
        mFrameThread.setFPS(1);//1秒1次
        mFrameThread.start(new FrameThread.FrameCallback() {
            @Override
            public void onBeforeFrame() {

            }

            @Override
            public void onCallFrame() {
                hrvProcessing();
            }

            @Override
            public void onFrameFinished() {

            }
        });
    }

    public void stopHrvThread() {
        if (mFrameThread != null) {
            mFrameThread.stop();
            mFrameThread = null;
        }
    }


    /**
     * Buffer2Task
     *
     * @param rr
     * @param timeMS 当前位置对应的时间戳
     */
    public void addRRtimeMs(double rr, long timeMS) {
        if (mHrvBuffer.addRRtime(rr, timeMS)) {
            double[] copyData = mHrvBuffer.copyData();
            HrvTask mTask = new HrvTask();
            // startTimeMs is read here because clear() below resets it to 0.
            mTask.taskStartTimeMs = mHrvBuffer.startTimeMs;
            mTask.rrTimeMs = copyData;
            mHrvBuffer.clear();//清空buffer
            synchronized (taskList) {
                taskList.add(mTask);
            }
            Log.i("HrvThread", "---addRRtimeMs--- mHrvTask.taskStartTimeMs:" + mTask.taskStartTimeMs);
        }
    }

    /**
     * 控制HRV运算
     * 1s一次
     * Task2HRV
     */
    private void hrvProcessing() {
        HrvTask getTask;
        synchronized (taskList) {
            if (taskList.isEmpty()) return;
            //获取运算任务
            getTask = taskList.remove(0);
        }
        Log.d("HrvThread", "---hrvProcessing---getTask==null？" + (getTask == null));
        if (getTask == null) return;

        Log.i("HrvThread", "---hrvProcessing--- getTask.taskStartTimeMs:" + getTask.taskStartTimeMs);

        // The output arrays are sized here and filled by SignalProcessorHrv; only the eight
        // parameters are passed on.
        double[] hrvparameter=new double[8];
        double[] abnDataRatio=new double[1024];
        int[] databaseId=new int[1];

        mhelper.hrvProcessing(getTask.rrTimeMs,getTask.rrTimeMs.length,hrvparameter,abnDataRatio,databaseId);


        StringBuilder sb=new StringBuilder();
        for (int i = 0; i < hrvparameter.length; i++) {
            sb.append(new StringBuilder(String.valueOf(hrvparameter[i])).append(",").toString());
        }
        Log.i("HrvThread", "---hrv---" + " hrvparameter:"+sb.toString());

        if (mHrvCallback != null) {
            // This runs on the worker thread, not on the thread that added the data.
            mHrvCallback.hrvCallback(getTask.taskStartTimeMs,hrvparameter);
        }
    }


    public interface HrvCallback {
        void hrvCallback(long taskStartTimeMs, double[] outHrvParameters);
        //outHrvParameters 为8个数值

    }


}
