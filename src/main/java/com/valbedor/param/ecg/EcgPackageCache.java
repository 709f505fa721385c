/*
 * Keeps a rolling snapshot of recent ECG samples, one PackageQueue per channel. Each queue holds
 * sampling frequency times cache seconds entries, 30 seconds by default. add spreads one
 * multi-channel sample across the queues. getData and getDataFromEnd read values back for all
 * channels under one lock, and copy builds an independent snapshot through PackageQueue.copy. init
 * replaces the queues with fresh ones of the current length, while redjust lets each queue change
 * its length and then takes the new length from channel 0.
 */
package com.valbedor.param.ecg;

import com.valbedor.common.Collector;

/**
 * <PRE>
 * 功能说明：心电图数据包快照，长度由时间、心电采样个数、通道数共同组合而成。
 * </PRE>
 */

public class EcgPackageCache {

    /**
     * 功能说明：默认的缓存时间
     */
    static int DEFAULT_ECG_CACHE_SECS = 30;

    /**
     * 功能说明：包队列数组
     */
    PackageQueue[] mEcgChannels;

    /**
     * 功能说明：心电通道类型
     */
    EcgConstant.ECG_TYPE mEcgType;

    /**
     * 功能说明：每个导联的数据个数
     */
    int mSingleChannelLength = 0;

    /**
     * 功能说明：缓存时间
     */
    int mEcgCahceSeconds = 0;

    public EcgPackageCache(int cacheSeconds, Collector mCollector) {
        mEcgCahceSeconds = cacheSeconds;
        // For example, a sampling frequency of 500 with the default 30 seconds gives 15000 entries
        // per channel.
        mSingleChannelLength = mCollector.getmEcgSamplingFrequency() * mEcgCahceSeconds;
        mEcgType = mCollector.getmEcgType();

        // The number of queues follows the type: ECG_4 gives 8 and ECG_8 gives 12.
        mEcgChannels = new PackageQueue[EcgConstant.ECG_TYPE.getChannelNum(mEcgType)];
        if (null != mEcgChannels) {
            for (int i = 0; i < mEcgChannels.length; i ++) {
                mEcgChannels[i] = new PackageQueue(mSingleChannelLength, (short)0);
            }
        }
    }

    public EcgPackageCache(EcgPackageCache copy) {
        // Reads the source through its locking getters; copy() calls this while already holding
        // the source's lock, which Java monitors allow again on the same thread.
        this.mEcgChannels = copy.copyChannels();
        this.mEcgType = copy.getType();
        mSingleChannelLength = copy.getSingleChannelLength();
        mEcgCahceSeconds = copy.mEcgCahceSeconds;
    }

    /**
     * 构造函数
     */
    public EcgPackageCache(Collector mCollector) {
        this(DEFAULT_ECG_CACHE_SECS, mCollector);
    }

    /**
     * 功能说明：返回mEcgType
     * @return
     */
    public EcgConstant.ECG_TYPE getType() {
        return mEcgType;
    }

    /**
     * 功能说明：重新初始化数据
     */
    public synchronized void init() {

        if (null == mEcgChannels) {
            return;
        }

        // New queues are stored into the same array, so a caller holding the array from
        // getChannels sees them, while one holding an old queue keeps its old data.
        for (int i = 0; i < mEcgChannels.length; i ++) {
            mEcgChannels[i] = new PackageQueue(mSingleChannelLength, (short)0);
        }
    }

    /**
     * 功能说明：按通道数添加数据
     * @param data
     */
    public void add(short[] data) {

        // An array whose length differs from the channel count is dropped silently, so every queue
        // gets exactly one value per sample.
        if (data.length != mEcgChannels.length)
            return;

        synchronized (this) {
            for (int i = 0; i < mEcgChannels.length; i ++) {
                mEcgChannels[i].add(data[i]);
            }
        }
    }
    
    public void redjust() {
    	synchronized (this) {
    		if (null == mEcgChannels) {
    			return;
    		}
    		
    		for (int i = 0; i < mEcgChannels.length; i ++) {
    			mEcgChannels[i].redjust();
    		}

    		// Channel 0's length is taken as the length of every channel.
    		mSingleChannelLength = mEcgChannels[0].getLength();
    	}
	}

    /**
     * 功能说明：打印输出所有的导联数据
     */
    public void print() {

        for (int i = 0; i < mEcgChannels.length; i ++) {
            mEcgChannels[i].print();
        }
    }

    /**
     * 功能说明：从尾部向前读取多个数据点
     * @param offset
     * @return
     */
    public short[][] getDataFromEnd(int offset) {
        short[][] datas = null;

    	synchronized (this) {
            // All channels are read under one lock, so no add can land between rows and the rows
            // line up in time.
            datas = new short[mEcgChannels.length][];
            for (int i = 0; i < mEcgChannels.length; i ++) {
                datas[i] = mEcgChannels[i].getData(offset);
            }
		}

        return datas;
    }

    /**
     * 功能说明：返回本类的拷贝
     * @return
     */
    public EcgPackageCache copy() {
        synchronized (this) {
            // Holding the lock for the whole copy keeps add and init from changing the channels
            // partway through.
            return new EcgPackageCache(this);
        }
    }

    /**
     * 功能说明：按序号取各通道的数据
     * @param index
     * @return
     */
    public short[] getData(int index) {
        short[] datas = null;

    	synchronized (this) {
            // Returns one value per channel for the same index.
            datas = new short[mEcgChannels.length];
            for (int i = 0; i < mEcgChannels.length; i ++) {
                datas[i] = mEcgChannels[i].getValue(index);
            }
		}

        return datas;
    }

    /**
     * 功能说明：返回mEcgChannels中所有元素的拷贝数组
     * @return
     */
    private PackageQueue[] copyChannels() {

        // The array from getChannels is the live one, so each queue is copied one by one to detach
        // the snapshot.
        PackageQueue[] channels = getChannels();
        PackageQueue[] copyChannels = new PackageQueue[channels.length];

        for (int i = 0; i < copyChannels.length; i ++) {
            copyChannels[i] = channels[i].copy();
        }

        return copyChannels;
    }

    /**
     * 功能说明：获取数据包队列数组，同步保护
     * @return
     */
    public PackageQueue[] getChannels() {
        PackageQueue[] channels = null;

        synchronized (this) {
            // The lock covers only reading the reference; the internal array itself is returned,
            // not a copy.
            channels = mEcgChannels;
        }

        return channels;
    }

    /**
     * 功能说明：每个数据包队列的总长度
     * @return mSingleChannelLength
     */
    public int getSingleChannelLength() {
        int len = 0;
    	synchronized (this) {
			len = mSingleChannelLength;
		}
        return len;
    }

}
