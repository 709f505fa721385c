package com.calnenex.hrv;

/**
 * HRV values of one stretch of RR intervals (a 5-minute slot of a day, or the whole day).
 */
public class HrvResult {
	/** Total power, ms². */
	public double TP;
	/** Heart coordination score. */
	public double msHCS;
	public double LF_HF;
	/** Sympathetic activity score. */
	public double msSN;
	/** Vagal activity score. */
	public double msVN;
	public double nomalHF;
	public double nomalLF;
	/** Power spectrum density, ms²/Hz, at the parallel frequencies (Hz). */
	public double[] psd;
	public double[] frequency;
}
