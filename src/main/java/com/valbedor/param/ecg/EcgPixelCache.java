/*
 * Holds the screen-ready ECG points, one PixelQueue per channel, each as long as the drawing width
 * in pixels. add appends one value per channel and addAtHead puts one value per channel at the
 * head. getValue reads one column across all channels for drawing. Mode changes and redjust act on
 * every channel, but the point, direction and width are read from channel 0 alone. None of these
 * methods is synchronized.
 */
package com.valbedor.param.ecg;

/**
 * <PRE>
 * 功能说明：心电图像点的快照，用来给绘制类生成图形点用的
 * </PRE>
 */

public class EcgPixelCache {

    PixelQueue[] mEcgChannels;
    int mSingleChannelWidth = 0;									//每个导联的数据个数，也是心电图像本身的宽度（像素点数）

    /**
     * 构造函数
     * @param type	数据包的导联类型
     * @param width	数据包缩小成像素点时的宽度
     */
    public EcgPixelCache(EcgConstant.ECG_TYPE type, int width) {
        mSingleChannelWidth = width;

        // The channel count follows the type, so ECG_8 gives 12 queues of width points each.
        mEcgChannels = new PixelQueue[EcgConstant.ECG_TYPE.getChannelNum(type)];
        if (null != mEcgChannels) {
            for (int i = 0; i < mEcgChannels.length; i ++) {
                mEcgChannels[i] = new PixelQueue(mSingleChannelWidth, (short)0, true);
            }
        }
    }

    //通过改变图像的宽度，改变mEcgChannels
    public void redjust() {
    	
    	PixelQueue[] tempChannels = new PixelQueue[getChannelsNum()];
    	
    	for (int i = 0; i < tempChannels.length; i ++) {
    		
    		// Each queue is replaced by its own copy, and the width is then read from channel 0's
    		// length.
    		tempChannels[i] = mEcgChannels[i].copy();
		}
    	
    	mEcgChannels = tempChannels;
    	
    	mSingleChannelWidth = mEcgChannels[0].mLength;
    	
    }
    
    public int getChannelsNum() {
    	
    	return mEcgChannels.length;
    }
    
	//切换各导联队列的前进模式
    public void changeMode() {

    	// The new mode is the opposite of channel 0's flag, and it is applied to every channel, so
    	// all channels end in the same mode.
    	changeMode(!mEcgChannels[0].mModeForward);
    }
    
    public void changeMode(boolean forWard) {
    	
		for (int i = 0; i < mEcgChannels.length; i ++) {

			mEcgChannels[i].changeMode(forWard);
		}
    }
    
    public int getPoint() {
		
    	// With no queues the point is 0, and isForward below answers true.
    	if (null == mEcgChannels || null == mEcgChannels[0]) {
    		
    		return 0;
    	}
    	
    	return mEcgChannels[0].getPoint();
	}
    
    public boolean isForward() {
    	
    	if (null == mEcgChannels || null == mEcgChannels[0]) {
    		
    		return true;
    	}
               
    	return mEcgChannels[0].isForward();
    }
    
    /**
     * 功能说明：添加一个值数组
     *
     * [param].mEcgChannels   :  存储导联值的队列数组
     * [param].data  :  输入的值，一个数组
     * [param].i  :   临时的变量
     * @param data
     */
    public void add(short[] data) {
        // Arrays whose length differs from the channel count are dropped silently, so the channels
        // stay the same length.
        if (data.length != mEcgChannels.length) {
            return;
        }

        for (int i = 0; i < mEcgChannels.length; i ++) {

            mEcgChannels[i].add(data[i]);
        }
    }

    /**
     * 功能说明：添加一个值数组到屏幕的头部
     * @param data
     */
    public void addAtHead(short[] data) {
        if (data.length != mEcgChannels.length) {
            return;
        }
        for (int i = 0; i < mEcgChannels.length; i ++) {
            mEcgChannels[i].addAtHead(data[i]);
        }
    }

    /**
     * 功能说明：获取单个导联队列的宽度
     * @return mSingleChannelWidth
     */
    public int getSingleChannelWidth() {
        return mSingleChannelWidth;
    }

    /**
     * 功能说明：获取像素队列数组
     * @return mEcgChannels
     */
    public PixelQueue[] getChannels() {
        return mEcgChannels;
    }

    /**
     * 功能说明：获取屏幕像素值，这个方法占用CPU资源，要尽量优化
     * @param index
     * @return
     */
    public short[] getValue(int index) {
        // A new array is allocated on each call, one value per channel at the same index.
        short[] values = new short[getChannelsNum()];

        for (int i = 0; i < values.length; i ++) {

            values[i] = mEcgChannels[i].getValue(index);
        }

        return values;
    }

    public void print() {

    }

    /**
     * 初始化所有导联队列
     */
    public void init() {

        // Each queue is reset in place; the width and the number of channels stay unchanged.
        for (int i = 0; i < mEcgChannels.length; i ++) {

            mEcgChannels[i].init();
        }
    }
}
