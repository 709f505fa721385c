/*
 * Paces frames on top of a SurfaceRenderThread set to 250 ticks per second. Each tick runs
 * checkFrame, which starts a new frame only once the interval from setFps has elapsed. Two state
 * fields cooperate: renderStart and renderStop set drawState from outside, and renderState tracks
 * whether a frame is idle, rendering or ready. A frame whose doDraw makes no renderStart call
 * finishes at once; otherwise it finishes on the tick after renderStop. The measured rate counts
 * renderStop calls per second.
 */
package com.valbedor.common;

import android.content.Context;
import android.util.Log;

import com.valbedor.common.SurfaceRenderThread.SurfaceRender;

public class OnCallRenderThread {
	static final boolean DEBUG_LOG = false;
	
	static final int drawStateIdle = 0, drawStateStartMessage = 1,
			drawStateDrawStart = 2, drawStateDrawStop = 3;
	static final int renderStateIdle = 0, renderStateRendering = 1,
			renderStateImageReady = 2;
	private int renderState = renderStateIdle;
	private int drawState = drawStateIdle;
	private long drawFirstFrameTimeMs = 0;
	private long drawFrameCount = 0;
	private long wantFrameTimeMsPerSecond = 0;
	
	private SurfaceRender mRender = null;
	
	public OnCallRenderThread(Context context) {
		mSurfaceRenderThread = new SurfaceRenderThread(context);
		// A short tick so checkFrame polls often; actual pacing comes from
		// wantFrameTimeMsPerSecond.
		mSurfaceRenderThread.setFPS(250);
		
	}
	
	private SurfaceRenderThread mSurfaceRenderThread;
	
	public void start(SurfaceRender render) {
		mRender = render;
		// Counters and both states are reset so a restart begins a fresh measurement;
		// lastRenderTimeMs keeps its earlier value.
		drawFrameCount = 0;
		drawFirstFrameTimeMs = 0;
		renderState = renderStateIdle;
		drawState = drawStateIdle;
		lastCountFpsMs = 0;
		lastCountFrame = 0;
		mSurfaceRenderThread.start(new SurfaceRender() {
			
			@Override
			public void onBeforeFrame() {
				
			}
			
			@Override
			public void onFrameFinished() {
				
			}
			
			@Override
			public void doDraw() {
				checkFrame();
				
			}
		});
	}
	
	public boolean isRunning() {
		return mSurfaceRenderThread.isRunning();
	}
	
	public void stop() {
		mSurfaceRenderThread.stop();
	}
	
	public void renderStart() {
		
		drawState = drawStateDrawStart;
	}
	
	public void renderStop() {
		// Each stop counts as one drawn frame for countFps.
		drawState = drawStateDrawStop;
		drawFrameCount++;
	}
	
	public void setFps(int FramePerSecond) {
		// Caps the rate at 1000 and rounds the interval: 60 gives 16.67, stored as 17 ms. A rate
		// of 0 gives an infinite interval that rounds to Integer.MAX_VALUE ms, so frames
		// effectively never start. Until this is called the interval is 0 and every tick may
		// render.
		if (FramePerSecond > 1000)
			FramePerSecond = 1000;
		float fpsMs = 1000f / FramePerSecond;
		wantFrameTimeMsPerSecond =
			Math.round(fpsMs);
	}
	
	private void checkFrame() {
		switch (drawState) {
		
		// A start request frees a ready frame so a new one may begin on this tick.
		case drawStateDrawStart:
			if (renderState == renderStateImageReady) {
				renderState = renderStateIdle;
			}
			break;
		case drawStateDrawStop:
			// On stop, a rendering frame is completed (onFrameFinished, then ready) and a ready
			// one becomes idle; drawState returns to idle either way.
			if (renderState == renderStateImageReady) {
				renderState = renderStateIdle;
			} else if (renderState == renderStateRendering) {
				if (mRender != null) {
					mRender.onFrameFinished();
				}
				renderState = renderStateImageReady;
			}
			drawState = drawStateIdle;

			break;
		}
		
		if (renderState == renderStateIdle) {
			if (checkFps()) {
				renderState = renderStateRendering;
				if (mRender != null) {
					
					mRender.onBeforeFrame();
					mRender.doDraw();
					// no external renderStart/renderStop: the frame is complete now
					if (drawState == drawStateIdle) {
						mRender.onFrameFinished();
						renderState = renderStateImageReady;
					}
				}
			}
		}
		countFps();
	}
	
	private long lastRenderTimeMs = 0;
	
	private boolean checkFps() {
		long currentTimeMillis = System.currentTimeMillis();
		// The first call seeds the timer with now, so it passes at once only when the interval is
		// 0; each pass resets the timer and records the first frame's time for the average.
		if (lastRenderTimeMs == 0) {
			lastRenderTimeMs = currentTimeMillis;
			
		}
		long timeSub = currentTimeMillis - lastRenderTimeMs;
		
		boolean render = wantFrameTimeMsPerSecond <= timeSub ? true : false;
		
		if (render) {
			lastRenderTimeMs = currentTimeMillis;
			if (drawFirstFrameTimeMs == 0) {
				drawFirstFrameTimeMs = currentTimeMillis;
			}
		}
		
		return render;
	}
	
	private long lastCountFpsMs = 0;
	private long lastCountFrame = 0;
	
	private void countFps() {
		long currentTimeMillis = System.currentTimeMillis();
		if (lastCountFpsMs == 0) {
			lastCountFpsMs = currentTimeMillis;
		}
		if (lastCountFrame == 0) {
			lastCountFrame = drawFrameCount;
		}
		
		long timeSub = currentTimeMillis - lastCountFpsMs;
		if (timeSub >= 1000) {
			// Example: 45 stops over 1500 ms give 45 / 1.5 = 30 fps.
			float fps = drawFrameCount - lastCountFrame;
			fps = fps / (timeSub / 1000f);
			
			lastCountFrame = drawFrameCount;
			
			lastCountFpsMs = currentTimeMillis;
			
			realFramePerSec = fps;
			float avgFps = (currentTimeMillis - drawFirstFrameTimeMs) / 1000f;
			avgFps = drawFrameCount / avgFps;
			Log.w("OnCallThread", "---countFps--- fps:" + fps + ",avgFps:"
				+ avgFps);
			
		}
		
	}
	
	private float realFramePerSec = 0;
	
	public float getmFramePerSec() {
		return realFramePerSec;
	}
}
