/*
 * Carries the ControlCenter protocol over a UsbSerial link. Received bytes are passed from the
 * stream listener into the inherited input method. Commands are written only while the link is
 * connected. The link uses the inherited mHandler for its socket events.
 */
package com.valbedor.device;

import android.content.Context;

import com.calnenex.usbserial.UsbByteStreamListener;
import com.calnenex.usbserial.UsbSerial;
import com.valbedor.protocol.ControlCenter;

public class EcgUsbSerialControlCenter extends ControlCenter {

	    UsbSerial usbConnect;
	    public EcgUsbSerialControlCenter(Context context) {
	        super(context);
	        usbConnect = new UsbSerial(context);
	        usbConnect.setByteStreamListener(usbByteStreamListener);
	        usbConnect.setSocketHandler(mHandler);
	    }
	    
	    public boolean isSupportUsbDeviceListEmpty() {
	    	// True only when getList() returns null; a non-null list counts as not empty.
	    	return usbConnect.getList()==null;
	    }
	    
	    UsbByteStreamListener usbByteStreamListener = new UsbByteStreamListener() {

			@Override
			public void input(byte[] array, int len) {
				EcgUsbSerialControlCenter.this.input(array, len);
			}
		};

	    public void setUsbPlugListener(UsbSerial.UsbPlugListener usbPlugListener) {
	        usbConnect.setUsbPlugListener(usbPlugListener);
	    }
	    @Override
	    public void disconnectFunction() {
	        usbConnect.disconnect();
	    }

	    @Override
	    public boolean isConnected() {
	        return usbConnect.isConnected();
	    }

	    @Override
	    public boolean isDataStreamOn(){
	        // State 16 from getStateGet counts as streaming only while the link is also connected.
	        return getStateGet()== 16 &&
	                usbConnect.isConnected();
	    }
	    @Override
	    public void sentCommand(byte[] bytes) {
	        // Commands sent while disconnected are dropped without notice.
	        if (isConnected()){
	            usbConnect.write(bytes);
	        }
	    }
	    
		public void registerReceiver() {
			usbConnect.registerReceiver();
		}
		
		public void notifyUSBDeviceAttach() {
			usbConnect.connect();
		}
}
