/*
 * ErrInfo subtype that adds nothing; both constructors forward code and message.
 */
package com.calnenex.osdk.beans;

public class LoginErr extends ErrInfo {
    public LoginErr(int code) {
        super(code);
    }

    public LoginErr(int code, String msg) {
        super(code, msg);
    }
}
