/*
 * Maps activity type codes to display names through a table indexed directly by the code.
 */
package com.callalio.ucarerg.process;

public class ActivityConstant {
    static final int TYPE_WALK = 1;
    static final int TYPE_STAND_SIT = 2;
    static final int TYPE_RUN = 3;
    static final int TYPE_LIE = 4;
    static final int TYPE_FALL_DOWN = 5;

    static final String typename[] = {
            "",
            "走",
            "站/坐",
            "跑",
            "躺",
            "摔倒"
    };

    public static String getTypeName(int type) {

        int len = typename.length;
        // Codes outside 1..length-1 return an empty string, so no out-of-bounds index is used.
        if (type > 0 && type < len)
            return typename[type];
        else
            return "";

    }
}
