package com.valbedor.file.packages;

import java.io.IOException;

/**
 * 事件数据协议打包器
 * 
 * 
 */
public class EventPackageEncode extends DataPackageMaker {

	/**
	 * 初始化
	 */
	public EventPackageEncode() {

		setId(PackageId.PACKAGE_ID_EVENT);
	}
	
	/**
	 * 添加平滑滤波事件
	 * 
	 * @param timeOffsetFromNow
	 *            时间偏移量
	 * @param setOrResetOrNot
	 *            设置位或者清除位
	 */
	public void addSmoothEvent(int timeOffsetFromNow,boolean setOrResetOrNot) {
	
		addEvent((byte) 1, timeOffsetFromNow, new byte[] {(byte) (setOrResetOrNot ? 1 : 0)});
	}
	
	/**
	 * 添加噪声事件
	 * 
	 * @param timeOffsetFromNow
	 * @param noiseLevel
	 */
	public void addNoiseEvent(int timeOffsetFromNow, byte noiseLevel) {
		addEvent((byte) 4, timeOffsetFromNow, new byte[] {
				noiseLevel });
	}


	/**
	 * 添加脱落事件
	 * @param timeOffsetFromNow
	 * @param offOrReconnect
	 */
	public void addLeadOffEvent(int timeOffsetFromNow, boolean offOrReconnect) {
		addEvent((byte) 6, timeOffsetFromNow, new byte[] {(byte) (offOrReconnect ? 1 : 0)});
	}

	/**
	 * 添加R的等级
	 * @param timeOffsetFromNow
	 * @param rLevel
	 */
	public void addR_LevelEvent(int timeOffsetFromNow,byte rLevel) {
		addEvent((byte) 7, timeOffsetFromNow, new byte[] {rLevel});
	}
	
	/**
	 * 添加时间事件
	 * @param timeOffsetFromNow
	 * @param h
	 * @param m
	 * @param s
	 * @param year
	 * @param day
	 * @param month
	 */
	public void addTimeEvent(int timeOffsetFromNow,byte h,byte m,byte s,byte year,byte day,byte month) {
		addEvent((byte) 5, timeOffsetFromNow, new byte[] {h,m,s,year,day,month});
	}
	
	/**
	 * 添加一个事件
	 * 
	 * @param eventType
	 *            事件代码
	 * @param timeOffsetFromNow
	 *            时间偏移量
	 * @param values
	 *            参数
	 */
	public void addEvent(byte eventType, int timeOffsetFromNow, byte[] values) {

		synchronized (buffer) {

			try {
				dos.writeByte(eventType);
				short[] timeOffset = PackageAble.intTo2Short(timeOffsetFromNow);
				dos.writeShort(timeOffset[0]);
				dos.writeShort(timeOffset[1]);
				dos.write(values);
				dos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

}
