/*
 * Runs a background loop that calls a SurfaceRender's onBeforeFrame, doDraw and onFrameFinished
 * once per pass. It counts frames to report FPS each second and sleeps to pace the passes toward
 * the set frame rate. start installs the render and a new thread, and is ignored while already
 * running. stop clears the thread reference and the running flag. The loop then exits once
 * isCurrentLoop sees that its own thread is no longer the stored one.
 */
package com.calnenex.osdk.ecgbrowser;

import java.util.concurrent.atomic.AtomicBoolean;

public class SurfaceRenderThread {
    public interface SurfaceRender {
        /**
         * 在绘制每一帧之前 执行
         */
        void onBeforeFrame();

        /**
         * 绘制
         */
        void doDraw();

        /**
         * 一帧绘制结束后执行
         */
        void onFrameFinished();
    }

    private float mFPS = 0;
    private long lastSecondStart = 0;
    private long countFrame = 0;

    private long mSetFramePerSec = 25;
    /**
     * This is the target frame time. It stays 0 until setFPS or setmSetMaxSleepMS sets it, and
     * with 0 each pass sleeps 1 ms.
     */
    protected long mSetMaxSleepMS = 0;


    private long lastFrameStartTime = 0;
    public long getmSetMaxSleepMS() {
        return mSetMaxSleepMS;
    }

    public float getmFPS() {
        return mFPS;
    }

    public void setmSetMaxSleepMS(long mSetMaxSleepMS) {
        this.mSetMaxSleepMS = mSetMaxSleepMS;
    }

    Thread thread = null;
    private AtomicBoolean running = new AtomicBoolean(false);

    String name = getClass().getSimpleName();

    SurfaceRender render = null;

    public synchronized void start(SurfaceRender render) {
        if (running.get()) {
            return;
        }
        this.render = render;
        running.set(true);
        thread =
                new Thread(new Runnable() {
                    public void run() {
                        while (isCurrentLoop()) {
                            checkFlush();
                        }
                        finished();
                    }
                }, name);
        thread.start();
    }

    public boolean isRunning() {
        return running.get();
    }

    public long getmFramePerSec() {
        return mSetFramePerSec;
    }

    /**
     * fps must be non-zero because of the integer division; 25 gives 40 ms.
     */
    public void setFPS(int fps) {
        mSetFramePerSec = fps;
        mSetMaxSleepMS = 1000 / fps;
    }

    public void stop() {
        if (!running.get()) {
            return;
        }
        thread = null;
        running.set(false);
    }


    /**
     * Clears render only if no newer start has replaced thread, so a stopped loop that ends late
     * does not drop the next loop's render.
     */
    private void finished() {
        synchronized (this) {
            if (thread == null || thread == Thread.currentThread()) {
                render = null;
            }
        }
    }

    private boolean isCurrentLoop() {
        return running.get() && thread == Thread.currentThread();
    }

    private void checkFlush() {
        if (lastSecondStart == 0) {
            lastSecondStart = System.currentTimeMillis();
        }

        if (lastFrameStartTime == 0) {
            lastFrameStartTime = System.currentTimeMillis();
        }

        SurfaceRender render = this.render;
        if (null != render) {
            // Each callback re-checks the loop, so a stop during a frame skips the remaining
            // callbacks.
            if (isCurrentLoop()) {
                render.onBeforeFrame();
            }
            if (isCurrentLoop()) {
                render.doDraw();
                countFrame++;
            }
            if (isCurrentLoop()) {
                render.onFrameFinished();
            }
        }

        long currentTime = System.currentTimeMillis();
        long time = currentTime - lastSecondStart;
        if (time >= 1000) {
            // Example: 26 frames in 1040 ms gives 25.0 FPS after rounding to one decimal.
            float second = time / 1000.0f;
            if (second == 0) {
                second = 1;
            }
            mFPS = countFrame / second;

            mFPS = FloatChangeLength(mFPS,10);

            lastSecondStart = currentTime;
            countFrame = 0;
        }

        long sleepMS = 1;
        // lastFrameStartTime is reset after each sleep, so costTime covers only the callbacks and
        // bookkeeping of this pass. With a 40 ms target and 15 ms of drawing, the thread sleeps 25
        // ms, and it sleeps 1 ms when a pass runs long.
        long costTime = currentTime - lastFrameStartTime;
        lastFrameStartTime = currentTime;
        if (costTime < mSetMaxSleepMS) {
            sleepMS = mSetMaxSleepMS - costTime;
        } else {
            sleepMS = 1;
        }
        try {
            Thread.sleep(sleepMS);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        lastFrameStartTime = System.currentTimeMillis();
    }

    public static float FloatChangeLength(float f, int len) {
        float scale = len;
        return Float.valueOf(Math.round(f * scale) / scale);
    }
}
