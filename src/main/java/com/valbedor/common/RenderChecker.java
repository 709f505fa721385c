package com.valbedor.common;

/**
 * Counts the frames a view draws and gives the rate of the last whole second, beside the rate the
 * view aims at.
 */
public class RenderChecker {
	private int topFps;
	private int topFrameTimeMs;
	private long secondStart = 0;
	private int frames = 0;
	private float currentFps = 0;

	public void clear() {
		secondStart = 0;
		frames = 0;
		currentFps = 0;
	}

	public void setTopFps(int fps) {
		topFps = fps;
		topFrameTimeMs = fps > 0 ? 1000 / fps : 0;
	}

	public long getTopFps() {
		return topFps;
	}

	public void setTopFrameTimeMs(int ms) {
		topFrameTimeMs = ms;
		topFps = ms > 0 ? 1000 / ms : 0;
	}

	/** Called once per frame drawn. */
	public void draw() {
		long now = System.currentTimeMillis();
		if (secondStart == 0) {
			secondStart = now;
		}
		frames++;
		long time = now - secondStart;
		if (time >= 1000) {
			currentFps = Math.round(frames * 10000f / time) / 10f;
			secondStart = now;
			frames = 0;
		}
	}

	public float getCurrentFps() {
		return currentFps;
	}
}
