package com.pj.collection.navtojs.jsmodel;

/**
 * GetRequest's model: url + methodname is fetched, function gets the answer, refunction is
 * called on failure.
 */
public class GetModel {
  private String url;
  private String methodname;
  private String function;
  private String refunction;

  public String getUrl() {
    return url;
  }

  public String getMethodname() {
    return methodname;
  }

  public String getFunction() {
    return function;
  }

  public String getRefunction() {
    return refunction;
  }
}
