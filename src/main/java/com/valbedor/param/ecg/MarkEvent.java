/*
 * Holds one event mark: a type code from the constants below and the ECG count at which it
 * occurred. set overwrites both values, and the copy constructor takes them from another mark.
 */
package com.valbedor.param.ecg;

public class MarkEvent implements SingleMark {

	public static final byte MARK_EVENT_ACC = 0x30;
	// 滚动
	public static final byte MARK_EVENT_TEMP = 0x20;
	// 体温
	public static final byte MARK_EVENT_HR = 0x10;
	// 心率
	public static final byte MARK_EVENT_TOUCH = 0x00;
	// 图标无意义
	public static final byte MARK_EVENT_INDEX = -1;
	// 唯一值

	long ecgCount;

	byte type;

	/**
	 * Leaves type 0, which equals MARK_EVENT_TOUCH, and ecgCount 0.
	 */
	public MarkEvent() {
		super();
	}

	public MarkEvent(byte type, long ecgCount) {
		set(type, ecgCount);
	}

	public MarkEvent(MarkEvent info) {
		set(info.getType(), info.getEcgCount());
	}

	public void set(byte type, long ecgCount) {
		this.type = type;
		this.ecgCount = ecgCount;
	}

	/**
	 * 事件代码
	 */
	public byte getType() {
		return type;
	}

	/**
	 * 对应心电的TIME_STAMP
	 */
	public long getEcgCount() {
		return ecgCount;
	}

	@Override
	public String toString() {
		return "MarkEvent : type=" + type + ",ecgCount=" + ecgCount;
	}
}
