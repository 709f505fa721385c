/*
 * Wraps one report id and posts it to /ecg/query.
 */
package com.calnenex.osdk.network.service.request;

import com.calnenex.osdk.network.server.Request;

import java.util.LinkedHashMap;

/** The state and reply of a report. */
public class QueryEcgRequest extends Request {
    public String reportId;

    public void set(String reportId) {
        this.reportId = reportId;
    }

    @Override
    public String getApi() {
        return "/ecg/query";
    }

    /**
     * The report id travels under the form key "record_id"; a null id is put as null.
     */
    @Override
    public LinkedHashMap<String, String> toRequest() {
        LinkedHashMap<String, String> form = new LinkedHashMap<String, String>();
        form.put("record_id", reportId);
        return form;
    }
}
