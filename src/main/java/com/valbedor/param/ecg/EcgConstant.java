package com.valbedor.param.ecg;

public class EcgConstant {

    public static final byte ECG_1 = 0;
    public static final byte ECG_3 = 1;
    public static final byte ECG_8 = 2;
    public static final byte ECG_4 = 3;

    /**
     * BAT has the same value as ECG_4, so the byte alone cannot tell these two codes apart.
     */
    public static final byte BAT = 3;
    public static final byte BAT_TEMP = 4;
    public static final byte BAT_ACC = 5;
    public static final byte BAT_TEMP_ACC = 6;

    public static final int HR = 0x10;

    public static final byte TIMER = 7;
    public static final byte ECG_1_LONG = 8;
    public static final byte DEVICE_TOUCH_MARK_EVENT = 9;
    public static final byte STREAM_MSG = 10;
    public static final byte RECORD_ID = 11;

    public static final short ECG_BASELINE = 2048;

    /**
     * The row index equals the ECG_TYPE native code: 0 has 1 name, 1 has 3, 2 has 12 and 3 has 8,
     * matching getChannelNum for each type.
     */
    public static final String[][] LeadString = {
            { "ECG" }, { "II", "V1", "V5" },
            { "I", "II", "III", "aVR", "aVL", "aVF", "V1", "V2", "V3", "V4", "V5", "V6" },
            { "I", "II", "III", "aVR", "aVL", "aVF", "V1", "V5" } };

    /**
     * Declaration order differs from the native codes (ECG_4 is 3, ECG_8 is 2), so lookups into
     * LeadString must use getType, not ordinal.
     */
    public enum ECG_TYPE {
        /**
         * 通道数为1的心电类型
         */
        ECG_1(0x00),
        /**
         * 通道数为3的心电类型
         */
        ECG_3(0x01),
        /**
         * 通道数为4的心电类型 (8个导联)
         */
        ECG_4(0x03),
        /**
         * 通道数为8的心电类型 (12个导联)
         */
        ECG_8(0x02);

        final int nativeInt;

        ECG_TYPE(int i) {
            nativeInt = i;
        }

        public int getType() {
            return this.nativeInt;
        }

        /**
         * No type maps to -1, and the switch throws NullPointerException on a null type.
         */
        public static int getChannelNum(ECG_TYPE type) {
            switch (type) {
                case ECG_1:
                    return 1;
                case ECG_3:
                    return 3;
                case ECG_4:
                    return 8;
                case ECG_8:
                    return 12;
                default:
                    return -1;
            }
        }

        public static String[] getEcgTypeLeadTitle(ECG_TYPE type) {
            return EcgConstant.LeadString[type.getType()];
        }
    }

    public enum BTA_DATA_TYPE {
        /**
         * NO uses -1 so that it cannot clash with the positive data codes.
         */
        NO(-1),
        BAT(0x03),
        BAT_TEMP(0x04),
        BAT_ACC(0x05),
        BAT_TEMP_ACC(0x06);

        public final int nativeInt;

        BTA_DATA_TYPE(int i) {
            nativeInt = i;
        }
    }

    /**
     * 8 to 12 leads
     *
     * @param ecg_8
     * @param baseLine
     * @return
     */
    public static short[] ecg8to12(short[] ecg_8, short baseLine) {
        // The input needs at least 8 values in the order I, II, V1 to V6; the result follows the
        // 12-name row of LeadString.
        short[] ecg_12 = new short[12];

        int I = ecg_8[0] - baseLine;
        int II = ecg_8[1] - baseLine;
        // 0 1 - I II
        ecg_12[0] = ecg_8[0];
        ecg_12[1] = ecg_8[1];
        // 2 3 4 5 6 7
        ecg_12[6] = ecg_8[2];
        ecg_12[7] = ecg_8[3];
        ecg_12[8] = ecg_8[4];
        ecg_12[9] = ecg_8[5];
        ecg_12[10] = ecg_8[6];
        ecg_12[11] = ecg_8[7];
        // |aVR| = - (I+II)/2 +B
        // |aVL| = I - II/2 +B
        // |aVF| = II - I/2 +B
        // |III| = II - I + B
        ecg_12[2] = (short) (II - I + baseLine);
        ecg_12[3] = (short) (-(I + II) / 2 + baseLine);
        ecg_12[4] = (short) (I - II / 2 + baseLine);
        ecg_12[5] = (short) (II - I / 2 + baseLine);
        return ecg_12;
    }

    public static short[] ecg8to12(short[] ecg_8) {
        short[] ecg_12 = new short[12];

        // Without a baseline, the inputs are treated as values already centred on zero.
        int I = ecg_8[0];
        int II = ecg_8[1];
        // 0 1 - I II
        ecg_12[0] = ecg_8[0];
        ecg_12[1] = ecg_8[1];
        // 2 3 4 5 6 7
        ecg_12[6] = ecg_8[2];
        ecg_12[7] = ecg_8[3];
        ecg_12[8] = ecg_8[4];
        ecg_12[9] = ecg_8[5];
        ecg_12[10] = ecg_8[6];
        ecg_12[11] = ecg_8[7];
        // |aVR| = - (I+II)/2
        // |aVL| = I - II/2
        // |aVF| = II - I/2
        // |III| = II - I
        ecg_12[2] = (short) (II - I);
        ecg_12[3] = (short) (-(I + II) / 2);
        ecg_12[4] = (short) (I - II / 2);
        ecg_12[5] = (short) (II - I / 2);
        return ecg_12;
    }

    /**
     * 4 to 8
     * - I II V1 V5 lead
     * @param ecg_4
     * @return
     */
    public static short[] ecg4to8(short[] ecg_4) {
        // The input order is I, II, V1, V5; the output follows the 8-name row of LeadString, with
        // the derived leads in slots 2 to 5.
        short[] ecg_8 = new short[8];

        int I = ecg_4[0];
        int II = ecg_4[1];
        // 0 1 - I II
        ecg_8[0] = ecg_4[0];
        ecg_8[1] = ecg_4[1];
        // 2 3 - V1 V5
        ecg_8[6] = ecg_4[2];
        ecg_8[7] = ecg_4[3];
        // |aVR| = - (I+II)/2
        // |aVL| = I - II/2
        // |aVF| = II - I/2
        // |III| = II - I
        ecg_8[2] = (short) (II - I);
        ecg_8[3] = (short) (-(I + II) / 2);
        ecg_8[4] = (short) (I - II / 2);
        ecg_8[5] = (short) (II - I / 2);
        return ecg_8;
    }
}
