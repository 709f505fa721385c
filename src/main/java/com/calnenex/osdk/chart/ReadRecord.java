/*
 * Reads the ECG analysis files of a record and reduces them to heart-rate and rhythm summaries.
 * The constructor opens each file, preferring the trend file over the main one, and reads it in
 * windows of up to 60 units. Each result passed to addEcgAnalysisResultData is appended to
 * interphase_60 and interphase_all, and runs of rType 1 results add to total and total_num, from
 * which calculation stores one average RR per window. processingData then builds rrList from the
 * collected values. The getters turn rrList into percentages, while getAlgorithmArr and
 * getRhythmType compare each RR in interphase_all with its window's average.
 */
package com.calnenex.osdk.chart;

import android.text.format.Time;

import com.calnenex.osdk.beans.Record;
import com.calnenex.osdk.beans.RecordItem;
import com.calnenex.osdk.util.DateUtil;
import com.calnenex.osdk.util.EcgUtil;
import com.valbedor.file.EcgTempAccFileReader;
import com.valbedor.file.packages.EcgAnalysisResultFileData;
import com.valbedor.file.packages.EventData;
import com.valbedor.param.ecg.EcgAnalysisSimpleResult;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ReadRecord extends EcgTempAccFileReader {
	private String[] timeString=new String[] {};
	/**
	 * open replaces this with the rate decoded from the file header; 500 remains only when no file
	 * is opened.
	 */
	private int samplePoint =500;//对应采样率
	/**
	 * For a single file under 600 units this gets one RR per result; for longer files and
	 * multi-file records it gets one value per full minute, the number of results in that minute
	 * plus one.
	 */
	List<Integer> ecgAnalysisiResultList = new ArrayList<Integer>();//心率集合（0）
	List<Integer> rrList = new ArrayList<Integer>();//心率集合
	List<Integer> interphase = new ArrayList<Integer>();//每一个rr间期的集合（0）
	List<EcgAnalysisSimpleResult> interphase_60 = new ArrayList<EcgAnalysisSimpleResult>();//每一分钟rr间期的集合
	List<EcgAnalysisSimpleResult> interphase_all = new ArrayList<EcgAnalysisSimpleResult>();//所有rr间期的集合
	List<Integer> average_interphase = new ArrayList<Integer>();//算法中每一个大循环的rr平均只集合
	/**
	 * getDataNum is the index the next result takes in interphase_60, so it is reset together with
	 * that list and with total and total_num after every window.
	 */
	int getDataNum=0;
	int total_num=0;
	int total=0;
	/**
	 * Length of the moving-average window in processingData.
	 */
	private static int intervalNum = 5;//相隔循环次数
	

	/************ Start 心律失常***************************/
	private static final int NORMAL_RHYTHM = 5;// 正常范围
	private static final int IRREGULARITY_RHYTHM = 15;// 不齐范围
	private static final int VIBRATE_RHYTHM = 25;// 振荡范围
	private static final int POSITIVE_NEGATIVE = 12;// 正负多少对应心律
	/**
	 * Half-width of the neighbour window in algorithmRhythm: 3 on each side plus the beat itself,
	 * 7 values in all.
	 */
	private static final int NUMBER_RR = 3;// 每5个rr值

	/**
	 * Only ever rises, so it keeps the worst compareRhythm result seen among the results read.
	 */
	private int rhythmType = 1;// 1正常，2可疑，3异常

	/************** end **********************/
	
	public final static int result_level_01 = 1;
	public final static int result_level_02 = 2;
	public final static int result_level_03 = 3;
	ArrayList<Integer> rr_interphase = new ArrayList<Integer>();// 处理后的rr集合
	private Record mRecord;
	private String rootDir;

	public ReadRecord(Record mRecord,String rootDir){
		this.mRecord = mRecord;
		this.rootDir = rootDir;
		// open must run first: for single-file records initString reaches getTime, which asks the
		// opened reader for its size.
		open();
		initString();
	}
	
	public long getStartTime() {
		return startTime;
	}
	private void initString() {
		// A null item list gives seven null labels, and an empty list keeps the empty array;
		// otherwise the labels count from the first item's file time.
		if(mRecord.recordItems == null){
			timeString = new String[7] ;
		}else if(mRecord.recordItems.size() == 0){
			return;
		}else {
			startTime = EcgUtil.parseLong(DateUtil.formatShowLocalTimeBack(mRecord.recordItems.get(0).fileTime,1));
			timeString = new String[7];
			endTime = EcgUtil.parseInt(mRecord.duration);
			for(int i = 0;i<7;i++){
				timeString[i] = getTimeLongString(i);
			}
		}
	}
	
	public String[] getTimeString(){
		return timeString;
	}
	
	public int getTime(){
		// Single-file records take the reader's size; multi-file records take the stored duration.
		if(mRecord.recordItems.size()<= 1){
			return getmReader().getSize();
		}else{
			return EcgUtil.parseInt(mRecord.duration);
		}
		
	}
	/**
	 * 用来做截图部分的时间轴显示
	 * @param num
	 * @return
	 */
	int endTime ;
	long startTime;
	short sizeTime;
	/**
	 * With num from 0 to 6, endTime is split into sixths; a duration of 605 gives steps of 100, so
	 * the last label falls at 600 rather than at 605.
	 */
	public String getTimeLongString(long num) {
		
		// Integer division, e.g. a duration of 600 puts labels every 100 s. Records over 6 minutes show
		// hours and minutes only.
		if(getTime() > 60*6){
			
			return timeOffsetSeconds(startTime, endTime/6*num, "%H:%M");
		}else{
			return timeOffsetSeconds(startTime, endTime/6*num, "%H:%M:%S");
		}
	}
	public static String timeOffsetSeconds(long startTime,long offset,String formate){
		Time time = new Time();
		// startTime is in milliseconds and offset in seconds, hence the factor of 1000; the format
		// string uses strftime-style fields.
		time.set(startTime+offset*1000);
		return time.format(formate);
	}
	private void open() {
		// With no items, open returns before processingData, so rrList stays empty.
		if(mRecord.recordItems == null){
			return;
		}
		if(mRecord.recordItems.size() <= 1){
			try {
				String path = rootDir;
				// Files sit under rootDir/createRecordTime/, named by the item's fileName plus a
				// suffix.
				if(new File(path + mRecord.createRecordTime + "/" + mRecord.recordItems.get(0).fileName + "_trend.MED").exists()){
					super.open(path + mRecord.createRecordTime + "/" + mRecord.recordItems.get(0).fileName + "_trend.MED");
				}else{
					super.open(path + mRecord.createRecordTime + "/" + mRecord.recordItems.get(0).fileName + "_main.MED");
				}
				// The sample code of channel type 23 is mapped to a rate by samplePoint(int);
				// algorithm uses it to find minute boundaries.
				samplePoint = samplePoint(getmReader().getmHeader().getTypeInfo(23).sample);
				
				sizeTime = getmReader().getSize();
				if(sizeTime <= 60){
					read((short)0, sizeTime);
					for (int i = 0; i < interphase_60.size(); i++) {//最后的rr间期集合
						ecgAnalysisiResultList.add((int) interphase_60.get(i).rr);
					}
					if (interphase_60.size() > 0)
						calculation(interphase_60);//计算每一次大循环的平均rr值
					getDataNum = 0;
					total = 0;
					total_num = 0;
					interphase_60.clear();
				}else if(sizeTime < 600){
					// j runs up to sizeTime/60 inclusive, so the last partial minute is read as
					// well; for 150 the windows start at 0, 60 and 120.
					for (short j = 0; j <= sizeTime / 60; j += 1){
						read((short)(j*60), (short)60);
						for (int i = 0; i < interphase_60.size(); i++) {//最后的rr间期集合
							ecgAnalysisiResultList.add((int) interphase_60.get(i).rr);
						}
						if (interphase_60.size() > 0)
							calculation(interphase_60);//计算每一次大循环的平均rr值
						getDataNum = 0;
						total = 0;
						total_num = 0;
						interphase_60.clear();
					}
				}else{
					for (short j = 0; j <= sizeTime / 60; j += 1){
						read((short)(j*60), (short)60);
						
						// The last, partial window is read but is neither averaged nor counted, so
						// only full minutes reach average_interphase and the list.
						if(j != sizeTime / 60){
							calculation(interphase_60);//计算每一次大循环的平均rr值
							ecgAnalysisiResultList.add(getDataNum+1);
						}
						getDataNum = 0;
						total = 0;
						total_num = 0;
						interphase_60.clear();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}else{
			try {
				for(int i = 0;i<mRecord.recordItems.size();i++){
					if(new File(rootDir + mRecord.createRecordTime + "/" + mRecord.recordItems.get(i).fileName + "_trend.MED").exists()){
						super.open(rootDir + mRecord.createRecordTime + "/" + mRecord.recordItems.get(i).fileName + "_trend.MED");
					}else{
						super.open(rootDir + mRecord.createRecordTime + "/" + mRecord.recordItems.get(i).fileName + "_main.MED");
					}
					samplePoint = samplePoint(getmReader().getmHeader().getTypeInfo(23).sample);
					// Each file except the last counts as 3600 units; the last gets what remains
					// of the duration, e.g. 7500 over three files gives 300.
					if(i != mRecord.recordItems.size() - 1)
						sizeTime = 3600;
					else
						sizeTime = EcgUtil.parseShort((EcgUtil.parseInt(mRecord.duration) - i* 3600) + "");
					// Here j stays below sizeTime/60, so the check below always passes and a
					// trailing partial minute is never read.
					for (short j = 0; j < sizeTime / 60; j += 1) {
						read((short)(j*60), (short)60);
						
						if(j != sizeTime / 60){
							calculation(interphase_60);//计算每一次大循环的平均rr值
							ecgAnalysisiResultList.add(getDataNum+1);
						}
						getDataNum = 0;
						total = 0;
						total_num = 0;
						interphase_60.clear();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		processingData();
	}
	
	public int getSamplePoint(){
		return samplePoint;
	}
	
	public void calculation(List<EcgAnalysisSimpleResult> data1) {
		// total_num is still 0 when the window had no run of three consecutive rType 1 results, so
		// a plain average is used instead.
		if (total_num == 0) {
			if (data1.size() > 10) {
				// Skips five results at each end; 12 results average only indices 5 and 6.
				for (int i = 5; i < data1.size() - 5; i++) {
					total_num++;
					total += data1.get(i).rr;
				}
				average_interphase.add(total / total_num);
			} else {
				for (int i = 0; i < data1.size(); i++) {
					total_num++;
					total += data1.get(i).rr;
				}
				// An empty window stores 0 rather than dividing by zero.
				average_interphase.add(total_num == 0 ? 0 : total / total_num);
			}
		} else {
			average_interphase.add(total / total_num);
		}
	}

	public List<Integer> getEcgAnalysisiResultList() {
		// Returns the processed list rrList, not ecgAnalysisiResultList.
		return rrList;
	}
	
	private void processingData(){
				// 这里需要进行心率的处理 先生产心率列表逻辑
		if(getTime() < 10*60){
			// 进行平均值处理
			if(ecgAnalysisiResultList.size()>= 7){
				for (int i = 2; i < ecgAnalysisiResultList.size(); i++) {
					// The window at i needs i+5 <= size-2, so 9 values yield one average, of
					// indices 2 to 6, and 7 or 8 values yield none.
					if (intervalNum + i > ecgAnalysisiResultList.size() - 2) {
					} else {
						int m = (ecgAnalysisiResultList.get(i) + ecgAnalysisiResultList.get(i + 1)
								+ ecgAnalysisiResultList.get(i + 2)
								+ ecgAnalysisiResultList.get(i + 3) + ecgAnalysisiResultList
								.get(i + 4)) / 5;
						if(m == 0){
							rrList.add(m);
						}else{
							// 60000 divided by the RR average gives the per-minute rate, e.g. 800
							// gives 75; a zero average is kept as 0 instead of dividing.
							rrList.add(60 * 1000 / m);
						}
					}
				}
			}else{
					for(int i=0;i<ecgAnalysisiResultList.size();i++){
						if(ecgAnalysisiResultList.get(i) == 0){
							rrList.add(ecgAnalysisiResultList.get(i));
						}else{
							rrList.add(60 * 1000 / ecgAnalysisiResultList.get(i));
						}
					}
			}
		}else
			rrList = ecgAnalysisiResultList;
	}

	/**
	 * 获取平均心率的数值
	 * 
	 * @return
	 */
	public int getAverageRate() {
		// Integer average of rrList, with the remainder dropped; 0 when the list is empty.
		int size = rrList.size();
		if (size == 0) {
			return 0;
		} else {
			int m = 0;
			for (int i = 0; i < size; i++) {
				m += rrList.get(i);
			}
			return m / size;
		}
	}
	
	/**
	 * 获取rr集合
	 */
	public List<Integer> getInterphase() {
		return interphase;
	}

	public List<EcgAnalysisSimpleResult> getInterphase_all() {
		return interphase_all;
	}
	
	/**
	 * 获取平均rr集合
	 */
	public List<Integer> getAverage_interphase() {
		return average_interphase;
	}

	@Override
	public void addEventData(EventData rspEventData) {

	}

	@Override
	public void addEcgData(short[] data) {

	}

	@Override
	public void addEcgAnalysisResultData(EcgAnalysisResultFileData rspEcgAnalysisResultData) {
		EcgAnalysisSimpleResult temp = new EcgAnalysisSimpleResult(
				rspEcgAnalysisResultData.rPositionPoint,
				rspEcgAnalysisResultData.heartRate, rspEcgAnalysisResultData.rr,
				rspEcgAnalysisResultData.rType);
		interphase.add((int) temp.rr);//原始rr集合
		interphase_all.add(temp);
		interphase_60.add(temp);
		int rhythmType_temp = compareRhythm(temp.rhythm);// 心律失常

		if (rhythmType_temp >= rhythmType)
			rhythmType = rhythmType_temp;
		
		// When this result and the two before it all have rType 1, the middle one's RR is added to
		// the window total; getDataNum is the current result's index in interphase_60.
		if(getDataNum >=2 && interphase_60.get(getDataNum-2).rType == 1 &&interphase_60.get(getDataNum-1).rType == 1 && interphase_60.get(getDataNum).rType == 1){
			
			total_num++;
			total += interphase_60.get(getDataNum-1).rr;
		}
		getDataNum++;
	}

	@Override
	public void addAccData(short accX, short accY, short accZ) {

	}

	/**
	 * 心律失常对比
	 * 
	 * 1：正常
	 * 
	 * 2：可疑
	 * 
	 * 3：异常
	 * 
	 * @param type
	 * @return
	 */
	public int compareRhythm(int type) {
		// Codes 1, 6, 15 and 16 give 2, codes 2 to 5 and 7 to 13 give 3, and any other code gives
		// 1.
		switch (type) {
		case 1:// 窦性心跳
		case 6:// 窦速
		case 15:// 窦缓
		case 16:// 窦缓
			return 2;
		case 2:// 房性期前收缩
		case 3:// 交界性期前收缩
		case 4:// 室性期前收缩
		case 5:// 房室性期前收缩
		case 7:// 房性心动频数
		case 8:// 交界性心动过速
		case 9:// 室性心动过速
		case 10:// 室上性心动过速
		case 11:// 房扑
		case 12:// 房颤
		case 13:// 室颤
			return 3;
		}
		return 1;
	}

	public int getRhythmType() {
		// A stored 2 or 3 decides the result; otherwise the irregular plus oscillation percentages
		// do: 10 or less gives 1 and above 20 gives 3. With no compared beats both are -1, so the
		// sum is -2 and the result is 1.
		if (rhythmType == 2) {
			return 2;
		} else if (rhythmType == 3) {
			return 3;
		} else {
			double compute = getAlgorithmArr()[1] + getAlgorithmArr()[2];
			if (compute <= 10.0) {
				return 1;
			} else if (compute > 20.0) {
				return 3;
			} else {
				return 2;
			}
		}
	}

	/**
	 * 获取三种心脏比例
	 * @return
	 */
	public int[] getHeartArr() {
		float countSlow = 0;// 50～60 或 100～120
		float countQuick = 0;// 小于50 或 不小于120
		for (int i = 0; i < rrList.size(); i++) {
			int s = rrList.get(i);
			// Rates from 60 to 100 and negative values go to neither counter, so they fall into
			// the first share, which is 100 minus the other two; 10 rates with 2 slow and 1 quick
			// give {70, 20, 10}.
			if (s >= 0 && s < 50) {
				countQuick += 1;
			} else if (s >= 50 && s < 60) {
				countSlow += 1;
			} else if (s >= 60 && s <= 100) {
				
			} else if (s > 100 && s < 120) {
				countSlow += 1;
			} else if (s >= 120) {
				countQuick += 1;
			}
		}
		// The pattern "0" rounds each share to a whole percent.
		DecimalFormat decimalFormat = new DecimalFormat("0");
		if(rrList.size() == 0){
			return new int[]{-1,-1,-1};
		}
		int slow = EcgUtil.parseInt(decimalFormat.format(countSlow/((float)rrList.size())*100));
		int quick = EcgUtil.parseInt(decimalFormat.format(countQuick/((float)rrList.size())*100));
		return new int[] { 100-slow-quick, slow, quick };
	}
	
	/**
	 * 获取三种状态的占比
	 * @return
	 */
	public int[] getAlgorithmArr() {
		// algorithm runs first and appends its codes to rr_interphase.
		algorithm();
		float countCanshu = 0;// 不齐的值
		float countYichang = 0;// 异常的值
		for (int i = 0; i < rr_interphase.size(); i++) {
			// 20 codes with 3 irregular and 1 oscillation give {80, 15, 5}; -1 in every slot means
			// no codes.
			if(rr_interphase.get(i) != NORMAL_RHYTHM){
				if(rr_interphase.get(i) == IRREGULARITY_RHYTHM) 
					countCanshu+=1;
				else if(rr_interphase.get(i) == VIBRATE_RHYTHM)
					countYichang += 1;
			}
		}
		DecimalFormat decimalFormat = new DecimalFormat("0");
		if(rr_interphase.size() == 0){
			return new int[]{-1,-1,-1};
		}
		int cGanrao = EcgUtil.parseInt(decimalFormat.format(countCanshu/rr_interphase.size() * 100));
		int cxieboLuan = EcgUtil.parseInt(decimalFormat.format(countYichang/rr_interphase.size() * 100));
		
		return new int[] { 100-cGanrao-cxieboLuan, cGanrao, cxieboLuan };
	}
	
	/**
	 * 模拟算法
	 */

	private void algorithm() {
		// count is the 1-based minute window; a beat belongs to it while its packageIndex is below
		// samplePoint*60*count, i.e. 30000 for the first minute at a rate of 500.
		int count = 1;
		for (int j = 1; j < interphase_all.size(); j++) {
			if (interphase_all.get(j).packageIndex < (samplePoint*60 * count)) {
				// Beats after the last stored window average end the scan.
				if (count> average_interphase.size()) {
					break;

				} else {
					float minuteAverageRr = average_interphase.get(count - 1);// 求算百分比
					// Example: average 800 and RR 920 give 15, outside ±12, so algorithmRhythm
					// picks 25 or 15; only values above 100 are capped, while large negative
					// values are kept.
					float resultk = (interphase_all.get(j).rr - minuteAverageRr) / minuteAverageRr;
					resultk *= 100;
					resultk = resultk > 100 ? 100 : resultk;
					if (resultk >= -POSITIVE_NEGATIVE && resultk <= POSITIVE_NEGATIVE)
						rr_interphase.add(NORMAL_RHYTHM);
					else if(resultk < -POSITIVE_NEGATIVE || resultk > POSITIVE_NEGATIVE) {
						if(algorithmRhythm(j))
							rr_interphase.add(VIBRATE_RHYTHM);
						else
							rr_interphase.add(IRREGULARITY_RHYTHM);
					} 
					// Moves to the next window once the following beat crosses the boundary; a
					// beat whose packageIndex is not below the current boundary gets no code.
					if(j+1 < interphase_all.size() && interphase_all.get(j + 1).packageIndex >= (samplePoint*60 * count) ){
						count+=1;
					}
				}
			}
		}
	}
	/**
	 * 算法中对rr值 上下正负12% 时的进一步处理
	 * 
	 * @param index 当前RR值的位置标记
	 * @return boolean true 振荡 false 心律不齐
	 */
	private boolean algorithmRhythm(int index) {
		int start;
		int end;
		int avgRate = 0;
		/**
		 * if(解决第一个取不够6个数字 的条件 ){} else if ( 解决倒数第二个不取不够6个数字的条件){} else if 正常情况
		 * 
		 */
		if(index < NUMBER_RR){
			// When the list is too short for any window, the average is taken over every result.
			if(index + NUMBER_RR >= interphase_all.size()){
				int countRR = 0;
				for (int i = 0; i < interphase_all.size(); i++) {
					countRR += interphase_all.get(i).rr;
				}
				avgRate = countRR / interphase_all.size();
			}else{
				end = index + NUMBER_RR ;
				if(end < interphase_all.size()){
				int countRR = 0;
					// Near the start the window is indices 0 to index+3, that is index+4 values.
					for (int i = 0; i <= end; i++) {
						countRR += interphase_all.get(i).rr;
					}
					avgRate = countRR / (end+1);
				}
			}
		}else if(index >= NUMBER_RR){
			if(index + NUMBER_RR >= interphase_all.size()){
				int countRR = 0;
				for (int i = index - NUMBER_RR; i < interphase_all.size(); i++) {
					countRR += interphase_all.get(i).rr;
				}
				// Near the end the window runs from index-3 to the last result, which is
				// size-index+3 values.
				avgRate = countRR /(interphase_all.size() - index +3);
				
			}else{
				end = index + NUMBER_RR ;
				start = index - NUMBER_RR;
				if(end < interphase_all.size()){
				int countRR = 0;
					for (int i = start; i <= end; i++) {
						countRR += interphase_all.get(i).rr;
					}
					// A full window of 3 values, the beat and 3 more, is 7 values.
					avgRate = countRR / 7;
				}
				
			}
		}
		if(avgRate == 0){
			return false;
		}else{
		// 60000/avgRate is the per-minute rate, and above 90 counts as oscillation: an average of
		// 600 gives 100, so the result is true.
		if ((1000*60 / (avgRate)) <= 90  )
			return false;
		else
			return true;
			}
	}
	
	private int samplePoint(int index){
		// Maps the header's sample code to a sampling rate; unknown codes fall back to 500, like
		// the field default.
		switch (index) {
		case 0:
			return 100;
		case 1:
			return 128;
		case 2:
			return 200;
		case 3:
			return 256;
		case 4:
			return 500;
		case 5:
			return 512;
		default:
			return 500;
		}
	}

	@Override
	public void addTempData(short temp) {
		
	}

	@Override
	public void addAccAnalysisResult(int accSum, int accX, int accY, int accZ,
			int score) {

	}
}
