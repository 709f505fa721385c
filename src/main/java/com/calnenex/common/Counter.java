package com.calnenex.common;

import android.util.Log;

/**
 * Counts events and, at the end of each frame of frameSec seconds (wall clock, closed by the next
 * count), sets numPerFrame to the events per second over that frame and reports it.
 */
public class Counter {

    public interface CounterCallback {
        void countNumPerFrame(float perFrame);
    }

    /** Events per second over the last whole frame; 0 until one has ended. */
    public volatile float numPerFrame = 0;

    private final String name;
    private int frameSec = 1;
    private boolean debug;
    private long frameStart;
    private long count;
    private CounterCallback callback;

    public Counter(String name) {
        this.name = name;
    }

    public void setFrameSec(int sec) {
        frameSec = sec > 0 ? sec : 1;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setCallback(CounterCallback callback) {
        this.callback = callback;
    }

    public synchronized void clear() {
        numPerFrame = 0;
        count = 0;
        frameStart = 0;
    }

    public synchronized void countNum(int n) {
        long now = System.currentTimeMillis();
        if (frameStart == 0) {
            frameStart = now;
        }
        count += n;
        long elapsed = now - frameStart;
        if (elapsed >= frameSec * 1000L) {
            numPerFrame = count * 1000f / elapsed;
            count = 0;
            frameStart = now;
            if (debug) {
                Log.d("Counter", toString());
            }
            if (callback != null) {
                callback.countNumPerFrame(numPerFrame);
            }
        }
    }

    @Override
    public String toString() {
        return name + ":" + numPerFrame + "/s";
    }
}
