/*
 * Builds the form for a reply to an ECG report: set() stores the report id and the reply text, and
 * toRequest() returns them in that order for /ecg/reply.
 */
package com.calnenex.osdk.network.service.request;

import com.calnenex.osdk.network.server.Request;

import java.util.LinkedHashMap;

/** A reply to a report. */
public class ReplyEcgRequest extends Request {
    public String reportId, replyContent;

    public void set(String reportId, String replyContent) {
        this.reportId = reportId;
        this.replyContent = replyContent;
    }

    @Override
    public String getApi() {
        return "/ecg/reply";
    }

    @Override
    public LinkedHashMap<String, String> toRequest() {
        LinkedHashMap<String, String> form = new LinkedHashMap<String, String>();
        // The report id goes out under the record_id key.
        form.put("record_id", reportId);
        form.put("reply_content", replyContent);
        return form;
    }
}
