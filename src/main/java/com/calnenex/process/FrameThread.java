/*
 * Calls a callback repeatedly on its own worker thread at a target rate and measures the rate
 * actually reached. start stores the callback, sets the running flag and launches the loop. Each
 * pass calls onBeforeFrame, onCallFrame and onFrameFinished, checking the flag before each one,
 * then sleeps for the rest of the frame period. stop clears the flag and interrupts the thread,
 * and once the loop exits, onFrameFinished is called one more time. The rate and period are plain
 * fields shared by caller and worker.
 */
package com.calnenex.process;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class FrameThread {


    public interface FrameCallback {
        void onBeforeFrame();

        void onCallFrame();

        void onFrameFinished();
    }

    //FPS检测
    private float mFPS = 0;
    private long lastSecondStart = 0;
    private long countFrame = 0;

    private long mSetFramePerSec = 25;

    /**
     * Target frame period in ms; at the default 0, the loop sleeps 1 ms between passes.
     */
    protected long mSetMaxSleepMS = 0;//设置刷新时间
    private long lastFrameStartTime = 0;

    private volatile Thread thread = null;
    private AtomicBoolean running = new AtomicBoolean(false);
    private String name = getClass().getSimpleName();
    private FrameCallback render = null;

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            Log.v("FrameThread", "run---------------");
            while (running.get()) {
                checkFlush();
            }
            finished();
        }
    };

    public long getmSetMaxSleepMS() {
        return mSetMaxSleepMS;
    }

    public float getmFPS() {
        return mFPS;
    }

    public void setmSetMaxSleepMS(long mSetMaxSleepMS) {
        this.mSetMaxSleepMS = mSetMaxSleepMS;
    }

    public void start(FrameCallback render) {
        // A second start while running is ignored, and the first callback is kept.
        if (running.get()) return;
        this.render = render;
        running.set(true);

        thread = new Thread(mRunnable, name);
        thread.start();
    }


    public boolean isRunning() {
        return running.get();
    }

    public long getmFramePerSec() {
        return mSetFramePerSec;
    }

    public void setFPS(int f) {
        mSetFramePerSec = f;
        // Integer division: 25 fps gives 40 ms and 1 fps gives 1000 ms; an f of 0 throws
        // ArithmeticException.
        mSetMaxSleepMS = 1000 / f;//每帧的毫秒数
    }

    public void stop() {
        if (!running.get()) return;
        running.set(false);
        if (thread != null) {
            // The interrupt cuts a sleep short, so the loop sees the cleared flag without waiting
            // out the period.
            thread.interrupt();
        }
        thread = null;
    }


    private void finished() {
        render.onFrameFinished();
        // The callback is dropped only if stop has already cleared the thread reference.
        if (thread == null) this.render = null;
    }

    private void checkFlush() {
        if (lastSecondStart == 0) {
            lastSecondStart = System.currentTimeMillis();
        }
        if (lastFrameStartTime == 0) {
            lastFrameStartTime = System.currentTimeMillis();
        }

        timeToFillRender();


        long current = System.currentTimeMillis();
        long deltaTime = current - lastSecondStart;
        if (deltaTime >= 1000) {//累积帧1秒后统计帧率
            // For example, 25 frames over 1250 ms gives 25 / 1.25 = 20.0 fps.
            float tp = (float) (deltaTime / 1000f);
            if (tp == 0) tp = 1;
            mFPS = (float) (countFrame / tp);
            mFPS = FloatChangeLength(mFPS, 10);
            lastSecondStart = current;
            countFrame = 0;
        }


        //计算休眠
        long frameTime = current - lastFrameStartTime;
        lastFrameStartTime = current;
        long sleepTime = frameTime < mSetMaxSleepMS ? (mSetMaxSleepMS - frameTime) : 1;
        try {

            Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        //重置帧开始时间
        lastFrameStartTime = System.currentTimeMillis();

    }


    private void timeToFillRender() {
        fillRender();
    }

    private void fillRender() {
        if (render != null) {
            if (running.get()) render.onBeforeFrame();
            if (running.get()) {
                render.onCallFrame();

                countFrame++;
            }
            if (running.get()) render.onFrameFinished();
        }
    }

    //按len倍数取整，如len=10保留一位小数

    public static float FloatChangeLength(float num, int len) {
        // Rounds to steps of 1/len; with len 10, 23.456 becomes round(234.56) / 10 = 23.5.
        float scale = len;
        return Float.valueOf(Math.round(num * scale) / scale);
    }

}
