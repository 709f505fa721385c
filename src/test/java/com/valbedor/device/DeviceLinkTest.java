package com.valbedor.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import com.calnenex.bluetooth.BluetoothClassicDiscovery;
import com.calnenex.bluetooth.BluetoothDiscovery;
import com.calnenex.bluetooth.BluetoothDualService;
import com.calnenex.sdk.SdkHelper;
import com.valbedor.common.CallLog;
import com.valbedor.common.Collector;
import com.valbedor.common.DeviceConnectControler;
import com.valbedor.common.buffer.DisplayReadMainBuffer;

import device.EcgDeviceStandIn;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/** The Bluetooth and USB-serial devices chosen through SdkHelper, talking to the device stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceLinkTest.UsbCable.class)
public class DeviceLinkTest {

    static final String SN = "N01240600042";
    /**
     * Address of the Bluetooth remote the tests discover and connect to.
     */
    static final String MAC = "00:11:22:AA:BB:CC";

    private final Application app = RuntimeEnvironment.getApplication();
    private final EcgDeviceStandIn standIn = new EcgDeviceStandIn("Ecg01", SN);
    private final CallLog calls = new CallLog();
    /**
     * Controller messages in arrival order, each as what/arg1, with obj added for 1003 and arg2
     * added for 1001 when arg1 is 1.
     */
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    private final SdkHelper sdk = SdkHelper.getSdk();
    private DeviceConnectControler controller;

    /**
     * The USB cable to the stand-in behind an FTDI chip. Robolectric's connection carries the host's
     * bulk OUT transfers (to the device) but no bulk IN; here an IN transfer gives what the device
     * sent within the chip's 16 ms latency, two status bytes before every 62 bytes of it.
     */
    @Implements(UsbDeviceConnection.class)
    public static class UsbCable extends ShadowUsbDeviceConnection {
        static EcgDeviceStandIn device;
        private PipedInputStream fromDevice;
        private volatile boolean unplugged;

        @Implementation
        @Override
        protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
            super.claimInterface(usbInterface, force);
            try {
                fromDevice = new PipedInputStream(1 << 16);
                // The wrapper passes array writes through whole, where FilterOutputStream would
                // write them to the pipe one byte at a time.
                device.attach(getOutgoingDataStream(), new FilterOutputStream(new PipedOutputStream(fromDevice)) {
                    @Override
                    public void write(byte[] b, int off, int len) throws IOException {
                        out.write(b, off, len);
                    }

                    @Override
                    public void close() throws IOException {
                        // Marks the cable unplugged so later IN transfers return -1, as a read
                        // fails after removal.
                        unplugged = true;
                        super.close();
                    }
                });
            } catch (IOException e) {
                // If the pipe cannot be set up, the claim fails.
                return false;
            }
            return true;
        }

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                return super.bulkTransfer(endpoint, buffer, offset, length, timeout);
            }
            try {
                Thread.sleep(16);
                int n = 0;
                do {
                    // Each packet holds at most 64 bytes, two of them status, so it carries at
                    // most 62 data bytes and never more than the room left in the buffer. Example:
                    // length 512 with 100 bytes waiting gives a packet of 2+62, then one of 2+38,
                    // and returns 104. With nothing waiting, the transfer returns just the 2
                    // status bytes.
                    int data = Math.min(fromDevice.available(), Math.min(64, length - n) - 2);
                    buffer[offset + n] = 1;
                    buffer[offset + n + 1] = 0x60;
                    n += 2 + (data > 0 ? fromDevice.read(buffer, offset + n + 2, data) : 0);
                } while (fromDevice.available() > 0 && length - n > 2);
                // Data read before the unplug is dropped; the host sees -1.
                return unplugged ? -1 : n;
            } catch (IOException | InterruptedException e) {
                // A closed pipe or an interrupted sleep reads as a failed transfer.
                return -1;
            }
        }

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            // The overload without an offset reads into the buffer from index 0.
            return bulkTransfer(endpoint, buffer, 0, length, timeout);
        }
    }


    /** Waits, running the main looper, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 10 s, then fails with "timed out". The condition is tested
        // before each wait, so one that already holds returns at once.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The controller's messages are posted to the main looper and are delivered here by
            // idling it; without this the message log would not grow.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Before
    public void setUp() {
        sdk.setAppContext(app);
        controller = sdk.getDeviceConnectControler();
        // as the open SDK starts: a device, then the app's handler, which keeps the collector the device reports
        sdk.setDevice(100000);
        controller.setConnectMessage(new Handler(Looper.getMainLooper(), msg -> {
            // For example, a 1003 with arg1 1 and the SN as obj gives "1003/1/N01240600042", and a
            // 1001 with arg1 1 and arg2 9 gives "1001/1/9"; any other message gives just
            // "what/arg1".
            messages.add(msg.what + "/" + msg.arg1 + (msg.what == 1003 ? "/" + msg.obj : msg.what == 1001 && msg.arg1 == 1 ? "/" + msg.arg2 : ""));
            if (msg.what == 1004) {
                Collector.setShareCollector((Collector) msg.obj);
                try {
                    // Any failure is rethrown as AssertionError so it surfaces in the test through
                    // the looper idle.
                    controller.changeCollector();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
            return true;
        }));
        // Display callbacks land in calls as "addEcgData <first sample>".
        controller.setDisplayReadListener(calls.recorder(DisplayReadMainBuffer.DisplayReadListener.class));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() throws Exception {
        controller.close();
        standIn.detach();
    }

    /** Found by inquiry, connected through the serial-port socket, set up, streamed, renamed. */
    @Test
    public void bluetoothDeviceIsFoundConnectedStreamsAndTakesItsNewName() throws Exception {
        BluetoothDevice remote = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        BluetoothSocket socket = remote.createRfcommSocketToServiceRecord(BluetoothDualService.SPP_UUID);
        standIn.attach(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());

        BluetoothDiscovery discovery = new BluetoothClassicDiscovery(app);
        discovery.setCallBack(calls.recorder(BluetoothDiscovery.BluetoothDiscoveryCallback.class));
        discovery.startDiscovery();
        // The RSSI has to be a short extra; the recorder logs the callback as "foundNewDevice
        // <device> -60".
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, remote)
                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        // The discovery callbacks in order, each exactly once.
        assertEquals(Arrays.asList("start", "foundNewDevice " + remote + " -60", "finished"), calls);

        sdk.setDevice(100000);
        sdk.connectBluetooth(MAC, BluetoothDevice.DEVICE_TYPE_CLASSIC);
        waitFor(() -> messages.contains("1003/1/" + SN));
        // One connect-attempt message, then 1001/2, then the 1004 whose collector the handler
        // installs, with the SN message last.
        assertEquals(Arrays.asList("1001/1/9", "1001/2", "1004/0", "1003/1/" + SN), messages);
        EcgBluetoothDevice device = (EcgBluetoothDevice) controller.getMyDevice();
        assertEquals(EcgDeviceStandIn.VERSION, device.getDeviceProtocolVerion());
        assertEquals(SN, device.getSn());
        // The collector installed by the 1004 handler reports 200 Hz.
        assertEquals(200, Collector.getShareCollector().getmEcgSamplingFrequency());
        assertTrue(device.readFilterState());
        assertFalse("set up with the 0.5 Hz filter closed", device.getIsOpen0_5Filter());

        assertTrue(controller.play());
        controller.displayOn();
        // Waits for more than 200 addEcgData callbacks before checking their first samples.
        waitFor(() -> calls.count("addEcgData") > 200);
        assertTrue(calls.count("addEcgData 200") > 0); // the R waves
        assertTrue(controller.stop());
        assertFalse(standIn.isStarted());

        assertTrue(device.setBluetoothName("Ecg02"));
        assertEquals("Ecg02", standIn.getName());
        assertFalse("not letters and digits", device.setBluetoothName("Ecg 03"));
        assertFalse("longer than 16", device.setBluetoothName("Ecg0123456789ABCD"));
        assertEquals("Ecg02", standIn.getName());
    }

    /** A search started while another inquiry runs is not ended by that inquiry's finished broadcast. */
    @Test
    public void searchStartedDuringAnotherInquiryIsNotEndedByItsFinish() {
        BluetoothDevice remote = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        assertTrue(BluetoothAdapter.getDefaultAdapter().startDiscovery()); // another app's inquiry
        BluetoothDiscovery discovery = new BluetoothClassicDiscovery(app);
        discovery.setCallBack(calls.recorder(BluetoothDiscovery.BluetoothDiscoveryCallback.class));
        discovery.startDiscovery();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)); // the cancelled inquiry's
        // Handles the early finished broadcast before the search's own broadcasts are sent.
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, remote)
                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the search's own start, find and finish are reported, so the early finish ended
        // nothing.
        assertEquals(Arrays.asList("start", "foundNewDevice " + remote + " -60", "finished"), calls);
    }

    /** A device that never answers the connection is tried the set number of times, then reported failed. */
    @Test
    public void connectingIsTriedUpToTheMaximumThenReportedFailed() throws Exception {
        BluetoothDevice remote = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        BluetoothSocket socket = remote.createRfcommSocketToServiceRecord(BluetoothDualService.SPP_UUID);
        socket.close(); // Robolectric's socket then fails to connect
        shadowOf(socket).setConnectException(new IOException("no answer"));
        sdk.setDevice(100000);
        ((EcgBluetoothDevice) controller.getMyDevice()).setTryMax(3);
        sdk.connectBluetooth(MAC, BluetoothDevice.DEVICE_TYPE_CLASSIC);
        waitFor(() -> messages.contains("1001/4"));
        // With three tries, the 1001/1 messages count arg2 down through 2, 1 and 0 before 1001/4.
        assertEquals(Arrays.asList("1001/1/2", "1001/1/1", "1001/1/0", "1001/4"), messages);
        assertFalse(controller.getMyDevice().isConnected());
    }

    /** The converter attached, found, connected, set up and streamed; then unplugged while streaming. */
    @Test
    public void usbDeviceAttachedConnectsStreamsAndIsLostWhenUnplugged() throws Exception {
        // The converter is listed, with permission, before the SDK is switched to USB by
        // setDevice(400000).
        UsbDevice ftdi = attachUsb();

        sdk.setDevice(400000);
        waitFor(() -> messages.contains("1003/1/" + SN));
        // The USB link starts with 1002/1 where the Bluetooth link starts with a connect-attempt
        // message; the rest of the sequence matches.
        assertEquals(Arrays.asList("1002/1", "1001/2", "1004/0", "1003/1/" + SN), messages);
        EcgUsbDevice device = (EcgUsbDevice) controller.getMyDevice();
        assertEquals(EcgDeviceStandIn.VERSION, device.getDeviceProtocolVerion());
        assertEquals(200, Collector.getShareCollector().getmEcgSamplingFrequency());

        assertTrue(controller.play());
        controller.displayOn();
        waitFor(() -> calls.count("addEcgData") > 200);
        assertTrue(calls.count("addEcgData 200") > 0);
        assertTrue(controller.stop());
        assertFalse(standIn.isStarted());

        // Streams again so that the unplug happens mid-stream.
        assertTrue(controller.play());
        standIn.detach();
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).removeUsbDevice(ftdi);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, ftdi));
        waitFor(() -> messages.contains("1001/3"));
        // This unplug sends both 1001/3 and 1002/2.
        assertTrue(messages.contains("1002/2"));
        assertFalse(device.isConnected());
    }

    /** A USB device whose reads start failing, with no detach broadcast, is reported lost. */
    @Test
    public void usbDeviceWhoseReadsFailIsReportedLost() throws Exception {
        attachUsb();
        sdk.setDevice(400000);
        waitFor(() -> messages.contains("1003/1/" + SN));
        EcgUsbDevice device = (EcgUsbDevice) controller.getMyDevice();
        standIn.detach(); // the cable's reads fail from now on; the system sends nothing
        // No detach broadcast is sent here, so only the failing reads can lead to this 1001/3.
        waitFor(() -> messages.contains("1001/3"));
        assertFalse(device.isConnected());
    }

    /** The stand-in behind an FTDI converter (FT231X) plugged in, with the app allowed to use it. */
    private UsbDevice attachUsb() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        // Class, subclass and protocol 0xFF mark a vendor-specific interface.
        UsbInterface serial = new UsbInterface(0, 0, "serial", 0xFF, 0xFF, 0xFF);
        // 0x81 is IN endpoint 1 and 0x02 is OUT endpoint 2, both bulk with 64-byte packets,
        // matching the cable's packet size.
        serial.setEndpoints(new Parcelable[] {new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "", 0x80, 45);
        configuration.setInterfaces(new Parcelable[] {serial});
        UsbDevice ftdi = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0403, 0x6015, 0, 0, 0, "FTDI", "FT231X", "1.0",
                new UsbConfiguration[] {configuration}, null, false, false, false, false, false).build(new IUsbSerialReader.Default());
        // Passing true grants the app permission for the device.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(ftdi, true);
        UsbCable.device = standIn;
        return ftdi;
    }

    /** CheckDeviceSn gives the SN of the USB device attached. */
    @Test
    public void checkDeviceSnGivesTheAttachedDevicesSn() throws Exception {
        attachUsb();
        CheckDeviceSn check = new CheckDeviceSn();
        // check returns true when a check starts.
        assertTrue(check.check(400000, calls.recorder(CheckDeviceSn.CheckSnCallBack.class)));
        waitFor(() -> calls.count("checkFinished") > 0);
        assertEquals(1, calls.count("checkStart"));
        // Filtered because the recorder logs every callback; exactly one finish arrives, and it
        // carries the SN.
        assertEquals(Collections.singletonList("checkFinished " + SN), calls.stream().filter(c -> c.startsWith("checkFinished")).collect(Collectors.toList()));
        check.close();
    }

    /** After a check has ended, CheckDeviceSn shuts the device it held on the next call and can check again. */
    @Test
    public void checkDeviceSnChecksAgainAfterAnEndedCheck() throws Exception {
        attachUsb();
        CheckDeviceSn check = new CheckDeviceSn();
        assertTrue(check.check(400000, calls.recorder(CheckDeviceSn.CheckSnCallBack.class)));
        waitFor(() -> calls.count("checkFinished") > 0);
        assertFalse("the ended check's device is shut first", check.check(400000, calls.recorder(CheckDeviceSn.CheckSnCallBack.class)));
        assertTrue("a new check starts", check.check(400000, calls.recorder(CheckDeviceSn.CheckSnCallBack.class)));
        waitFor(() -> calls.count("checkFinished") > 1);
        // Both checks finish with the same SN.
        assertEquals(Arrays.asList("checkFinished " + SN, "checkFinished " + SN), calls.stream().filter(c -> c.startsWith("checkFinished")).collect(Collectors.toList()));
        check.close();
    }
}
