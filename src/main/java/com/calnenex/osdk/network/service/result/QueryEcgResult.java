/*
 * Holds the result of querying an ECG record. data supplies the record id, the reply content, the
 * reply time and a numeric record state, and getErr maps a failed response to a QueryErr after
 * checking the shared errors.
 */
package com.calnenex.osdk.network.service.result;

import com.calnenex.osdk.beans.ErrInfo;
import com.calnenex.osdk.beans.QueryErr;
import com.calnenex.osdk.network.server.ResultParser;

public class QueryEcgResult extends BjBaseResult {

    private String reportId = "";
    private String replyContent = "";
    private String replyTime = "";
    private int reportStatus;

    public QueryEcgResult(ResultParser parser) {
        super(parser);
    }

    @Override
    public void parse() {
        super.parse();

        if(isEmpty(data)) {
            return ;
        }
        try {
            reportId = this.getValueByKey("record_id", data);
            replyContent = this.getValueByKey("reply_content", data);
            replyTime = this.getValueByKey("reply_time", data);
            // record_state is parsed last. A missing or non-numeric value throws, the exception is
            // caught below, and reportStatus stays 0 while the three strings already read stay
            // set.
            reportStatus = Integer.parseInt(this.getValueByKey("record_state", data));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public QueryErr getErr() {
        ErrInfo errInfo = this.getPublicErr();
        if(errInfo != null) {
            return new QueryErr(errInfo.getCode(), errInfo.getMsg());
        }
        if (917 == code) {
            return new QueryErr(60002);
        }
        // After the shared errors, only 917 has its own code; every other code maps to 60006.
        return new QueryErr(60006);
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

    public int getReportStatus() {
        return reportStatus;
    }

}
