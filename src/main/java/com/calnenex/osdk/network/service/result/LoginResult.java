/*
 * Holds a login response. After the shared fields are parsed, token, user_id and user_state are
 * read from data, and getErr turns a failed response into a LoginErr.
 */
package com.calnenex.osdk.network.service.result;

import com.calnenex.osdk.beans.ErrInfo;
import com.calnenex.osdk.beans.LoginErr;
import com.calnenex.osdk.network.server.ResultParser;

public class LoginResult extends BjBaseResult {

    public String token = "";
    public String user_id = "";
    public String user_state = "";

    public LoginResult(ResultParser parser) {
        super(parser);
    }

    @Override
    public String toString() {
        String str = super.toString();
        str += "-[" + " token:" + token + "," + " user_id:" + user_id + "," + " user_state:" + user_state + " ]";
        return str;
    }

    @Override
    public void parse() {
        super.parse();
        // With empty data, all three fields keep their initial empty strings.
        if(isEmpty(data)) {
            return ;
        }
        token = this.getValueByKey("token", data);
        user_id = this.getValueByKey("user_id", data);
        user_state = this.getValueByKey("user_state", data);
    }

    public LoginErr getErr() {
        ErrInfo errInfo = getPublicErr();
        if(errInfo != null) {
            return new LoginErr(errInfo.getCode(), errInfo.getMsg());
        }
        // Only reached when getPublicErr found no shared error; any code other than 905 or 906
        // becomes 10011, with the code added to the message.
        switch (this.code) {
            case 905:
                return new LoginErr(40001);
            case 906:
                return new LoginErr(40002);
            default:
                return new LoginErr(10011, "未知错误:" + this.code);
        }

    }
}
