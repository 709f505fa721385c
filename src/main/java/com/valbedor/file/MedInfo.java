/*
 * Turns the type descriptors of a header into ECG, accelerometer and temperature settings. set
 * passes each TypeInfo to addType, which routes it by id. Ids 0 to 3 are ECG types: their coded
 * sample, gain, voltage and precision are mapped to real values, and the id also picks the lead
 * layout. Id 21 is temperature, 22 accelerometer, and 23 and 25 are analysis types. Fields start
 * at defaults that clear restores, and getMedInfo returns an instance only when set ran to the
 * end.
 */
package com.valbedor.file;

import java.util.ArrayList;

public class MedInfo
{
	/**
	 * lead names by lead type
	 * */
	public static final String[][] LeadString =
		{
			{"ECG"},
			{"II", "V1", "V5"},
			{"I", "II", "III", "aVR", "aVL", "aVF", "V1", "V2", "V3", "V4", "V5", "V6"},
			{"I", "II", "III", "aVR", "aVL", "aVF", "V1", "V5"}
		};

	public int leadType = 0;

	public int leadNum = 0;

	public int channelNum = 0;

	public String[] leadName = null;

	/**
	 * ecg sample rate: 100, 128, 200, 256, 500, 512
	 */
	public int sampleRateHz = 0;

	/**
	 * 5, 25, 50
	 */
	public int accSampleRateHz = 5; // accSampleRateHz

	public int tempSampleRate = 5;


	public int gain = 200;

	/**
	 * 3mv
	 */
	public int voltage = 3;

	public int ecgPrecision = 12;

	/**
	 * max Bit value : 2^12 = 4096
	 */
	public int maxBitValue = 4096;

	public float accBitValue = 0.0039f;

	public boolean isEcg = false;
	public boolean isTemp = false;
	public boolean isAcc = false;

	public boolean initOk = false;


	public void set(TypeInfo[] infos)
	{
		// A null array returns before initOk is set, so getMedInfo then yields null. The results
		// of addType are not checked, so initOk becomes true even when an entry is rejected.
		if (infos == null) return;
		for (int i = 0; i < infos.length; i++)
		{
			addType(infos[i]);
		}
		initOk = true;
	}

	public void set(ArrayList<TypeInfo> infos)
	{
		if (infos == null) return;
		for (int i = 0; i < infos.size(); i++)
		{
			addType(infos.get(i));
		}
		initOk = true;
	}

	private boolean addType(TypeInfo info)
	{
		// A null entry counts as accepted, while an unknown id returns false.
		if (info == null) return true;
		switch (info.id)
		{
			case 25:
				addAccAnalysisType(info);
				break;
			case 0:
			case 1:
			case 2:
			case 3:
				boolean is = addEcgType(info);
				if (!is) return false;
				break;
			case 23:
				addEcgAnalysisType(info);
				break;
			case 22:
				addAccType(info);
				break;
			case 21:
				addTempType(info);
				break;
			default:
				return false;
		}
		return true;
	}

	private boolean addEcgType(TypeInfo info)
	{
		// isEcg is reset first and set again only after every mapping succeeds, so a rejected ECG
		// type leaves it false even if an earlier type had set it. Fields assigned before the
		// failing step keep their new values.
		isEcg = false;
		int sample = getEcgSampleByType(info.sample);
		if (sample > 0)
		{
			this.sampleRateHz = sample;
		} else
		{
			return false;
		}
		int gain = getEcgGainByType(info.gain);
		if (gain > 0)
		{
			this.gain = gain;
		} else
		{
			return false;
		}
		int voltage = getEcgVoltageByType(info.voltage);
		if (voltage > 0)
		{
			this.voltage = voltage;
		} else
		{
			return false;
		}
		int precision = getEcgPrecisionByType(info.precision);
		if (precision > 0)
		{
			this.ecgPrecision = precision;
			// maxBitValue is 2 to the power of the precision; for example, 1 << 12 = 4096.
			this.maxBitValue = 1 << precision;
		} else
		{
			return false;
		}

		boolean is = this.getLeadTypeByType(info.id);
		if (!is) return false;

		isEcg = true;//end
		return true;
	}

	/**
	 * For example, id 2 gives 12 leads on 8 channels with all 12 names from LeadString[2], and id
	 * 0 gives 1 lead on 1 channel.
	 */
	private boolean getLeadTypeByType(int leadtype)
	{
		int leadnum = -1;
		int channel = -1;
		switch (leadtype)
		{
			case 0:
				leadnum = 1;
				channel = 1;
				break;
			case 1:
				leadnum = LeadString[1].length;
				channel = 4;
				break;
			case 3:
				leadnum = 8;
				channel = 4;
				break;
			case 2:
				leadnum = 12;
				channel = 8;
				break;
			default:
				return false;
		}
		if (leadtype < 0 || leadnum <= 0 || channel <= 0) return false;
		this.leadType = leadtype;
		this.leadNum = leadnum;
		this.channelNum = channel;
		this.leadName = LeadString[leadtype];
		return true;
	}

	/**
	 * Only copies a valid sample rate. Unlike addEcgType, it does not touch isEcg or the lead
	 * fields.
	 */
	private void addEcgAnalysisType(TypeInfo info)
	{
		int sample = getEcgSampleByType(info.sample);
		if (sample > 0)
		{
			this.sampleRateHz = sample;
		}
	}

	private void addAccType(TypeInfo info)
	{
		this.isAcc = true;
		int sample = 5;
		// Sample code 2 means 25 Hz and 3 means 50 Hz; any other code keeps 5 Hz.
		switch (info.sample)
		{
			case 2:
				sample = 25;
				break;
			case 3:
				sample = 50;
				break;
		}
		float bitV = 0.0039f;
		this.accSampleRateHz = sample;
		this.accBitValue = bitV;
	}

	private void addAccAnalysisType(TypeInfo info)
	{
		this.isAcc = true;
	}

	private void addTempType(TypeInfo info)
	{
		this.isTemp = true;
		int sample = 5;

		this.tempSampleRate = sample;
	}

	private int getEcgGainByType(int type)
	{
		return 200;
	}

	private int getEcgPrecisionByType(int type)
	{
		return 12;
	}

	/**
	 * Maps sample codes 0 to 5 to 100, 128, 200, 256, 500 or 512 Hz. Any other code gives -1,
	 * which addEcgType treats as failure.
	 */
	private int getEcgSampleByType(int type)
	{
		switch (type)
		{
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
				return -1;
		}
	}

	private int getEcgVoltageByType(int type)
	{
		return 3;
	}

	/**
	 * Restores the same defaults as the field initializers, including initOk set to false.
	 */
	public void clear()
	{
		leadType = 0;
		leadNum = 0;
		channelNum = 0;
		leadName = null;
		sampleRateHz = 0;
		accSampleRateHz = 5;
		tempSampleRate = 5;
		gain = 200;
		voltage = 3;
		ecgPrecision = 12;
		maxBitValue = 4096;
		accBitValue = 0.0039f;
		isEcg = false;
		isTemp = false;
		isAcc = false;
		initOk = false;
	}

	public static MedInfo getMedInfo(Header header)
	{
		if (header == null) return null;

		MedInfo info = new MedInfo();
		info.set(header.getTypeInfo());
		if (info.initOk == true)
			return info;
		return null;
	}

}
