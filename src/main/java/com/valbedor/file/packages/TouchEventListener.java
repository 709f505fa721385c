/*
 * Callback interface with one no-argument method that signals a touch-screen event.
 */
package com.valbedor.file.packages;

public interface TouchEventListener {
	//触屏事件监听器
	public void touchEvent();
}
