/*
 * Defines the tag bytes used inside a motion-analysis package body, the motion-state codes 1 to 5,
 * and their display names. getTypeName maps a state code to its name and returns an empty name for
 * any code outside 1..5.
 */
package com.valbedor.file.packages;

public class AccAnalysisResultConstant {
    //0x19 0x00|0x19 0x01|0x19 0x02|0x19 0x03|0x19 0x04
    //运动状态 |强度     |节律     |步数     |总步数
    public static final byte ACC_ANALYSIS_TYPE_MOTION_STATE = 0x00;
    public static final byte ACC_ANALYSIS_TYPE_SAMPLE_RATE_1HZ = 0x00;
    public static final byte ACC_ANALYSIS_TYPE_INTENSITY = 0x01;
    public static final byte ACC_ANALYSIS_TYPE_PACERATE = 0x02;
    public static final byte ACC_ANALYSIS_TYPE_STEP = 0x03;
    public static final byte ACC_ANALYSIS_TYPE_TOTAL_STEP = 0x04;

    public static final int TYPE_WALK = 0x01;
    public static final int TYPE_STAND_SIT = 0x02;
    public static final int TYPE_RUN = 0x03;
    public static final int TYPE_LIE = 0x04;
    public static final int TYPE_FALL_DOWN = 0x05;
    /**
     * Entry 0 is a placeholder so that each state code indexes its own name directly, for example
     * TYPE_RUN (3) gives "跑".
     */
    public static final String[] typename = {"", "走", "站/坐", "跑", "躺", "摔倒"};

    public static String getTypeName(int t) {
        int size = typename.length;
        // Only codes 1..5 pass this check, so 0, negative values and 6 or more all take the else
        // branch.
        if (t > 0 && t < size) {
            return typename[t];
        } else {
            return "";
        }
    }
}
