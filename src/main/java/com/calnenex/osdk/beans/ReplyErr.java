/*
 * Distinct ErrInfo type; both constructors pass their arguments to ErrInfo as is.
 */
package com.calnenex.osdk.beans;

public class ReplyErr extends ErrInfo {
    public ReplyErr(int code) {
        super(code);
    }

    public ReplyErr(int code, String msg) {
        super(code, msg);
    }
}
