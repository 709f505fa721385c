package com.pj.collection.navtojs.jsmodel;

/**
 * PageAdjustment's model: the page to open, its title and the data handed to it.
 */
public class ActivityJump {
  private String title;
  private String url;
  private Object data;

  public String getTitle() {
    return title;
  }

  public String getUrl() {
    return url;
  }

  public Object getData() {
    return data;
  }
}
