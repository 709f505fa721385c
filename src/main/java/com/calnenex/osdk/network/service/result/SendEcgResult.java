/*
 * Holds the response to sending an ECG record. It has the same four string fields as the reply
 * result, read from data in a slightly different order, and getErr maps a failed response to a
 * SendErr once the shared errors have been ruled out.
 */
package com.calnenex.osdk.network.service.result;

import com.calnenex.osdk.beans.ErrInfo;
import com.calnenex.osdk.beans.SendErr;
import com.calnenex.osdk.network.server.ResultParser;

public class SendEcgResult extends BjBaseResult {


    private String reportId = "";
    private String replyTime = "";
    private String replyContent = "";
    private String reportStatus = "";

    public SendEcgResult(ResultParser parser) {
        super(parser);
    }

    @Override
    public void parse() {
        super.parse();
        if(isEmpty(data)) {
            return ;
        }
        try {
            // A data value of "[]" carries no record object, so the lookups are skipped and all
            // four fields keep their empty-string defaults.
            if(!"[]".equals(data)) {
                this.reportId = this.getValueByKey("record_id", data);
                this.replyContent = this.getValueByKey("reply_content", data);
                this.reportStatus = this.getValueByKey("record_state", data);
                this.replyTime = this.getValueByKey("reply_time", data);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public SendErr getErr() {
        ErrInfo errInfo = this.getPublicErr();
        if(errInfo != null) {
            return new SendErr(errInfo.getCode(), errInfo.getMsg());
        }
        // Codes 940 to 944 map one-to-one onto 50005 to 50009. 920 is listed but shares the
        // default, 50010, with every unlisted code, including a body code of 200.
        switch (this.code) {
            case 940:
                return new SendErr(50005);
            case 941:
                return new SendErr(50006);
            case 942:
                return new SendErr(50007);
            case 943:
                return new SendErr(50008);
            case 944:
                return new SendErr(50009);
            case 920:
            default:
                return new SendErr(50010);
        }

    }

    public String getReportId() {
        return reportId;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public String getReportStatus() {
        return reportStatus;
    }

}
