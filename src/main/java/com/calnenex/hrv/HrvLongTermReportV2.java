package com.calnenex.hrv;

import java.util.ArrayList;

/**
 * A long-term HRV report: one result per 5-minute slot in time order, and the whole-day summary.
 */
public class HrvLongTermReportV2 {

	public ArrayList<HrvResult> resultList = new ArrayList<HrvResult>();
	public Summary summary = new Summary();

	public static class Summary {
		public HrvResult result;
	}
}
