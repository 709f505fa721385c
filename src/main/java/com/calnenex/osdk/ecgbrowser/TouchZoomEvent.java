/*
 * Callbacks that ZoomTouch fires to zoom both axes, X only, or Y only.
 */
package com.calnenex.osdk.ecgbrowser;

public interface TouchZoomEvent {
    void zoomInXY();

    void zoomOutXY();

    void zoomInX();

    void zoomOutX();

    void zoomInY();

    void zoomOutY();
}
