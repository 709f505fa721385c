/*
 * Each message's what picks a group (socket 1001, found device 1002, init 1003), and a type within
 * it gives the event. The fields are not final, so assigning them changes the codes receivers must
 * match.
 */
package com.valbedor.audio.protocol;

/**
 * Handler message codes sent by {@link AudioServiceControler}; a device may change them.
 */
public class MSG {
	public static int FOUND_DEVICE_MESSAGE_WHAT = 1002;
	public static int FOUND_DEVICE_MESSAGE_TYPE_CHECK_IN = 1;
	public static int FOUND_DEVICE_MESSAGE_TYPE_CHECK_OUT = 2;

	public static int SOCKET_MESSAGE_WHAT = 1001;
	public static int SOCKET_MESSAGE_TYPE_CONNECT_FAILED = 4;
	public static int SOCKET_MESSAGE_TYPE_CONNECT_LOST = 3;
	public static int SOCKET_MESSAGE_TYPE_CONNECTED = 2;
	public static int SOCKET_MESSAGE_TYPE_CONNECTING = 1;

	public static int INIT_MESSAGE_WHAT = 1003;
	public static int INIT_MESSAGE_TYPE_FALSE = 0;
	public static int INIT_MESSAGE_TYPE_OK = 1;
}
