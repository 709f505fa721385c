/*
 * ErrInfo subtype with no own state; constructors forward to ErrInfo unchanged.
 */
package com.calnenex.osdk.beans;

public class RegisterErr extends ErrInfo {
    public RegisterErr(int code) {
        super(code);
    }

    public RegisterErr(int code, String msg) {
        super(code, msg);
    }
}
