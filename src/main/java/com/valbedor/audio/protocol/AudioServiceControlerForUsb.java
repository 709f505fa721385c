/*
 * Drives a USB-attached acquisition device over a byte protocol. Raw bytes passed to input go to a
 * BytePackageSplit built with ByteStreamDecoder, and decoded packages come back through
 * mPackageSplitLitsener, which routes each one by type to the ECG, battery, version, filter, type
 * and serial handlers in mDecodeListener. Outgoing commands go through the abstract sentCommand,
 * and every request method goes through tryCommand, which resends via a CheckAnswer until a
 * type-16 answer package arrives or the timeout passes. Values that follow an answer are stored by
 * the receiving side and polled by the requesting thread for up to 200 ms, so requests must not
 * block the thread that calls input.
 */
package com.valbedor.audio.protocol;

import android.content.Context;
import android.util.Log;

import com.valbedor.audio.bytestream.BytePackageSplit;
import com.valbedor.audio.bytestream.ByteStreamListener;
import com.valbedor.audio.bytestream.PackageSplitLitsener;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 专门用于usb连接的实现
 */
public abstract class AudioServiceControlerForUsb implements ToDevice, Closeable,
        ByteStreamListener {

    private ByteStreamDecoder mByteStreamDecoder = new ByteStreamDecoder();

    private FromDevice mFromDevice;

    private BytePackageSplit mBytePackageSplit;

    private DeviceInfo mDeviceInfo = new DeviceInfo();

    /**
     * The waiting command's answer target; it is set and cleared only under commandAnswerLock and
     * read by the type-16 branch of splitedOne, so an answer reaches whichever command is
     * currently waiting.
     */
    private CommandAnswer mCommandAnswer = null;

    /**
     * Monitor held for the whole of tryCommand, so only one command is in flight at a time and
     * concurrent callers queue behind it.
     */
    private Object command = new Object();

    Context context;

    long connectStartTime = 0;

    /**
     * Per-attempt timeout in milliseconds; since CheckAnswer resends every 400 ms, 1200 gives
     * about three sends per tryCommand.
     */
    private int defaultTimeOut = 1200;

    Object commandAnswerLock = new Object();

    /**
     * Receives decoded package values: serial bytes and device type are kept locally for the
     * polling loops, while ECG, battery, version and filter values are also forwarded to
     * mFromDevice when one is set.
     */
    DecodeListener mDecodeListener = new DecodeListener() {

        @Override
        public void addSn4(byte value) {
            // Slots in sndata match package types 18 to 21; any value other than -1 marks the slot
            // as received for checkDeviceInfo and checkSn.
            sndata[3] = value;
            Log.i("AudioServiceControler", "addSn4--value="+value +",bin=" +Integer.toBinaryString(0xff&value));
        }

        @Override
        public void addSn3(byte value) {
            sndata[2] = value;
            Log.i("AudioServiceControler", "addSn3--value="+value +",bin=" +Integer.toBinaryString(0xff&value));
        }

        @Override
        public void addSn2(byte value) {
            sndata[1] = value;
            Log.i("AudioServiceControler", "addSn2--value="+value +",bin=" +Integer.toBinaryString(0xff&value));
        }

        @Override
        public void addSn1(byte value) {
            sndata[0] = value;
            Log.i("AudioServiceControler", "addSn1--value="+value +",bin=" +Integer.toBinaryString(0xff&value));
        }

        @Override
        public void addInfo(int type) {
            // Only the low byte of the 9-bit info value is kept; a value other than -1 ends the
            // wait in getDeviceInfo.
            mDeviceInfo.type = (byte) (0xff&type);
            Log.i("AudioServiceControler", "addInfo--type="+type);
        }

        @Override
        public void addEcgPackage(short[] data) {
            if (mFromDevice != null) {
                mFromDevice.addEcgPackage(data);
            }
        }

        @Override
        public void addBattery(int dianchi) {
            if (mFromDevice != null) {
                mFromDevice.addBattery(dianchi);
            }
        }

        @Override
        public void addVersion(String string) {
            // Stored before forwarding so the poll in CommandGetVersion sees a non-empty string
            // even when no FromDevice is set.
            getVersion = string;
            if (mFromDevice != null) {
                mFromDevice.addVersion(string);
            }
        }

        @Override
        public void add0_5hzFilter(boolean state) {
            // The flag records only that a filter reply arrived; it is set true whatever state the
            // device reported.
            getFilterState = true;
            if (mFromDevice != null) {
                mFromDevice.add0_5hzFilter(state);
            }
        }

    };

    public AudioServiceControlerForUsb(Context context) {
        Log.i("AudioServiceControler", "AudioServiceControler    ----    AudioSet.getDefault");
        mBytePackageSplit = new BytePackageSplit(10240, mByteStreamDecoder);
        mBytePackageSplit.setmPackageSplitLitsener(mPackageSplitLitsener);
    }

    public boolean hasDeviceInfo() {
        return mDeviceInfo.isOk();
    }

    public String getDeviceInfoSn() {
        return mDeviceInfo.sn;
    }

    public int getDeviceInfoType() {
        return mDeviceInfo.type;
    }

    private OutputStream mIoWriter;

    public void setIoWriter(OutputStream mIoWriter) {
        this.mIoWriter = mIoWriter;
    }

    public void setmFromDevice(FromDevice mFromDevice) {
        this.mFromDevice = mFromDevice;
    }

    /**
     * Returns true only if the device sends an answer package before defaultTimeOut expires.
     */
    public boolean start() {
        return tryCommand(START, defaultTimeOut);
    }

    public boolean stop() {
        return tryCommand(STOP, defaultTimeOut);
    }

    /**
     * Milliseconds to poll for the data packages that follow an acknowledged command.
     */
    final long readsn = 200;

    public DeviceInfo getInfo() {
        return mDeviceInfo;
    }

    /**
     * Implemented by subclasses to write raw bytes to the device; it is called from the
     * CheckAnswer thread, possibly several times for one command.
     */
    public abstract void sentCommand(byte[] toDeviceCommand);

    private boolean tryCommand(
            final byte[] commandByte,
            final long timeOut) {
        synchronized (command) {
            long start = System.currentTimeMillis();
            // The CheckAnswer starts sending at once on its own thread and repeats every 400 ms
            // until answered or timed out.
            CheckAnswer checkAnswer = new CheckAnswer(new Runnable() {

                public void run() {
                    Log.d(getClass().getSimpleName(), "tryCommand  -----------CheckAnswer write");
                    sentCommand(commandByte);
                }
            }, 0, timeOut);
            // Registered only after the sending thread has started, so an answer arriving before
            // this line goes to the previous target, if any, not to this command.
            setmCommandAnswer(checkAnswer);
            // busy-wait until the device answers or the timeout elapses
            do {
                // Both this loop's clock and CheckAnswer's own timeout can end the wait; with
                // timeOut 1200, a reply at 500 ms returns true after about 500 ms, and no reply
                // returns false after about 1200 ms.
                if (checkAnswer.isFinished()) {
                    long take = System.currentTimeMillis() - start;
                    Log.d(getClass().getSimpleName(), "tryCommand cost:" + take + ",timeOut=" + timeOut);
                    // Unregistered before destroy so a late answer cannot reach a finished
                    // CheckAnswer; destroy stops its resend loop.
                    setmCommandAnswer(null);
                    checkAnswer.destroy();
                    return checkAnswer.checkOk();
                }
            } while (System.currentTimeMillis() - start <= timeOut);
            setmCommandAnswer(null);
            checkAnswer.destroy();
            return false;
        }
    }

    /**
     * Receives each decoded package with its type from ByteStreamDecoder.getType; a null data
     * array is dropped before dispatch.
     */
    PackageSplitLitsener mPackageSplitLitsener = new PackageSplitLitsener() {

        @Override
        public void stop() {

        }

        @Override
        public void splitedOne(int packageType, short[] data, int length) {
            if (packageType == 16) {
                Log.e("AudioService", "splitedOne -- type=" + packageType);
            }
            if (data == null) {
                return;
            }
            if (mDecodeListener != null) {
                switch (packageType) {
                    case 0:
                        mDecodeListener.addEcgPackage(data);
                        break;
                    // Any answer package completes the waiting command, whatever its value; the
                    // reference is copied under the lock and used outside it, so CheckAnswer's
                    // lock is never taken while commandAnswerLock is held.
                    case 16: {
                        CommandAnswer tempCommandAnswer = null;
                        synchronized (commandAnswerLock) {
                            tempCommandAnswer = mCommandAnswer;
                        }
                        if (tempCommandAnswer != null) {
                            tempCommandAnswer.commandAnswer(data[0]);
                        }
                        Log.w("AudioService", "splitedOne ----------------------ANSWER");
                    }
                        break;
                    case 17:
                        mDecodeListener.addBattery(data[0]);
                        break;
                    case 18:
                        // Serial bytes are narrowed to 8 bits and stored by the listener into
                        // sndata slots 0 to 3.
                        mDecodeListener.addSn1((byte) (0xff & data[0]));
                        break;
                    case 19:
                        mDecodeListener.addSn2((byte) (0xff & data[0]));
                        break;
                    case 20:
                        mDecodeListener.addSn3((byte) (0xff & data[0]));
                        break;
                    case 21:
                        mDecodeListener.addSn4((byte) (0xff & data[0]));
                        break;
                    case 22:
                        // The byte holds two decimal digits: 23 gives major 2 and minor 3, so
                        // "2.3"; hundreds are dropped, so 123 also gives "2.3".
                        int minor = (data[0] & 0xff) % 10;
                        int major = ((data[0] & 0xff) / 10) % 10;
                        String output = major + "." + minor;
                        mDecodeListener.addVersion(output);
                        break;
                    case 23:
                        // 0x00 means the filter is on and 0x01 off; any other value is reported as
                        // off.
                        boolean state = false;
                        if ((0xff & data[0]) == 0x00) {
                            state = true;
                        } else if ((0xff & data[0]) == 0x01) {
                            state = false;
                        }
                        mDecodeListener.add0_5hzFilter(state);
                        break;
                    case 30:
                        mDecodeListener.addInfo(data[0]);
                        break;
                    default:
                        break;
                }
            }

        }
    };

    void setmCommandAnswer(CheckAnswer answer) {
        synchronized (commandAnswerLock) {
            this.mCommandAnswer = answer;
        }
    }

    /**
     * Attempts per serial byte when writing it.
     */
    int trySetSnMax = 3;

    /**
     * The encoded serial is written as four single-byte commands with codes 4 to 7; the && chain
     * stops at the first byte that fails, leaving the earlier bytes already written.
     */
    public boolean setSn(int mode, int year, int month, int sn) {
        byte[] allSn = ByteEncode.getSn(mode, year, month, sn);
        byte[] commandbyte1 = ByteEncode.getSentPackage((byte) 4, allSn[0]);
        byte[] commandbyte2 = ByteEncode.getSentPackage((byte) 5, allSn[1]);
        byte[] commandbyte3 = ByteEncode.getSentPackage((byte) 6, allSn[2]);
        byte[] commandbyte4 = ByteEncode.getSentPackage((byte) 7, allSn[3]);
        return tryCommand(0, trySetSnMax, commandbyte1, defaultTimeOut)
                && tryCommand(1, trySetSnMax, commandbyte2, defaultTimeOut)
                && tryCommand(2, trySetSnMax, commandbyte3, defaultTimeOut)
                && tryCommand(3, trySetSnMax, commandbyte4, defaultTimeOut);
    }

    /**
     * Retries the single-attempt tryCommand up to max times and returns on the first success; max
     * 0 returns false without sending, and index is used only in the log.
     */
    public boolean tryCommand(int index, int max, byte[] commandbyte, long timeOut) {
        boolean isok = false;
        for (int i = 0; i < max; i++) {
            isok = tryCommand(commandbyte, timeOut);
            Log.i(getClass().getSimpleName(), "setSn:" + index + ",isok:" + isok);
            if (isok) {
                return isok;
            }
        }
        return isok;
    }

    /**
     * 获取Type后，如果有type值，再尝试获取Sn值
     *
     * @param forceGetSn
     * 一条命令读取序列号失败时，是否再逐个读取序列号
     */
    public boolean getDeviceInfo(boolean forceGetSn) {
        // Up to three INFO requests are sent while type is still -1; after an acknowledged request
        // the type package is awaited for up to readsn ms, and later rounds are skipped once it
        // arrives.
        mDeviceInfo.clear();
        for (int i = 0; i < 3; i++) {
            if (mDeviceInfo.type == -1) {
                Log.w("AudioServiceControler", "getDeviceInfo mDeviceInfo.type ----------------------");
                if (tryCommand(ToDevice.INFO, defaultTimeOut)) {
                    Log.w("AudioServiceControler", "getDeviceInfo mDeviceInfo.type ----------------------tryCommand back");
                    long nowtime = System.currentTimeMillis();
                    long tempReadsn = readsn;
                    while (System.currentTimeMillis() - nowtime < tempReadsn) {
                        if (mDeviceInfo.type != -1) {
                            tempReadsn = 0;
                        }
                    }
                }
            }
        }
        if (mDeviceInfo.type == -1) {
            Log.w("AudioServiceControler", "getDeviceInfo mDeviceInfo.type==-1");
            return false;
        }
        // clear
        for (int i = 0; i < sndata.length; i++) {
            sndata[i] = -1;
        }
        // The single READ_SN request is tried first; bytes are asked for one by one only when it
        // fails and forceGetSn is set, otherwise the result is mDeviceInfo.isOk().
        if (!readSnByOneCommand()) {
            if (forceGetSn) {
                return readSnSingleLost();
            }
        }
        return mDeviceInfo.isOk();
    }

    public boolean getDeviceInfo() {
        return getDeviceInfo(true);
    }

    /**
     * Reads only the serial: the type is preset to 0 so no INFO request is sent, and sndata is
     * reset so stale bytes are not reused.
     */
    public boolean readSn(boolean isByOneCommand) {
        long startTime = System.currentTimeMillis();
        mDeviceInfo.clear();
        mDeviceInfo.setType(0);
        for (int i = 0; i < sndata.length; i++) {
            sndata[i] = -1;
        }
        boolean isok = false;
        if (isByOneCommand) {
            isok = readSnByOneCommand();
        } else {
            isok = readSnSingleLost();
        }
        long cost = System.currentTimeMillis() - startTime;
        Log.w("AudioServiceControler", "startTime ----------------------cost:" + cost);
        return isok;
    }

    /**
     * 通过一条命令获取sn码
     */
    public boolean readSnByOneCommand() {
        // Up to three rounds: if all four bytes are already in sndata they are decoded without
        // sending, otherwise READ_SN is sent and all four slots are polled for readsn ms.
        for (int i = 0; i < 3; i++) {
            Log.w("AudioServiceControler", "readSnByOneCommand ----------------------");
            boolean isok = checkDeviceInfo();
            if (isok) {
                int[] sn = ByteStreamDecoder.getSn(sndata);
                mDeviceInfo.setSn(sn);
                return mDeviceInfo.isOk();
            }
            if (tryCommand(ToDevice.READ_SN, defaultTimeOut)) {
                Log.w("AudioServiceControler", "readSnByOneCommand =============================  tryCommand back");
                long nowtime = System.currentTimeMillis();
                long tempReadsn = readsn;
                // The window is cut to zero once all four bytes are present, which ends the poll
                // early.
                while (System.currentTimeMillis() - nowtime < tempReadsn) {
                    isok = checkDeviceInfo();
                    if (isok) {
                        tempReadsn = 0;
                    }
                }
                Log.w("AudioServiceControler", "readSnByOneCommand =============================  ok:" + isok);
                if (isok) {
                    int[] sn = ByteStreamDecoder.getSn(sndata);
                    mDeviceInfo.setSn(sn);
                    return mDeviceInfo.isOk();
                }
                Log.w("AudioServiceControler", "readSnByOneCommand  failed");
            }
        }
        return mDeviceInfo.isOk();
    }

    /**
     * Asks for each missing byte in the order 2, 1, 0, 3 and stops at the first one that cannot be
     * read; the serial is decoded and stored only when all four are present.
     */
    public boolean readSnSingleLost() {
        boolean isok;
        DeviceInfo mDeviceInfo = this.mDeviceInfo;
        boolean snok = checkSn(2) && checkSn(1) && checkSn(0) && checkSn(3);
        isok = (snok);
        if (isok) {
            if (checkDeviceInfo()) {
                int[] sn = ByteStreamDecoder.getSn(sndata);
                mDeviceInfo.setSn(sn);
            }
        }
        return mDeviceInfo.isOk();
    }

    /**
     * Up to three tries to fill slot n: it returns early once all four slots are filled, sends the
     * byte-specific request only while slot n is empty, then polls 200 ms for it, and finally
     * returns whether slot n is filled.
     */
    private boolean checkSn(int n) {
        boolean isok = false;
        DeviceInfo mDeviceInfo = this.mDeviceInfo;
        for (int i = 0; i < 3; i++) {
            Log.w("AudioServiceControler", "checkSn ---------------------- n:" + n + ",i=" + i);
            boolean infook = checkDeviceInfo();
            if (infook) {
                int[] sn = ByteStreamDecoder.getSn(sndata);
                mDeviceInfo.setSn(sn);
                return mDeviceInfo.isOk();
            }
            if (sndata[n] == -1) {
                byte[] readSnByte = ByteEncode.getAskSnCommand(n);
                isok = tryCommand(readSnByte, defaultTimeOut);
                if (isok) {
                    Log.w("AudioServiceControler", "checkSn ---------------------- tryCommand answer n:"
                            + n
                            + ",i=" + i);
                    long nowtime = System.currentTimeMillis();
                    while (System.currentTimeMillis() - nowtime < 200) {
                        if (sndata[n] != -1) {
                            return true;
                        }
                    }
                }
            }
        }
        return sndata[n] != -1;
    }

    /**
     * Raw serial bytes by slot, with -1 meaning not yet received; written on the receiving side
     * and polled by the request methods.
     */
    byte[] sndata = new byte[] {
                    -1, -1, -1, -1
    };

    Object readSnBlock = new Object();

    int infostate = 0;

    /**
     * True only when all four serial slots hold a received value.
     */
    boolean checkDeviceInfo() {
        boolean isok = sndata[0] == -1 ? false : true;
        isok = isok && sndata[1] != -1;
        isok = isok && sndata[2] != -1;
        isok = isok && sndata[3] != -1;
        return isok;
    }

    /**
     * Entry point for raw bytes read from the device; they are split and decoded by
     * mBytePackageSplit.
     */
    public void input(byte[] data, int length) {
        mBytePackageSplit.split(data, length);
    }

    /**
     * Volatile because it is written on the receiving side and polled by CommandGetVersion; an
     * empty string means no version has arrived yet.
     */
    volatile String getVersion = "";

    public boolean CommandGetVersion() {
        // Reset first so a version from an earlier reply does not count as a new answer.
        getVersion = "";
        for (int i = 0; i < 3; i++) {
            Log.w("AudioServiceControler", "CommandGetVersion ----------------------");
            if (tryCommand(ToDevice.READ_VERSION, defaultTimeOut)) {
                long nowtime = System.currentTimeMillis();
                while (System.currentTimeMillis() - nowtime < 200) {
                    if (getVersion.equals("") == false) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    volatile boolean getFilterState = false;

    public boolean CommandGet0_5FilterState() {
        // Reset so only a filter reply arriving after this call ends the poll; the reported state
        // itself goes only to mFromDevice.
        getFilterState = false;
        for (int i = 0; i < 3; i++) {
            Log.w("AudioServiceControler", "CommandGetVersion ----------------------");
            if (tryCommand(ToDevice.READ_FILTER_STATE, defaultTimeOut)) {
                long nowtime = System.currentTimeMillis();
                while (System.currentTimeMillis() - nowtime < 200) {
                    if (getFilterState) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean CommandSet0_5FilterOpen() {
        return tryCommand(ToDevice.SET_FILTER_STATE_OPEN, defaultTimeOut);
    }

    public boolean CommandSet0_5FilterClose() {
        return tryCommand(ToDevice.SET_FILTER_STATE_CLOSE,defaultTimeOut);
    }

    public void close() throws IOException {
    }

}
