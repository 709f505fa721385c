/*
 * Callback that receives one ECG frame, holding one short per channel.
 */
package com.valbedor.file.packages;

public interface EcgDataListener {
    //添加心电数据
    void addEcgData(short ecgData[]);
}
