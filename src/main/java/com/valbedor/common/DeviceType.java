/*
 * Describes what each kind of recording device has, such as a timer and event-id checking, with
 * one enum constant per kind. Each constant builds a single DeviceType in its constructor and
 * hands it out through getType(). The static getType(int) maps the numeric codes 0, 1 and 2 back
 * to those constants.
 */
package com.valbedor.common;

public class DeviceType {
	public boolean hasTimer = false;
	public boolean checkEventId = true;
	public byte deviceType = -1;
	public boolean hasAcc = false;
	public boolean hasBat = false;
	public boolean hasFlash = false;
	public boolean hasTemp = false;
	
	static final boolean NO_TIMER = false;
	static final boolean  WITH_TIMER 	 = true;
	static final boolean  NEED_CHECK_EVENT_ID = true;
	static final boolean  UN_CHECK_EVENT_ID   = false;
	/**
	 * These codes are stored as deviceType and are also the cases matched in getType(int).
	 */
	public static final byte DEVICE_TYPE_A04  = 0;
	public static final byte DEVICE_TYPE_A05  = 1;
	public static final byte DEVICE_TYPE_USB  = 2;

	
	DeviceType( byte deviceType,boolean hasTimer ,boolean checkEventId,boolean hasAcc,boolean hasBat,boolean hasFlash,boolean hasTemp){
		this.deviceType = deviceType;
		this.hasTimer   = hasTimer;
		this.checkEventId = checkEventId;
		this.hasAcc   = false;
		this.hasBat   = false;
		this.hasFlash = false;
		this.hasTemp  = false;
	}
	
	public enum DEVICE_TYPE {
		A04(DEVICE_TYPE_A04,NO_TIMER,NEED_CHECK_EVENT_ID,true,true, false,false),
		A05(DEVICE_TYPE_A05,WITH_TIMER,NEED_CHECK_EVENT_ID,false,false,false,false),
		USB(DEVICE_TYPE_USB,NO_TIMER,UN_CHECK_EVENT_ID,false,false,false,false);

		/**
		 * Built once per constant and shared, so its public fields are seen, and can be changed,
		 * by every user of that constant.
		 */
		final DeviceType type;

		DEVICE_TYPE( byte deviceType,boolean hasTimer ,boolean checkEventId,boolean hasAcc,boolean hasBat,boolean hasFlash,boolean hasTemp) {
			type = new DeviceType(deviceType,hasTimer,checkEventId,hasAcc,hasBat,hasFlash,hasTemp);
		}

		public DeviceType getType() {
			return type;
		}
	}
	
	/**
	 * For example, getType(1) returns A05, while any code other than 0, 1 or 2, such as 7, returns
	 * null, which callers must handle.
	 */
	public static DEVICE_TYPE getType(int type) {
		switch (type) {
			case (int) DEVICE_TYPE_A04:
				return DEVICE_TYPE.A04; 
			case (int) DEVICE_TYPE_A05:
				return DEVICE_TYPE.A05; 
			case (int) DEVICE_TYPE_USB:
				return DEVICE_TYPE.USB; 
		}
		return null;
	}
}
