package com.valbedor.acclib;

/** Settings of the movement check (AccVector). */
public class AccConstant {

    /** Check levels 1..3: the longer the window, the more movement it catches. */
    public enum ACC_SET_GROUP {
        LOW(2), MID(4), HIGH(6);

        /** Window length in seconds. */
        public final int accSecond;

        ACC_SET_GROUP(int accSecond) {
            this.accSecond = accSecond;
        }
    }
}
