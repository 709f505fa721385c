/*
 * Holds one decoded event (a type code, a millisecond offset and a long value) and reads meaning
 * from it: type checks, an on/off reading and a text label. EventPackageDecode fills each instance
 * through set and passes it to an EventListener. The static noiseEventsStatistics then turns a
 * list of these events into padded noise intervals.
 */
package com.valbedor.file.packages;

import java.util.ArrayList;

public class EventData {
	private int timeOffsetMs;
	private int type;
	private long value;
	
	public void set(int type, int timeOffsetMs, long value)
	{
		this.timeOffsetMs = timeOffsetMs;
		this.type=type;
		this.value=value;
	}
	
	public long getValue() {
		return value;
	}
	/**
	 * Noise and R-level events count as on for any non-zero value, negative ones included; every
	 * other type is on only when the value is exactly 1, so a value of 2 reads as off.
	 */
	public boolean switchOn() {
		if (isNoiseEvent())
		{
			if (value!=0)
				return true;
			else
				return false;
		}
		else if (isRlevelEvent())
		{
			if (value!=0)
				return true;
			else
				return false;
		}
		else
		{
			if (value==1)
				return true;
			else if(value==0)
				return false;
			else
				return false;
		}
	}
	
	/**
	 * 判断是否平滑事件
	 * 
	 * @return
	 */
	public boolean isSmoothEvent() {
		return type == 1;
	}
	
	public boolean isLeadOffEvent() {
		return type == 6;
	}

	
	public boolean isNoiseEvent() {
		return type == 4;
	}
	
	public boolean isRlevelEvent() {
		return type == 7;
	}
	
	public int getTimeMs() {
		return timeOffsetMs;
	}
	
	public int getType() {
		return type;
	}
	
	public String getValues() {
		return "["+value+"]";
	}

	@Override
	public String toString() {
		String name="", t, v = value+"";
		t=timeOffsetMs+"";
		switch (type) {
			case 1:
				name = "EVENT_SMOOTH";
				break;
			case 4:
				name = "EVENT_NOISE_LEVEL";
				break;
			case 6:
				name = "EVENT_LEAD_OFF";
				break;
			case 5:
				name = "EVENT_TIME";
				break;
			case 7:
				name = "EVENT_R_LEVEL";
				break;
			default:
				break;
		}
		// Unknown types leave the name empty, so type 3 at 1200 ms with value 5 prints as
		// [:1200:5].
		return "["+name+":"+t+":"+v+"]";
	}
	
	/**
	 * 噪声统计
	 * 
	 * @return
	 */
	static public ArrayList<int[]> noiseEventsStatistics(
			ArrayList<EventData> events) {

		ArrayList<int[]> result = new ArrayList<int[]>();

		int noiseStartTime = 0;
		int noiseEndTime = 0;
		boolean nowNoise = false;
		for (EventData ev : events) {
			if (ev.getType() == 4) {
				if (nowNoise) {//如果已经是噪声状态，那么判断，现在是否退出了噪声
					if (ev.getValue() == 0) {
						// 结束噪声
						nowNoise=false;
						// The start is pulled back 2000 ms and clamped at 0, and the end is pushed
						// out 1000 ms: noise from 5000 to 9000 gives {3000, 10000}, and a start at
						// 1500 gives 0.
						result.add(new int[]{noiseStartTime - 2000 - 0>0?noiseStartTime - 2000 - 0:0,//提前2秒
								ev.getTimeMs() + 1000 });//结束的时候微微延长了一秒
						noiseStartTime = 0;
						noiseEndTime = 0;
					} else {
						noiseEndTime = ev.getTimeMs();
					}
				} else {//如果不是噪声状态，那么判断是否进入了噪声状态
					// Negative levels never open an interval; these come from payload bytes above
					// 0x7F.
					if (ev.getValue() != 0 && ev.getValue() > 0) {
						// 开始噪声
						nowNoise = true;
						noiseStartTime = ev.getTimeMs();
					}
				}
				noiseEndTime = ev.getTimeMs();//更新最后的时间为这个噪声时间
			}
		}
		
		
		//如果结束的时候处于噪声噪声，那么用最后的时间
		if(nowNoise)
		{
			result.add(new int[]{noiseStartTime - 2000 - 0>0?noiseStartTime - 2000 - 0:0,//提前2秒
					noiseEndTime });//这里没有延长一段时间
		}
		return result;
	}

	
}
