/*
 * Typed ErrInfo; its constructors hand code and optional message to ErrInfo.
 */
package com.calnenex.osdk.beans;

public class QueryErr extends ErrInfo {
    public QueryErr(int code) {
        super(code);
    }

    public QueryErr(int code, String msg) {
        super(code, msg);
    }
}
