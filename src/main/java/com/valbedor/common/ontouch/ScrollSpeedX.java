/*
 * Turns successive horizontal scroll distances into an auto-scroll mode and drives it through the
 * SetSpeed callback. checkScrollXspeed moves to state TOUCH_1 on a first scroll. A following
 * scroll in the same direction switches it to TOUCH_2, which is rolling and calls scrollStart. A
 * direction change, or more than one second since the last recorded scroll, resets the state to
 * STOP. While rolling, updateScrollXspeed has to be called again and again, and each call moves
 * the view by the time elapsed since the previous one.
 */
package com.valbedor.common.ontouch;

import android.util.Log;

	public class ScrollSpeedX {

		static final int DEF_SPEED = 10;
		static final int BETWEEN_2_SCROLL_TIME = 1000;//1秒内2个连续滚动

		public static final int DIR_NONE = 0;
		public static final int DIR_LEFT = 1;
		public static final int DIR_RIGHT = 2;
		public static final int DIR_UP = 3;
		public static final int DIR_DOWN = 4;

		static final int SCROLL_X_STATE_STOP = 0;
		static final int SCROLL_X_STATE_TOUCH_1 = 1;
		static final int SCROLL_X_STATE_TOUCH_2 = 2;

		private int scrollXspeed = SCROLL_X_STATE_STOP;
		private long lastScrolTime = 0;
		private int lastDirection = DIR_NONE;
		long lastUpdateTime =  0;

		private SetSpeed mSetSpeed;

		public ScrollSpeedX(SetSpeed mSetSpeed) {
			this.mSetSpeed = mSetSpeed;
		}

		/**
		 * 判断当前的滑动速度，是否超过停止条件
		 * 
		 * @param distanceX
		 *            滑动距离，负数为向左
		 */
		public void checkScrollXspeed(float distanceX) {
			int direction = (distanceX < 0) ? DIR_LEFT : DIR_RIGHT;// ①判断滑动方向
			long now = System.currentTimeMillis();// ②计算2次滑动中间经过了多少时间
			// A zero time means no previous scroll is recorded and counts as exactly 1000 ms,
			// which is not over the limit. The resets below set it back to zero, so after a
			// direction change the next scroll in the same direction starts rolling whatever the
			// delay.
			long ms = (lastScrolTime == 0) ? BETWEEN_2_SCROLL_TIME : (now - lastScrolTime);
			final boolean reach2sec = ms > BETWEEN_2_SCROLL_TIME;
			boolean dirChange = direction != lastDirection;
			changeDirection(direction);
			lastScrolTime = now;

			if (dirChange) {
				initScrolXspeed();// 清理上一次数据				
			}
			if (reach2sec) {
				initScrolXspeed();// 清理上一次数据
				return;
			}

			switch (scrollXspeed) {
			case SCROLL_X_STATE_STOP: {

					scrollXspeed = SCROLL_X_STATE_TOUCH_1;
				break;
			}
			case SCROLL_X_STATE_TOUCH_1:
			case SCROLL_X_STATE_TOUCH_2: {

					startRolling();
					

				break;
			}

			default: {
				Log.e(getClass().getSimpleName(), "scrollXspeed 参数错误=" + scrollXspeed);
				initScrolXspeed();
				break;
			}
			}

		}

		private boolean isAutoScrolling() {
			return SCROLL_X_STATE_TOUCH_2 == scrollXspeed;
		}

		/**
		 * 自动滚动时按经过的时间更新位置
		 */
		public void updateScrollXspeed() {

			if (!isAutoScrolling())
				return;
			
			// Example: 100 px/s from the callback becomes 130 px/s, and 50 ms since the last
			// update gives 6.5 px, negated to -6.5 when rolling right. The first update after
			// startRolling only records the time and moves 0.
			float scrollXspeed = mSetSpeed.getPixelsPerSeconds()*1.3f;

			long now = System.currentTimeMillis();
			if(lastUpdateTime==0){
				lastUpdateTime = now;
			}
			float vx = (now -  lastUpdateTime)/1000.0F * (scrollXspeed);
			lastUpdateTime  = now;

			switch(lastDirection){
			case DIR_RIGHT:vx *= -1;break;
			case DIR_LEFT:break;
			default:break;
			}
			mSetSpeed.moveX(vx);
		}

	   public void stopScroll(){
		   initScrolXspeed();
	   };
	   public void startScroll(int dir){
		   switch(dir){		   
		   case DIR_LEFT:
		   case DIR_RIGHT:{
			   startRolling();
			   // Rolling starts before the direction is set; directions other than left and right
			   // are ignored.
			   changeDirection(dir);
		   }
		   break;		   
		   }
	   };		   
		
		private synchronized void changeDirection(int direction){
			this.lastDirection = direction;
			mSetSpeed.newDirction(direction);
		};

		private void startRolling() {
			// 可能再次触发
			if (scrollXspeed == SCROLL_X_STATE_TOUCH_2) {
				return;
			}
			scrollXspeed = SCROLL_X_STATE_TOUCH_2;
			lastUpdateTime = 0;

			mSetSpeed.scrollStart();
		}

		private void stopRolling() {
			// 当用户再次在屏幕上停止时
			if (scrollXspeed == SCROLL_X_STATE_STOP) {
				return;
			}

			scrollXspeed = SCROLL_X_STATE_STOP;
			lastUpdateTime = 0;

			mSetSpeed.scrollStop();
		}

		public void initScrolXspeed() {
			stopRolling();
			lastScrolTime = 0;
			
		}

		public interface SetSpeed {
			
			public void newDirction(int Dir);
			
			public void scrollStart();

			public void scrollStop();
			
			public float getPixelsPerSeconds();
			
			public void moveX(float vx);
		}

	}
