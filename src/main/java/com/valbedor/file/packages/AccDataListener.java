/*
 * Callback that receives one decoded accelerometer sample as its x, y and z axes.
 */
package com.valbedor.file.packages;

public interface AccDataListener {
    //添加加速度数据
    void addAccData(short x, short y, short z);
}
