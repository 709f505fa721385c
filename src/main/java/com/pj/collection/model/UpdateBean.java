package com.pj.collection.model;

/**
 * The update check's answer: the newest version, where its APK is, whether it is mandatory and
 * what it brings.
 */
public class UpdateBean {
    private String appeditionsn;
    private String downloadurl;
    private boolean ismandatory;
    private String comment;

    public String getAppeditionsn() {
        return appeditionsn;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public boolean getIsmandatory() {
        return ismandatory;
    }

    public String getComment() {
        return comment;
    }
}
