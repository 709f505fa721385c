package com.pj.collection.navtojs.jsmodel;

/**
 * A request's outcome for the page: the function to call with the result, or the refunction.
 */
public class ResponseModel {
  private String function;
  private String refunction;
  private String result;

  public String getFunction() {
    return function;
  }

  public void setFunction(String function) {
    this.function = function;
  }

  public String getRefunction() {
    return refunction;
  }

  public void setRefunction(String refunction) {
    this.refunction = refunction;
  }

  public String getResult() {
    return result;
  }

  public void setResult(String result) {
    this.result = result;
  }
}
