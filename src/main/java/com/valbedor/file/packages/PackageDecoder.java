/*
 * Routes each split-out package by its id byte to the matching static decoder, which then calls
 * the registered listener for that kind of data. Callers register listeners first, either one at a
 * time through the typed setters or in bulk through setListener, which checks an object against
 * all six listener interfaces. Each slot holds a single listener, so registering another replaces
 * the previous one. A kind of data with no listener is skipped silently.
 */
package com.valbedor.file.packages;

import java.util.ArrayList;

public class PackageDecoder implements DataPackageSplitListener {
	private EventListener mEventListener;
	private EcgAnalysisResultListener mEcgAnalysisResultListener;
	private AccDataListener mAccDataListener;
	private EcgDataListener mEcgDataListener;
	private TempDataListener mTempDataListener;
	private AccAnalysisResultListener mAccAnalysisResultListener;

	/**
	 * Returns the total number of slots filled across all objects, not the number of objects; an
	 * empty list returns 0.
	 */
	public int setListeners(ArrayList<Object> listeners) {
		int count = 0;
		for (Object l : listeners) {
			count += setListener(l);
		}
		return count;
	}

	/**
	 * The tests are independent rather than else-if, so one object implementing both EventListener
	 * and TempDataListener fills two slots and returns 2. An object implementing none returns 0
	 * and changes nothing.
	 */
	public int setListener(Object listener) {
		int count = 0;
		if (listener instanceof EcgAnalysisResultListener) {
			setmEcgAnalysisResultListener((EcgAnalysisResultListener) listener);
			count++;
		}
		if (listener instanceof EventListener) {
			setmEventListener((EventListener) listener);
			count++;
		}
		if (listener instanceof AccDataListener) {
			setmAccDataListener((AccDataListener) listener);
			count++;
		}
		if (listener instanceof EcgDataListener) {
			setmEcgDataListener((EcgDataListener) listener);
			count++;
		}
		if (listener instanceof TempDataListener) {
			setmTempDataListener((TempDataListener) listener);
			count++;
		}
		if (listener instanceof AccAnalysisResultListener) {
			setmAccAnalysisResultListener((AccAnalysisResultListener) listener);
			count++;
		}
		return count;
	}

	public void setmEventListener(EventListener mEventListener) {
		this.mEventListener = mEventListener;
	}

	public void setmEcgAnalysisResultListener(
			EcgAnalysisResultListener mEcgAnalysisResultListener) {
		this.mEcgAnalysisResultListener = mEcgAnalysisResultListener;
	}

	public void setmAccDataListener(AccDataListener mAccDataListener) {
		this.mAccDataListener = mAccDataListener;
	}

	public void setmEcgDataListener(EcgDataListener mEcgDataListener) {
		this.mEcgDataListener = mEcgDataListener;
	}

	public void setmTempDataListener(TempDataListener mTempDataListener) {
		this.mTempDataListener = mTempDataListener;
	}

	public void setmAccAnalysisResultListener(
			AccAnalysisResultListener mAccAnalysisResultListener) {
		this.mAccAnalysisResultListener = mAccAnalysisResultListener;
	}

	public PackageDecoder() {
		super();
	}

	/**
	 * Returns true for every recognised id even when no listener is set and the data is dropped;
	 * only unknown ids, PACKAGE_ID_RR among them, return false.
	 */
	@Override
	public boolean addPackage(byte id, byte[] data) {

		switch (id) {

		case PackageId.PACKAGE_ID_ECG_1:
		case PackageId.PACKAGE_ID_ECG_3:
		case PackageId.PACKAGE_ID_ECG_8:
		case PackageId.PACKAGE_ID_ECG_4:
			if (mEcgDataListener != null)
				EcgPackageDecode.addpack(mEcgDataListener, id, data);
			return true;
		case PackageId.PACKAGE_ID_TEMPERATURE:
			if (mTempDataListener != null)
				TempPackageDecode.addpack(mTempDataListener, data);
			return true;
		case PackageId.PACKAGE_ID_ACCELERATION:
			if (mAccDataListener != null)
				AccPackageDecode.addpack(mAccDataListener, data);
			return true;
		case PackageId.PACKAGE_ID_ECG_ANALYSIS_RESULT:
			if (mEcgAnalysisResultListener != null)
				EcgAnalysisResultPackageDecode.addpack(
						mEcgAnalysisResultListener, data);
			return true;
		case PackageId.PACKAGE_ID_ACC_ANALYSIS_RESULT:
			if (mAccAnalysisResultListener != null)
				AccAnalysisResultPackageDecode.addpack(
						mAccAnalysisResultListener, data);
			return true;
		case PackageId.PACKAGE_ID_EVENT:
			if (mEventListener != null)
				EventPackageDecode.addpack(mEventListener, data);
			return true;
		}
		return false;
	}

}
