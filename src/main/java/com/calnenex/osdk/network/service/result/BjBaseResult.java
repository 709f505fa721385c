/*
 * Base for the SDK's server responses. parse pulls the top-level code, data, msg and mark out of
 * the raw response JSON through getValueByKey, and subclasses call super.parse() before reading
 * their own fields from the data string. isOk depends only on the body's code being 200.
 * getPublicErr maps the HTTP status and the shared server codes to an ErrInfo, so each subclass's
 * getErr checks it first and handles its own codes only when it returns null.
 */
package com.calnenex.osdk.network.service.result;

import com.calnenex.osdk.beans.ErrInfo;
import com.calnenex.osdk.network.server.Result;
import com.calnenex.osdk.network.server.ResultParser;
import com.calnenex.osdk.util.EcgUtil;

public class BjBaseResult extends Result {

    protected int code;
    protected String data;
    protected String msg;
    protected String mark;

    public int getCode() {
        return code;
    }

    public String getData() {
        return  data;
    }

    public String getMsg() {
        return msg;
    }

    public String getMark() {
        return mark;
    }

    public static final String CODE = "code";
    public static final String DATA = "data";
    public static final String MSG = "msg";
    public static final String MARK = "mark";

    public BjBaseResult(ResultParser parser) {
        super(parser);
    }

    @Override
    public void parse() {
        String json = this.getResponse().responseString;
        // data is kept as a JSON string so that subclasses can look up nested keys in it.
        data = this.getValueByKey(DATA, json);
        code = EcgUtil.parseInt(this.getValueByKey(CODE, json));
        msg = this.getValueByKey(MSG, json);
        mark = this.getValueByKey(MARK, json);
    }

    @Override
    public String toString() {
        return "[ " + this.getClass().getSimpleName() + "::" + " code:" + this.code + "," + " data:" + this.data
                + "," + " msg:" + this.msg + "," + " mark:" + this.mark + " ]";
    }

    @Override
    public boolean isOk() {
        // This compares the code field of the response body, not the HTTP status.
        return 200 == code ? true : false;
    }

    //返回公共部分返回错误信息
    protected ErrInfo getPublicErr() {
        ErrInfo errInfo = null;
        // A non-200 HTTP status takes precedence over any body code and always gives 10007, with
        // the status added to the message.
        if(httpCode() != 200){
            return new ErrInfo(10007, "服务器错误 code:" + this.httpCode());
        } else {
            switch (this.code) {
                case 0:
                    errInfo = new ErrInfo(10007);
                    break;
                case 900:
                    errInfo = new ErrInfo(10003);
                    break;
                case 901:
                    errInfo = new ErrInfo(10004);
                    break;
                case 902:
                    errInfo = new ErrInfo(10005);
                    break;
                case 910:
                    errInfo = new ErrInfo(10006);
                    break;
                case 950:
                    errInfo = new ErrInfo(10002);
                    break;
                case 951:
                    errInfo = new ErrInfo(10010);
                    break;
                // Any unlisted code leaves errInfo null, which tells subclasses to apply their own
                // mapping; for example, code 905 returns null here and LoginResult then maps it to
                // 40001.
                default:
                    break;
            }
        }
        return errInfo;
    }//end getPublicErr

}
