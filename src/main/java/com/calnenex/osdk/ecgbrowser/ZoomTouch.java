/*
 * Turns touch events into TouchZoomEvent calls. A down inside zoomR fires XY zoom in for its left
 * third and XY zoom out for its middle third. A two-finger move compares the gap between the
 * fingers before and after, chooses the axis from how steeply both fingers moved, and fires at
 * most one call per WAIT_TIME milliseconds. The listener must be set through setTouchEvent before
 * any call fires. Up events reset the stored positions so the next gesture starts fresh.
 */
package com.calnenex.osdk.ecgbrowser;

import android.graphics.RectF;
import android.view.MotionEvent;

public class ZoomTouch {
    TouchZoomEvent mTouchEvent;
    static final int NO_POINT = -1;
    static final long WAIT_TIME = 300;


    private float oldX = NO_POINT;
    private float oldY = NO_POINT;

    private float oldX2 = NO_POINT;
    private float oldY2 = NO_POINT;

    static final int NO_EVENT = 0;
    static final int ZOOM_XY_IN_EVENT = 1;
    static final int ZOOM_XY_OUT_EVENT = -1;
    static final int ZOOM_X_IN_EVENT = 2;
    static final int ZOOM_X_OUT_EVENT = -2;
    static final int ZOOM_Y_IN_EVENT = 3;
    static final int ZOOM_Y_OUT_EVENT = -3;


    /**
     * Time of the last fired zoom, used to throttle repeated calls.
     */
    long mTime = 0;
    private RectF zoomR = new RectF();
    boolean isZoomEnabled = true;

    public void setTouchEvent(TouchZoomEvent mDoubleTouchEvent) {
        this.mTouchEvent = mDoubleTouchEvent;
    }


    static final long DISTANCE = 900;

    public boolean handleTouch(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                oldX = event.getX(0);
                oldY = event.getY(0);

                if (isZoomEnabled && zoomR.contains(oldX, oldY)) {
                    if (oldX < (zoomR.left + zoomR.width() / 3)) {
                        mTouchEvent.zoomInXY();
                    } else if (oldX < (zoomR.left + (2 * zoomR.width() / 3))) {
                        mTouchEvent.zoomOutXY();
                    }
                    return true;
                }

                break;

            case MotionEvent.ACTION_MOVE:
                // Both values are negative when no down has arrived since start or since a
                // pointer-up, so such moves are ignored.
                if (oldX < 0 && oldY < 0) {
                    return false;
                }

                float newX = event.getX(0);
                float newY = event.getY(0);
                // With one finger, a move only updates the first pointer's position.
                if (event.getPointerCount() <= 1) {
                    oldX = newX;
                    oldY = newY;
                    return false;
                }

                // Needs a recorded second pointer. Both coordinates are NO_POINT initially and after
                // an up event, or the pointer's position once stored below.
                if (!(oldX2 >= 0 || oldY2 >= 0)) {
                    oldX2 = event.getX(1);
                    oldY2 = event.getY(1);
                    oldX = newX;
                    oldY = newY;
                    return false;
                }


                if (isZoomEnabled) {

                    // Moves within 300 ms of the last fired zoom are ignored and leave the stored
                    // positions unchanged.
                    long cutTime = System.currentTimeMillis() - mTime;
                    if (cutTime < WAIT_TIME) {
                        return false;
                    }
                    float oldGap = Math.abs(oldX - oldX2);
                    float newGap = Math.abs(newX - event.getX(1));

                    float oldGapY = Math.abs(oldY - oldY2);
                    float newGapY = Math.abs(newY - event.getY(1));

                    //斜率
                    float moveStep1 = Math.abs((newY - oldY) / (newX - oldX));
                    float moveStep2 = Math.abs((event.getY(1) - oldY2) / (event.getX(1) - oldX2));

                    // If both fingers have slopes below 0.577, the motion counts as horizontal and
                    // picks the X axis. Both above 1.732 picks Y, and both in between picks XY;
                    // mixed slopes fire nothing. A finger that moved straight up gives an infinite
                    // slope and counts as vertical. A finger that did not move gives NaN and fails
                    // every test.
                    if (moveStep1 <= 0.577 && moveStep2 <= 0.577) {
                        // Only gap ratios between 0.909 and 1.1 act. An old gap of 100 and a new
                        // gap of 105 give 1.05, a growing gap, which fires zoomOutX; a jump to 120
                        // fires nothing. A ratio of exactly 1 fires nothing either.
                        double newGapD = newGap / oldGap;
                        if (newGapD > 0.909 && newGapD < 1.1) {
                            if (newGapD > 1) {
                                mTouchEvent.zoomOutX();
                                mTime = System.currentTimeMillis();
                                return true;
                            } else if (newGapD < 1) {
                                mTouchEvent.zoomInX();
                                mTime = System.currentTimeMillis();
                                return true;
                            }
                        }
                    } else if (moveStep1 >= 1.732 && moveStep2 >= 1.732) {
                        double newGapD = newGapY / oldGapY;
                        if (newGapD > 0.909 && newGapD < 1.1) {
                            if (newGapD > 1) {
                                mTouchEvent.zoomOutY();
                                mTime = System.currentTimeMillis();
                                return true;
                            } else if (newGapD < 1) {
                                mTouchEvent.zoomInY();
                                mTime = System.currentTimeMillis();
                                return true;
                            }
                        }
                    } else if (moveStep1 > 0.577 && moveStep1 < 1.732 && moveStep2 > 0.577 && moveStep2 < 1.732) {
                        double newGapD = 0;
                        // For diagonal moves, the gap ratio comes from whichever axis the first
                        // finger moved farther along.
                        if (Math.abs(newX - oldX) >= Math.abs(newY - oldY)) {
                            newGapD = newGap / oldGap;
                        } else {
                            newGapD = newGapY / oldGapY;
                        }
                        if (newGapD > 0.909 && newGapD < 1.1) {
                            if (newGapD > 1) {
                                mTouchEvent.zoomOutXY();
                                mTime = System.currentTimeMillis();
                                return true;
                            } else if (newGapD < 1) {
                                mTouchEvent.zoomInXY();
                                mTime = System.currentTimeMillis();
                                return true;
                            }
                        }
                    }

                    // Reached only when no zoom fired. After a fired zoom the old positions stay,
                    // so the next comparison after the wait uses the same baseline.
                    oldX2 = event.getX(1);
                    oldY2 = event.getY(1);
                }
                // 记录新的第一个节点到原来的地方去,意思继续等待move
                oldX = newX;
                oldY = newY;

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // ACTION_UP resets the first pointer to 0 so the negative check accepts later moves,
                // and the second to NO_POINT. POINTER_UP sets the first pointer to NO_POINT too.
                oldX = 0;
                oldY = 0;

                oldX2 = NO_POINT;
                oldY2 = NO_POINT;
                if (action == MotionEvent.ACTION_POINTER_UP) {
                    oldX = NO_POINT;
                    oldY = NO_POINT;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Only the XY event codes count; the X and Y codes return false from both methods.
     */
    public static boolean isZoomIn(int zoomevent) {
        return zoomevent == ZOOM_XY_IN_EVENT;
    }

    public static boolean isZoomOut(int zoomevent) {
        return zoomevent == ZOOM_XY_OUT_EVENT;
    }

}
