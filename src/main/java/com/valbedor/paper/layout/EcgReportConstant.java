package com.valbedor.paper.layout;

/**
 * 心电波排序及标签
 */

public class EcgReportConstant {
	/**
	 * Names the two ways channels can be arranged: evenly spaced or custom.
	 */
	public static enum CHANNEL_LAYOUT {
		/** 均匀排列心电 */
		UniformDistribution,
		/** 自定义排列 */
		Custom,
	}

	/**
	 * 心电报告类型
	 */
	public static enum ECG_REPORT_TYPE {
		/** 一通道 */
		ECG_1(0),
		/** 三通道 */
		ECG_3(1),
		/** 四通道 */
		ECG_4(2),
		/** 八通道 */
		ECG_8(3);

		/**
		 * Row index into LeadString, which getEcgTypeLeadTitle relies on.
		 */
		final int nativeInt;

		private ECG_REPORT_TYPE(int interger) {
			this.nativeInt = interger;
		}

		public int getType() {
			return this.nativeInt;
		}

		/**
		 * Returns the label count of the matching LeadString row: 1, 7, 8 or 12. The -1 default
		 * cannot be reached for a non-null type, and a null type throws.
		 */
		public static int getChannelNum(ECG_REPORT_TYPE reportType) {

			int num = -1;
			switch (reportType) {
			case ECG_1: // 1通道心电报告
				num = 1;
				break;
			case ECG_3: // 3通道心电报告
				num = 7;
				break;
			case ECG_4: // 4通道心电报告
				num = 8;
				break;
			case ECG_8: // 8通道心电报告
				num = 12;
				break;
			}
			return num;
		}

		public static String[] getEcgTypeLeadTitle(ECG_REPORT_TYPE reportType) {
			return LeadString[reportType.getType()];
		}

	};

	/** 标签判断 1通道心电 */
	public static final byte ECG_1 = 0;
	/** 标签判断 3通道心电 */
	public static final byte ECG_3 = 1;
	/** 标签判断 4通道心电 */
	public static final byte ECG_4 = 2;
	/** 标签判断 8通道心电 */
	public static final byte ECG_8 = 3;

	/** 导联标签字符串定义数组，按导联序列排列 */
	public static final String[][] LeadString = {
			// 1导联
			{ "ECG", },
			// 3导联
			{ "I", "II", "III", "aVR", "aVL", "aVF", "V1", },
			// 4导联
			{ "I", "II", "III", "aVR", "aVL", "aVF", "V1", "V5", },
			// 8导联
			{ "I", "II", "III", "aVR", "aVL", "aVF", "V1", "V2", "V3", "V4", "V5", "V6", }, };

	/**
	 * 十二通道偏移量
	 * 
	 */
	public static float[] offsetarray_12 = new float[] { 28, 16, 10, 3, 15, 15, 5, 11, 19, 18, 16, 15 };

	/**
	 * 由I、II导联计算III、aVR、aVL、aVF导联
	 */
	public static short[] getOtherLead(short lead, short lead2) {
		// Works on one sample. With I=100 and II=60 it gives III -40, aVR -80, aVL 70 and aVF 10.
		// Arithmetic runs in int, divisions truncate toward zero, and the short cast keeps the low
		// 16 bits, so out-of-range results wrap.
		short[] result = new short[4];
		// III=II-I
		result[0] = (short) (lead2 - lead);
		// aVR=-(I+II)/2
		result[1] = (short) (-(lead + lead2) / 2);
		// aVL=I-II/2
		result[2] = (short) (lead - (lead2 / 2));
		// aVF=II-I/2
		result[3] = (short) (lead2 - (lead / 2));
		return result;
	}

	/**
	 * 将3导联数据转为7导联数据
	 */
	public static short[] ecg3to7(short[] ecgData) {
		// Input is I, II, V1; V1 goes to slot 6 to match the seven-label row.
		short[] result = new short[7];
		short lead1 = ecgData[0];
		short lead2 = ecgData[1];
		result[0] = ecgData[0];
		result[1] = ecgData[1];
		result[6] = ecgData[2];
		// III=II-I
		result[2] = (short) (lead2 - lead1);
		// aVR=-(I+II)/2
		result[3] = (short) (-(lead1 + lead2) / 2);
		// aVL=I-II/2
		result[4] = (short) (lead1 - (lead2 / 2));
		// aVF=II-I/2
		result[5] = (short) (lead2 - (lead1 / 2));
		return result;
	}

	/**
	 * 将4导联数据转为8导联数据
	 */
	public static short[] ecg4to8(short[] ecgData) {
		// Input is I, II, V1, V5, placed in slots 0, 1, 6 and 7.
		short[] result = new short[8];
		short lead1 = ecgData[0];
		short lead2 = ecgData[1];
		result[0] = ecgData[0];
		result[1] = ecgData[1];
		result[6] = ecgData[2];
		result[7] = ecgData[3];
		// III=II-I
		result[2] = (short) (lead2 - lead1);
		// aVR=-(I+II)/2
		result[3] = (short) (-(lead1 + lead2) / 2);
		// aVL=I-II/2
		result[4] = (short) (lead1 - (lead2 / 2));
		// aVF=II-I/2
		result[5] = (short) (lead2 - (lead1 / 2));
		return result;
	}

	public static short[] ecg8to12(short[] ecgData) {
		// Input is I, II and V1 to V6; the six chest leads fill slots 6 to 11.
		short[] result = new short[12];
		short lead1 = ecgData[0];
		short lead2 = ecgData[1];
		result[0] = ecgData[0];
		result[1] = ecgData[1];
		result[6] = ecgData[2];
		result[7] = ecgData[3];
		result[8] = ecgData[4];
		result[9] = ecgData[5];
		result[10] = ecgData[6];
		result[11] = ecgData[7];
		// III=II-I
		result[2] = (short) (lead2 - lead1);
		// aVR=-(I+II)/2
		result[3] = (short) (-(lead1 + lead2) / 2);
		// aVL=I-II/2
		result[4] = (short) (lead1 - (lead2 / 2));
		// aVF=II-I/2
		result[5] = (short) (lead2 - (lead1 / 2));
		return result;
	}

	public static short[] ecg8to12(short[] ecgData, short start) {
		short[] result = new short[12];

		int lead1 = (0x0000 + ecgData[0] - start);
		int lead2 = (0x0000 + ecgData[1] - start);
		result[0] = ecgData[0];
		result[1] = ecgData[1];
		result[6] = ecgData[2];
		result[7] = ecgData[3];
		result[8] = ecgData[4];
		result[9] = ecgData[5];
		result[10] = ecgData[6];
		result[11] = ecgData[7];
		// III=II-I
		result[2] = (short) (lead2 - lead1 + start);
		// aVR=-(I+II)/2
		result[3] = (short) (-(lead1 + lead2) / 2 + start);
		// aVL=I-II/2
		result[4] = (short) (lead1 - (lead2 / 2) + start);
		// aVF=II-I/2
		result[5] = (short) (lead2 - (lead1 / 2) + start);
		return result;
	}
}
