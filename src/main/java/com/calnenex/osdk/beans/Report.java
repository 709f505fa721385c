package com.calnenex.osdk.beans;

/**
 * A report of the ECG cloud as send, query and reply give it back; reportStatus is one of the
 * SDK's codes (50011-50013 sent, 60003-60005 queried, 70005-70006 replied).
 */
public class Report {
    private String reportId;
    private String replyTime;
    private String replyContent;
    private int reportStatus;

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public int getReportStatus() {
        return reportStatus;
    }

    public void setReportStatus(int reportStatus) {
        this.reportStatus = reportStatus;
    }
}
