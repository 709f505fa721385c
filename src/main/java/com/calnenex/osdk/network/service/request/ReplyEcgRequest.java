package com.calnenex.osdk.network.service.request;

/** Declaration only (see RequestDeclaration). */
public class ReplyEcgRequest extends RequestDeclaration {
    public String reportId, replyContent;

    public void set(String reportId, String replyContent) {
        this.reportId = reportId;
        this.replyContent = replyContent;
    }
}
