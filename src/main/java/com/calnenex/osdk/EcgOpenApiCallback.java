/*
 * Gathers the callback interfaces through which the open SDK answers the app, one per kind of
 * work: recording, login, registration, sending, querying and replying to a report, the device
 * connection, and the Bluetooth search. Login, register, send, query and reply each have an ok and
 * a failed method carrying their own error bean. RecordCallback follows one record from start to
 * statistics and streams its live values.
 */
package com.calnenex.osdk;

import android.bluetooth.BluetoothDevice;

import com.calnenex.osdk.beans.CollectErr;
import com.calnenex.osdk.beans.ConnectErr;
import com.calnenex.osdk.beans.LoginErr;
import com.calnenex.osdk.beans.QueryErr;
import com.calnenex.osdk.beans.RegisterErr;
import com.calnenex.osdk.beans.ReplyErr;
import com.calnenex.osdk.beans.Report;
import com.calnenex.osdk.beans.SendErr;

/** The callbacks through which the open SDK answers the app. */
public interface EcgOpenApiCallback {

    interface RecordCallback {
        void startFailed(CollectErr err);

        void recordStart(String id);

        void recordEnd(String id);

        /** seconds recorded */
        void recordTime(int second);

        /** id and arrays are null when the record could not be analysed */
        void recordStatistics(String id, int averageHeartRate, int[] heartRectPercentages,
                              int[] rhythmRectPercentages, int rhythmType);

        /** one sample per channel, uV */
        void ecg(int[] uV);

        void heartRate(int bpm);

        void RR(int ms);

        /** 0..3 */
        void battery(int level);

        void leadOff(boolean off);

        void addAccelerate(short x, short y, short z);

        void addAccelerateVector(float vector);
    }

    /**
     * EcgLoginBroadcast implements this to turn a login result into a broadcast.
     */
    interface LoginCallback {
        void loginOk();

        void loginFailed(LoginErr err);
    }

    interface RegisterCallback {
        void registerOk();

        void registerFailed(RegisterErr err);
    }

    interface SendCallback {
        void sendOk(Report report);

        void sendFailed(SendErr err);
    }

    interface QueryCallback {
        void queryOk(Report report);

        void queryFailed(QueryErr err);
    }

    interface ReplyCallback {
        void replyOk(Report report);

        void replyFailed(ReplyErr err);
    }

    interface ConnectCallback {
        void deviceSocketConnect(int sampleRate);

        void deviceSocketDisconnect(ConnectErr err);
    }

    /**
     * The same three methods as BluetoothDiscovery.BluetoothDiscoveryCallback.
     */
    interface BluetoothCallback {
        void start();

        void foundNewDevice(BluetoothDevice device, int rssi);

        void finished();
    }
}
