/*
 * Builds a frozen pixel view of ECG data from a snapshot of the package cache. The constructor
 * locks the live cache, takes copy() of it, calls redjust on the copy and reads the channel count.
 * readdata then creates a converter that calls back into this class, and it feeds every cached
 * package through that converter. Each pixel the converter emits arrives in addPixel and is stored
 * in a fresh EcgPixelCache sized from the browser's packages-per-pixel value. changeSpeed repeats
 * this step from the same snapshot.
 */
package com.valbedor.param.ecg;

import com.valbedor.common.Collector;

public class FreezeHolder implements EcgCountPackageToPixel.EcgCounter
{
	private EcgPackageCache mEcgCache;//ECG缓存
	private int mCachePixelNum;
	private int mEcgChannelNum;
	EcgPixelCache mFreezeEcgPixelCache;
	int mRollingStep = 0;
	FreezeRollingFinishCallBack mFreezeFinishCallBack;
	public boolean isRoling()
	{
		if (mRollingStep > 0)
		{
			return true;
		} else
		{
			return false;
		}
	}
	private Browser mEcgBrowser;
	public interface Browser{
		float getOnePixelPackageNum();
		Collector getmCollector();
	}
	EcgCountPackageToPixel mEcgCountPackageToPixel;
	public FreezeHolder(EcgPixelCache ecgPixelCache,EcgPackageCache ecgPackageCache,Browser ecgBrowser)
	{
		
		mEcgBrowser=ecgBrowser;
		
		// Producers that lock the same cache object must wait until the snapshot and the channel
		// count are taken.
		synchronized (ecgPackageCache)
		{
			@SuppressWarnings("unused")
			long t1, t2;
			t1 = System.currentTimeMillis();
			//ECG缓存
			mEcgCache = ecgPackageCache.copy();
			mEcgCache.redjust();
			t2 = System.currentTimeMillis();
			//ECG
			mEcgChannelNum = ecgPixelCache.getChannelsNum();
		}
		readdata();
	}
	
	/**
	 * Rebuilds the converter and the pixel cache from the retained snapshot, so new
	 * packages-per-pixel values from the browser take effect.
	 */
	public void changeSpeed()   
	{
		readdata();
	}
	
	void readdata()
	{
		mEcgCountPackageToPixel = new EcgCountPackageToPixel(this);
		// Cast truncates: 1000 packages at 2.5 per pixel give 400 pixels.
		mCachePixelNum=(int) (mEcgCache.getSingleChannelLength() / mEcgBrowser.getOnePixelPackageNum());
		//ECG点缓存
		mFreezeEcgPixelCache = new EcgPixelCache(mEcgBrowser.getmCollector().getmEcgType(), mCachePixelNum);
		
		// Each package goes through the converter, which hands finished pixels back through
		// addPixel into mFreezeEcgPixelCache.
		for (int i = 0, len = mEcgCache.mSingleChannelLength; i < len; i++)
		{
			//装入ECG数据
			mEcgCountPackageToPixel.addPackage(mEcgCache.getData(i));
		}
		mFreezeEcgPixelCache.redjust();
	}

	public int getPixelNum(){

		return mFreezeEcgPixelCache.getSingleChannelWidth();
	}
	public int getmCachePixelNum()
	{
		return mCachePixelNum;
	}
	
	//冻屏画面
		//冻屏回调
		public void setFinishCallBack(FreezeRollingFinishCallBack freezeFinishCallBack)
		{
			this.mFreezeFinishCallBack = freezeFinishCallBack;
		}
		
		public void updataRolling(){
			if(isRoling()){
				// The callback is called without a null check, so it must be set before rolling
				// can be reported.
				mFreezeFinishCallBack.finish();
			}
		}
		

	public PixelQueue[] getFreezeEcgPixelQueue()
	{
		return mFreezeEcgPixelCache.getChannels();
	}

	public EcgPixelCache getEcg()
	{
		return mFreezeEcgPixelCache;
	}
	
    @Override
    public float getmEcgSamplingFrequency()
    {
	
	    // Reads the shared collector rather than the browser's getmCollector().
	    return Collector.getShareCollector().getmEcgSamplingFrequency();
    }
    @Override
    public void addPixel(short[] pixel)
    {
    	mFreezeEcgPixelCache.add(pixel);
    }
    @Override
    public float getOnePixelPackageNum() {

	    return mEcgBrowser.getOnePixelPackageNum();
    }
    @Override
    public int getEcgNum() {
        return mEcgChannelNum;
    }

	public void backFromFreeze()
	{
	
	}
}
