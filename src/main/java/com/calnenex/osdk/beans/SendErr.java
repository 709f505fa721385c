/*
 * ErrInfo subtype whose constructors forward code and message without change.
 */
package com.calnenex.osdk.beans;

public class SendErr extends ErrInfo {
    public SendErr(int code) {
        super(code);
    }

    public SendErr(int code, String msg) {
        super(code, msg);
    }
}
