package com.valbedor.file.packages;

/**
 * Event codes run 0x00..0x07. The switch values 0 and 1 overlap EVENT_TOUCH and EVENT_SMOOTH.
 */
public interface EventConstant {
	byte EVENT_TOUCH =0x00;//0x00 (00)	 (00)	  触摸事件 触摸="0"
	byte EVENT_SMOOTH =0x01;//0x01 (01)	 (01)	  顺滑事件 0x01(顺滑)="1"
	byte EVENT_0_5HZ_FILTER =0x02;//0x02 (02)	 (02)	 0.5Hz高通滤波
	byte EVENT_0_05HZ_FILTER =0x03;//0x03 (03)	 (03)	 0.05Hz高通滤波
	byte EVENT_NOISE_LEVEL = 0x04;//0x04 (04)	 (04)	 噪音等级
	byte EVENT_TIME =0x05;//0x05(05)	 (05)	 时间同步事件 时间同步
	byte EVENT_LEAD_OFF =0x06;//0x06 (06)	 (06)	   导联脱落事件
	byte EVENT_R_LEVEL =0x07;//0x07 (07)	 (07)	  R波大小事件 1 mv = "100f"
	
	byte EVENT_SWITCH_OFF =0x00;//关
	byte EVENT_SWITCH_ON =0x01;//开

}
