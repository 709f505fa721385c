/*
 * Tracks a screen-lock flag and the geometry used to draw and dismiss the lock, shared through one
 * lazily created instance. changeRect centres the lock image inside a given screen rectangle and
 * sizes a touch area around it. drawScreenLock paints only while locked, and ontouch clears the
 * lock when a touch lands in that area. lasttime records the last activity for the 3000 ms timeout
 * in checkLock.
 */
package com.valbedor.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class ScreenLock {

	static ScreenLock shareScreenLock;

	public static ScreenLock getShareScreenLock() {

		if (shareScreenLock == null) {
			shareScreenLock = new ScreenLock();
		}
		return shareScreenLock;
	}

	ScreenLock() {

	}

	public boolean isLocked() {
		return screenLocked;
	}

	public void setLocked(boolean screenLocked) {
		this.screenLocked = screenLocked;
	}

	boolean screenLocked = false;
	long lasttime = 0;
	Bitmap screenlock;
	Rect screenlockTouchRect = new Rect();
	Rect screenRect=new Rect();
	int img_left = 0;
	int img_top = 0;

	public void drawScreenLock(Canvas canvas) {
		if (!this.screenLocked) {
			return;
		}
		if (screenlock != null) {
			canvas.drawBitmap(screenlock, img_left, img_top, null);
		}
		Paint mPaint = new Paint();
		mPaint.setColor(Color.TRANSPARENT);
		mPaint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(screenlockTouchRect, mPaint);
	}

	public void changeRect(Rect screen) {
		screenRect = screen;
		int screenWidth = screenRect.width();
		int screenHeight = screenRect.height();
		// 80 px is the fallback size when no lock image is set.
		int lockWidth = 80;
		int lockHeight = 80;
		if (screenlock != null) {
			lockWidth = screenlock.getWidth();
			lockHeight = screenlock.getHeight();
		}
		
		// touch area is twice the lock image size, centred in the screen
		int top = (screenHeight - lockHeight * 2) / 2;
		int left = (screenWidth - lockWidth * 2) / 2;
		
		int imgtop = (screenHeight - lockHeight) / 2;
		int imgleft = (screenWidth - lockWidth) / 2;
		// Example, 800x480 at the origin with the 80 px default: the image sits at (360, 200) and
		// the touch area spans (320, 190) to (480, 320), its top pushed 30 px down.
		this.img_left = screenRect.left + imgleft;
		this.img_top = screenRect.top + imgtop;
		screenlockTouchRect.set(screenRect.left + left, screenRect.top + top + 30,
				screenRect.left + left + lockWidth * 2, screenRect.top + top
						+ lockHeight * 2);
	}

	public void ontouch(int x, int y) {
		// While locked, a touch inside the touch area unlocks and stamps lasttime as the latest
		// activity; a touch while unlocked leaves the lock off.
		if (checkSetLockOpen()) {
			if (this.screenLocked) {
				if (screenlockTouchRect.contains(x, y)) {
					screenLocked = false;
					active();
				}
			}else {
				this.checkLock();
			}
		}
		else
		{
			this.screenLocked = false;
		}
	}

	public void keyPressed() {
		if (checkSetLockOpen()) {
			if (this.screenLocked) {
			}else {
				this.checkLock();
			}
		}
		else
		{
			this.screenLocked = false;
		}
	}

	private void checkLock() {
		// Locks once at least 3000 ms have passed since lasttime; otherwise it only refreshes
		// lasttime.
		long sub = System.currentTimeMillis() - lasttime;
		if (sub >= 3000) {
			this.screenLocked = true;

		} else {
			this.active();
		}
	}

	private void active() {
		lasttime = System.currentTimeMillis();
	}

	private boolean checkSetLockOpen() {
		return this.screenLocked;
	}
}
