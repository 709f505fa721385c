/*
 * Decodes one framed package of the device protocol: a type byte, a data byte and a checksum byte
 * starting at offset length. The top bit of the type byte separates ECG samples (type 0) from
 * control replies (types 16 to 31), and decode picks the helper that extracts the value bits for
 * each type, returning a one-element array, or null when the checksum fails or the type is not
 * handled. getSn turns the four collected serial bytes into mode, year, month and number.
 */
package com.valbedor.audio.protocol;

import android.util.Log;

import com.valbedor.audio.bytestream.PackageDecode;

public class ByteStreamDecoder implements PackageDecode{

    @Override
    public short[] decode(byte[] bs, int length) {
        // length is the offset of the package within bs, and bs must hold at least length + 3
        // bytes.
        if (!checkSum(bs, length)) {
            return null;
        }
        short[] ints = null;
        byte type = getType(bs, length);
        Log.w("ByteStreamDecoder", "----decode type:"+type);
        switch (type) {
            case -1:
                break;
            case 0:
                ints = ecg(bs, length, 1);
                break;
            // Reply values keep their high bits in the low bits of the type byte: 9 bits for info
            // and answer, so bytes 0x81 and 0x05 give 1<<7 | 5 = 133.
            case 30:
                ints = new short[] {
                    (short) rebuildData9bit(bs[length], bs[length + 1])
                };
                break;
            case 16:
                ints = new short[] {
                    (short) rebuildData9bit(bs[length], bs[length + 1])
                };
                break;
            case 17:
                ints = new short[] {
                    (short) rebuildData2bit(bs[length], bs[length + 1])
                };
                break;
            // Serial bytes 1 and 2 and the version and filter values take the whole second byte;
            // serial bytes 3 and 4 take only its low 7 bits.
            case 18:
                ints = new short[] {
                    (short) rebuildByte(bs[length + 1])
                };
                break;
            case 19:
                ints = new short[] {
                    (short) rebuildByte(bs[length + 1])
                };
                break;
            case 20:
                ints = new short[] {
                    (short) rebuildByte7bit(bs[length + 1])
                };
                break;
            case 21:
                ints = new short[] {
                    (short) rebuildByte7bit(bs[length + 1])
                };
                break;
            case 22:
                ints = new short[] {
                    (short) rebuildByte(bs[length + 1])
                };
                break;
            case 23:
                ints = new short[] {
                    (short) rebuildByte(bs[length + 1])
                };
                break;
            default:
                break;
        }
        return ints;
    }

    @Override
    public byte getType(byte[] bs, int length) {
        // A top bit of 0 marks ECG; otherwise the top five bits are the type, e.g. 0x88 gives 136
        // >> 3 = 17 (battery) and 0xF0 gives 30 (info).
        int tempValue = bs[length] & 0xff;
        int heard = tempValue >> 7;
        if (heard == 0) {// ecg
            return 0x00;
        } else if (heard == 1) {// get type
            return (byte) (tempValue >> 3);
        } else {
            return (byte) 0xff;
        }
    }

    static int rebuildData10bit(byte... bs) {
        return ((bs[0] & 7) << 7) | (bs[1] & 0x7f);
    }

    static int rebuildData9bit(byte... bs) {
        return ((bs[0] & 3) << 7) | (bs[1] & 0x7f);
    }

    static int rebuildData2bit(byte... bs) {
        return bs[1] & 3;
    }

    /**
     * The 12-bit sample is re-centred, so the raw range 0 to 4095 becomes -2048 to 2047; bytes
     * 0x10, 0x00 give 2048 - 2048 = 0.
     */
    static int rebuildEcgData(byte... bs) {
        return ((bs[0] & 0x1f) << 7 | (bs[1] & 0x7f))-2048;
    }

    static int rebuildByte(byte b) {
        return b & 0xff;
    }

    static int rebuildByte7bit(byte b) {
        return b & 0x7f;
    }

    /**
     * Reads packagelength samples of two bytes each from offset length; decode passes 1, so each
     * package yields one sample.
     */
    protected static short[] ecg(byte[] bs, int length, int packagelength) {
        if (checkSum(bs, length)) {
            short[] ecg = new short[packagelength];
            for (int i = 0; i < ecg.length; i++) {
                int pos = i * 2 + length;
                ecg[i] = (short) rebuildEcgData(bs[pos], bs[pos + 1]);
            }
            return ecg;
        }
        return null;
    }

    /**
     * The first two bytes are summed modulo 256 and compared with the third, with a sum of 0xFF
     * compared as 0xFE: 0x80 + 0x05 must be followed by 0x85, and 0xF0 + 0x0F by 0xFE.
     */
    public static boolean checkSum(byte[] bs, int length) {
        byte checkSum = (byte) 0;
        byte inputSum = bs[length + 2];

        for (int i = 0; i < 2; i++) {
            checkSum = (byte) (checkSum + (bs[length + i] & 0xff));
        }

        if (checkSum == (byte) 0xff) {
            checkSum = (byte) 0xfe;
        }
        if (checkSum == inputSum) {
            return true;
        } else {
            Log.v("ByteStreamDecoder", "type=" + bs[length
                    + 1] + ",checkSum checkSum=" + (checkSum & 0xff)
                    + ",inputSum=" + (inputSum & 0xff));
            for (int i = 0; i < 2; i++) {
                Log.v("ByteStreamDecoder", "checkSum data[" + i
                        + "]=" + (bs[length + i] & 0xff));
            }
            return false;
        }
    }

    /**
     * 从4个字节中解析设备序列号：
     * 设备类型、生产年份、生产月份、当月生产序号
     */
    static int[] getSn(byte[] sn) {
        // mode is the high nibble of byte 0; year is two decimal digits from the low nibble of
        // byte 0 and the high nibble of byte 1; month is the low nibble of byte 1; the number is
        // 14 bits from bytes 2 and 3. So bytes 0x11, 0x36, 0x4E, 0x42 give mode 1, year 13, month
        // 6 and number 78*128+66 = 10050.
        int mode = ((sn[0] & 0xff) >> 4) & 0x0f;
        int year = sn[0] & 0x0f;
        int year_mode = ((sn[1] & 0xff) >> 4) & 0x0f;
        year = year * 10 + year_mode;
        int month = sn[1] & 0x0f;
        int num = (sn[2] & 0x7f);
        num = num << 7;
        num = num | (sn[3] & 0x7f);
        return new int[] {
                mode,
                year,
                month,
                num
        };
    }

    /**
     * Logs a serial encoded by ByteEncode and decoded back by getSn, so the two can be compared by
     * eye.
     */
    public static void test() {
        byte[] bs = ByteEncode.getSn(1, 13, 6, 10050);
        for (int i = 0; i < bs.length; i++) {
            Log.v("ByteStreamDecoder", "i:" + Integer.toBinaryString(0xff & bs[i]));
        }

        int[] sn = getSn(bs);
        Log.v("ByteStreamDecoder", "mode:" + sn[0]);
        Log.v("ByteStreamDecoder", "year:" + sn[1]);
        Log.v("ByteStreamDecoder", "month:" + sn[2]);
        Log.v("ByteStreamDecoder", "num:" + sn[3]);
    }
}
