/*
 * Gives ErrInfo a distinct type; both constructors pass code and message straight through.
 */
package com.calnenex.osdk.beans;

public class CollectErr extends ErrInfo {
    public CollectErr(int code) {
        super(code);
    }

    public CollectErr(int code, String msg) {
        super(code, msg);
    }
}
