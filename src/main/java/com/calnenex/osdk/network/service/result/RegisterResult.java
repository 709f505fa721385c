/*
 * Holds a registration response, reads user_id from data after the shared parse, and maps a failed
 * response to a RegisterErr in getErr.
 */
package com.calnenex.osdk.network.service.result;

import com.calnenex.osdk.beans.ErrInfo;
import com.calnenex.osdk.beans.RegisterErr;
import com.calnenex.osdk.network.server.ResultParser;

public class RegisterResult extends BjBaseResult {

    private String user_id;

    public RegisterResult(ResultParser parser) {
        super(parser);
    }

    public String getUserId() {
        return user_id;
    }

    @Override
    public String toString() {
        // user_id is appended after the base fields, so an id that was never parsed prints as
        // "null".
        return super.toString() + "==[" + this.getClass().getSimpleName() + " user_id:" + user_id + "]";
    }

    @Override
    public void parse() {
        super.parse();
        // With empty data, user_id stays null.
        if(isEmpty(data)) {
            return ;
        }
        user_id = this.getValueByKey("user_id", data);
    }

    public RegisterErr getErr() {
        ErrInfo errInfo = this.getPublicErr();
        if(errInfo != null) {
            return new RegisterErr(errInfo.getCode(), errInfo.getMsg());
        }
        // 903 has its own code, 904 is reported as a server error with 10007, and any other code
        // falls to 10011 with the code in the message.
        switch (this.code) {
            case 903:
                return new RegisterErr(30001);
            case 904:
                return new RegisterErr(10007, "服务器错误:904");
            default:
                return new RegisterErr(10011, "未知错误:" + this.code);
        }
    }
}
