package com.calnenex.process;

/**
 * 描述: 运算任务
 */
public class HrvTask {
    // 本次数据rr的起始毫秒
    // 用于上层对运算结果分割的索引
    long taskStartTimeMs = 0;
    // 本次数据记录的起始count
    long ecgCount = 0;
    /**
     * RR intervals in ms copied out of one full buffer.
     */
    double[] rrTimeMs=null;
}
