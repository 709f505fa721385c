package com.calnenex.osdk.sdkUtils;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calnenex.osdk.EcgOpenApiHelper;

/**
 * The demo device played through SdkHelper up to the supported-device check (its serial is no SDK
 * device's, so the check refuses it), and from there on the state that check sets for a supported
 * device: started, shown, connected. The check itself stays as it is.
 */
final class DemoBehindTheCheck {

    static void connect() throws Exception {
        EcgOpenApiHelper.setDemoSourseInAssets("demo.MED");
        MyDeviceConnectMessage.getInstance().removeMessages(1003); // the device info that goes to the check
        shadowOf(Looper.getMainLooper()).idle();
        if (!EcgSdkHelper.getController().play()) {
            throw new IllegalStateException("the demo device did not start");
        }
        EcgSdkHelper.getController().displayOn();
        EcgSdkHelper.getSdkHelper().setSn(EcgSdkHelper.getController().getMyDevice().getSn());
        EcgSdkHelper.setSamplingFrequency(EcgSdkHelper.getCollector().getmEcgSamplingFrequency());
        EcgSdkHelper.setConnecting(false);
        EcgSdkHelper.setConnected(true);
        EcgSdkHelper.setEcgDataRunning(false);
        for (long end = System.currentTimeMillis() + 5000; !EcgSdkHelper.isEcgDataRunning(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("no ECG from the demo device");
            }
        }
    }
}
