package com.calnenex.osdk.network.service.request;

/** Declaration only (see RequestDeclaration). */
public class QueryEcgRequest extends RequestDeclaration {
    public String reportId;

    public void set(String reportId) {
        this.reportId = reportId;
    }
}
