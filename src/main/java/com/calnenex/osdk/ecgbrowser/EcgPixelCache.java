/*
 * Holds one PixelQueue per ECG channel, all built with the same width, and moves samples into them
 * together. Calls that cover every channel take an array indexed by channel. Channel 0 stands for
 * the whole cache when point, direction, mode or width is read.
 */
package com.calnenex.osdk.ecgbrowser;

public class EcgPixelCache {
    PixelQueue[] mEcgChannels;

    public EcgPixelCache(int channels_num, int channel_length) {
        mSingleChannelWidth = channel_length;
        mEcgChannels = new PixelQueue[channels_num];
        if (mEcgChannels != null) {
            for (int i = 0; i < mEcgChannels.length; i++) {
                mEcgChannels[i] = new PixelQueue(mSingleChannelWidth, 0, true);
            }
        }
    }


    /**
     * Replaces every queue with its copy and takes the width from channel 0's copy, so the width
     * follows the length the copy produced.
     */
    public void redjust() {
        PixelQueue[] tmpNewEcgs = new PixelQueue[getChannelsNum()];
        for (int i = 0; i < tmpNewEcgs.length; i++) {
            tmpNewEcgs[i] = mEcgChannels[i].copy();
        }
        mEcgChannels = tmpNewEcgs;
        mSingleChannelWidth = mEcgChannels[0].mLength;
    }

    public int getChannelsNum() {
        return mEcgChannels.length;
    }

    public void changeMode() {
        // Switches every channel to the opposite of channel 0's current mode.
        changeMode(!mEcgChannels[0].mModeForward);
    }

    public void changeMode(boolean mode) {
        for (int i = 0; i < mEcgChannels.length; i++) {
            mEcgChannels[i].changeMode(mode);
        }
    }


    public int getPoint() {
        if (mEcgChannels != null && mEcgChannels[0] != null) {
            return mEcgChannels[0].getPoint();
        } else {
            return 0;
        }
    }

    public boolean isForward() {
        if (mEcgChannels != null && mEcgChannels[0] != null)
            return mEcgChannels[0].isForward();
        return true;
    }

    /**
     * data needs at least one entry per channel; entry i goes to channel i, and any extra entries
     * are ignored.
     */
    public void add(int[] data) {
        for (int i = 0; i < mEcgChannels.length; i++) {
            mEcgChannels[i].add(data[i]);
        }
    }

    public void addAtHead(int[] newData) {
        for (int i = 0; i < mEcgChannels.length; i++) {
            mEcgChannels[i].addAtHead(newData[i]);
        }
    }

    int mSingleChannelWidth = 0;

    public int getSingleChannelWidth() {
        return mSingleChannelWidth;
    }

    public PixelQueue[] getChannels() {
        return mEcgChannels;
    }


    public void print() {
    }

    /**
     * Returns one column: the value at index from each channel, in channel order.
     */
    public int[] getValue(int index) {
        int[] p = new int[getChannelsNum()];
        for (int i = 0; i < p.length; i++) {
            p[i] = mEcgChannels[i].getValue(index);
        }
        return p;
    }

    public void init() {
        for (int i = 0; i < mEcgChannels.length; i++) {
            mEcgChannels[i].init();
        }
    }

}
