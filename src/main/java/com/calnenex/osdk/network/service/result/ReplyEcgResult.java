/*
 * Holds the response to a reply request on an ECG record. The record id, reply content, reply time
 * and record state are all kept as strings read from data, and getErr converts a failed response
 * into a ReplyErr after checking the shared errors first.
 */
package com.calnenex.osdk.network.service.result;

import com.calnenex.osdk.beans.ErrInfo;
import com.calnenex.osdk.beans.ReplyErr;
import com.calnenex.osdk.network.server.ResultParser;

public class ReplyEcgResult extends BjBaseResult {


    private String reportId = "";
    private String replyContent = "";
    private String replyTime = "";
    /**
     * The record state is kept as a string here, not parsed to an int, so a non-numeric value is
     * stored as it came and cannot cause an exception.
     */
    private String reportStatus = "";

    public ReplyEcgResult(ResultParser parser) {
        super(parser);
    }

    @Override
    public void parse() {
        super.parse();

        // With empty data, all four fields stay as empty strings.
        if(isEmpty(data)) {
            return ;
        }
        try {
            this.reportId = this.getValueByKey("record_id", data);
            this.replyContent = this.getValueByKey("reply_content", data);
            this.replyTime = this.getValueByKey("reply_time", data);
            this.reportStatus = this.getValueByKey("record_state", data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public ReplyErr getErr() {
        ErrInfo errInfo = this.getPublicErr();
        if(errInfo != null) {
            return new ReplyErr(errInfo.getCode(), errInfo.getMsg());
        }
        // 917, 923 and 925 have their own codes, while 924 and any unlisted code both give 70008.
        switch (this.code) {
            case 917:
                return new ReplyErr(70003);
            case 923:
                return new ReplyErr(70007);
            case 924:
                return new ReplyErr(70008);
            case 925:
                return new ReplyErr(70004);
            default:
                return new ReplyErr(70008);
        }

    }

    public String getReplyContent() {
        return replyContent;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public String getReportId() {
        return reportId;
    }

    public String getReportStatus() {
        return reportStatus;
    }

}
