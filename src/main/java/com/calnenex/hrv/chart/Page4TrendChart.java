/*
 * Builds a report page of five stacked trend charts from one long-term HRV report, covering TP,
 * msHCS, LF/HF, msSN and msVN. setReport turns the report's per-segment result list into one chart
 * per metric, with its summary value printed beside it, and adds each to the inherited chart list.
 * render then lets PageContainer draw the frame and every added chart, and draws the page title
 * over them. setReport must run before render, or the page shows only its frame and title.
 */
package com.calnenex.hrv.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.calnenex.hrv.HrvLongTermReportV2;
import com.calnenex.hrv.HrvResult;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class Page4TrendChart extends PageContainer {

	protected DecimalFormat df = new DecimalFormat("0.00");
	protected DecimalFormat df3 = new DecimalFormat("0.000");

	private HrvLongTermReportV2 mReport;

	public Page4TrendChart(String top, String bottom, int wmm, int hmm, float dpmm) {
		super(top, bottom, wmm, hmm, dpmm);
	}

	/**
	 * Copies each segment's msHCS into a double array in list order and gives it fixed bounds of
	 * 10 and 0 with step 1. An empty list yields an empty series.
	 */
	private floatValueTimeChart create_msHCSChart(ArrayList<HrvResult> list) {
		floatValueTimeChart mValueTimeChart = new floatValueTimeChart();

        int size = list.size();
        double[] tp = new double[size];
        Log.e("Page4TrendChart", "---msHCS---size:" + size);
        for (int i = 0; i < tp.length; i++) {
        	tp[i] = list.get(i).msHCS;;
        }

        mValueTimeChart.setUint("", 10, 0,1, tp);
        mValueTimeChart.setTitle("msHCS 心脏协调分数");
		return mValueTimeChart;
	}

	/**
	 * Same pattern as the msHCS chart, with LF_HF per segment and the same fixed 10 and 0 bounds
	 * with step 1.
	 */
	private floatValueTimeChart createHF_LFChart(ArrayList<HrvResult> list) {
		floatValueTimeChart mValueTimeChart = new floatValueTimeChart();

		int size = list.size();
		double[] tp = new double[size];
        Log.e("Page4TrendChart", "---LF/HF---size:" + size);
		for (int i = 0; i < tp.length; i++) {
            tp[i] = list.get(i).LF_HF;
		}

		mValueTimeChart.setUint("",10, 0, 1, tp);
		mValueTimeChart.setTitle("LF/HF");
		return mValueTimeChart;
	}
	
	/**
	 * Needs a non-empty list, because the first element seeds both max and min and list.get(0)
	 * throws on an empty list. Each TP is cast to int before it is stored and compared, so bounds
	 * and plotted values lose their fractions.
	 */
	private ValueTimeChart createTpChart(ArrayList<HrvResult> list) {
		ValueTimeChart mValueTimeChart = new ValueTimeChart();

		int size = list.size();
		double[] tp = new double[size];
        Log.e("Page4TrendChart", "---tp---size:" + size);
		
		int max = (int)list.get(0).TP;
		int min = max;;
		for (int i = 0; i < tp.length; i++) {
			tp[i] = (int)list.get(i).TP;
			if(tp[i] > max)max = (int)tp[i];
			if(tp[i] < min)min = (int)tp[i];
		}
		
		// Unlike the fixed bounds in the other charts, TP passes its observed maximum and minimum
		// and a tenth of the range using integer division, at least 1. For example, max 1234 and
		// min 200 give 103, and any range under 10 gives 1.
		mValueTimeChart.setUint("ms*ms", max, min,Math.max((max-min)/10, 1), tp);
		
		mValueTimeChart.setTitle("TP");
		return mValueTimeChart;
	}

	/**
	 * msSN uses an integer chart with fixed bounds 100 and 0 and a step of 10.
	 */
	private ValueTimeChart create_msSN_Chart(ArrayList<HrvResult> list) {
		ValueTimeChart mValueTimeChart = new ValueTimeChart();

		int size = list.size();
		double[] tp = new double[size];
		Log.e("Page4TrendChart", "---msSN---size:" + size);
		for (int i = 0; i < tp.length; i++) {
			tp[i] = list.get(i).msSN;
		}

		mValueTimeChart.setUint("", 100, 0, 10, tp);
		mValueTimeChart.setTitle("msSN 交感神经兴奋度");
		return mValueTimeChart;
	}

	/**
	 * Mirrors the msSN chart but reads msVN, with the same 100 and 0 bounds and step 10.
	 */
	private ValueTimeChart create_msVN_Chart(ArrayList<HrvResult> list) {
		ValueTimeChart mValueTimeChart = new ValueTimeChart();

		int size = list.size();
		double[] tp = new double[size];
		Log.e("Page4TrendChart", "---msVN---size:" + size);
		for (int i = 0; i < tp.length; i++) {
			tp[i] = list.get(i).msVN;
		}

		mValueTimeChart.setUint("", 100, 0, 10, tp);
		mValueTimeChart.setTitle("msVN 迷走神经兴奋度");
		return mValueTimeChart;
	}

	/**
	 * Normalized values get the float chart with bounds 1 and 0 and a step of 0.1.
	 */
	private floatValueTimeChart createNormalHFChart(ArrayList<HrvResult> list) {
		floatValueTimeChart mValueTimeChart = new floatValueTimeChart();

		int size = list.size();
		double[] tp = new double[size];
		Log.e("Page4TrendChart", "---nomalHF---size:" + size);
		for (int i = 0; i < tp.length; i++) {
			tp[i] = list.get(i).nomalHF;
		}

		mValueTimeChart.setUint("", 1, 0, 0.1f, tp);
		mValueTimeChart.setTitle("nomalHF");
		return mValueTimeChart;
	}
	
	private floatValueTimeChart createNormalLFChart(ArrayList<HrvResult> list) {
		
		floatValueTimeChart mValueTimeChart = new floatValueTimeChart();

		int size = list.size();
		double[] tp = new double[size];
		Log.e("Page4TrendChart", "---nomalLF---size:" + size);
		for (int i = 0; i < tp.length; i++) {
			tp[i] = list.get(i).nomalLF;
		}

		mValueTimeChart.setUint("",1, 0, 0.1f,tp);
		mValueTimeChart.setTitle("NormalLF");
		return mValueTimeChart;
	}

	/**
	 * Titles are drawn after super.render, so they sit on top of the frame, the charts and any
	 * debug grid.
	 */
	@Override
	public void render(Canvas canvas) {
		super.render(canvas);
		drawTitle(canvas);
	}

	/**
	 * Each call appends five charts and five value labels to the inherited list and clears
	 * nothing, so calling it twice draws everything twice. Charts are 45 mm tall, with tops at 30,
	 * 80, 130, 180 and 230 mm and 30 mm side margins. For example, a 210 mm page at 10 px/mm spans
	 * 300 to 1800 px across.
	 */
	public void setReport(HrvLongTermReportV2 report){
		this.mReport = report;

		float left,top,right,bottom;

		//tp chart
		left = 30 * mDpmm;
		top = 30 * mDpmm;
		right = (mWidthMm-30) * mDpmm;
		bottom = 45 * mDpmm + top;

		ValueTimeChart tpChart = createTpChart(mReport.resultList);
		// Rect takes ints, so the pixel edges are truncated toward zero.
		tpChart.setRect(new Rect((int)left, (int)top, (int)right, (int)bottom));
		tpChart.setDpmm(mDpmm);
		addChart(tpChart);

		// right/mDpmm converts back to millimetres, since addStringTable works in mm. The label
		// fills the last 30 mm of the chart width, 3 mm below its top. On a 210 mm page that is
		// 150 to 180 mm.
		this.addStringTable(right/mDpmm-30, right/mDpmm, top/mDpmm+3, "全天值：", df.format(mReport.summary.result.TP)+"", 3, Color.BLACK);


		//msHCS chart
		left = 30 * mDpmm;
		top = 80 * mDpmm;
		right = (mWidthMm-30) * mDpmm;
		bottom = 45 * mDpmm + top;

		floatValueTimeChart msHcsChart = create_msHCSChart(mReport.resultList);
		msHcsChart.setRect(new Rect((int)left, (int)top, (int)right, (int)bottom));
		msHcsChart.setDpmm(mDpmm);
		addChart(msHcsChart);

		this.addStringTable(right/mDpmm-30, right/mDpmm, top/mDpmm+3, "全天值：", df.format(mReport.summary.result.msHCS)+"", 3, Color.BLACK);



		//LF/HF chart
		left = 30 * mDpmm;
		top = 130 * mDpmm;
		right = (mWidthMm-30) * mDpmm;
		bottom = 45 * mDpmm + top;

		floatValueTimeChart hfLfChart = createHF_LFChart(mReport.resultList);
		hfLfChart.setRect(new Rect((int)left, (int)top, (int)right, (int)bottom));
		hfLfChart.setDpmm(mDpmm);
		addChart(hfLfChart);

		this.addStringTable(right/mDpmm-30, right/mDpmm, top/mDpmm+3, "全天值：", df.format(mReport.summary.result.LF_HF)+"", 3, Color.BLACK);



		//msSN chart
		left = 30 * mDpmm;
		top = 180 * mDpmm;
		right = (mWidthMm-30) * mDpmm;
		bottom = 45 * mDpmm + top;

		ValueTimeChart sgChart = create_msSN_Chart(mReport.resultList);
		sgChart.setRect(new Rect((int)left, (int)top, (int)right, (int)bottom));
		sgChart.setDpmm(mDpmm);
		addChart(sgChart);

		this.addStringTable(right/mDpmm-30, right/mDpmm, top/mDpmm+3, "全天值：", df.format(mReport.summary.result.msSN)+"", 3, Color.BLACK);


		//msVN chart
		left = 30 * mDpmm;
		top = 230 * mDpmm;
		right = (mWidthMm-30) * mDpmm;
		bottom = 45 * mDpmm + top;

		ValueTimeChart pcChart = create_msVN_Chart(mReport.resultList);
		pcChart.setRect(new Rect((int)left, (int)top, (int)right, (int)bottom));
		pcChart.setDpmm(mDpmm);
		addChart(pcChart);

		this.addStringTable(right/mDpmm-30, right/mDpmm, top/mDpmm+3, "全天值：", df.format(mReport.summary.result.msVN)+"", 3, Color.BLACK);
	}
	
	private void drawTitle(Canvas canvas) {
		// Centred horizontally with a 20 mm baseline and 5 mm text. The rule below it at 22 mm
		// runs between 5 mm side margins with a 1 mm stroke.
		drawText(canvas, "心率变异（HRV）趋势图", mWidthMm/2.0f, 20,5, Color.BLACK,Paint.Align.CENTER);
		drawLineMm(canvas, Color.BLACK, 1, 5, 22, mWidthMm-5, 22);
	}
	
	/**
	 * Positions are in millimetres and the TextChart is given mDpmm to scale them. Labels go into
	 * the same render list as the charts, so they draw in insertion order.
	 */
	private void addStringTable(float left,float right,float top,String name,String value,float textSizemm,int textColor) {
		TextChart stringTableChart = new TextChart();
	    stringTableChart.setDpmm(mDpmm);
	    stringTableChart.setText(name, value, textColor, textSizemm, left, right, top);
	    addChart(stringTableChart);
	}

}
