/*
 * Another ErrInfo subtype whose two constructors forward unchanged to ErrInfo's.
 */
package com.calnenex.osdk.beans;

public class ConnectErr extends ErrInfo {
    public ConnectErr(int code) {
        super(code);
    }

    public ConnectErr(int code, String msg) {
        super(code, msg);
    }
}
