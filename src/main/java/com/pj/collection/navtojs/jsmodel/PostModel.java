/*
 * Describes a request from the page. BaseToJs joins url and methodname into the address, turns
 * postdata into parameters, and copies function and refunction into the reply so the result can be
 * routed back.
 */
package com.pj.collection.navtojs.jsmodel;

public class PostModel {
  /**
   * methodname : api/Android/GetAppMenus
   * refunction : QUEST
   * postdata : {}
   * function : getmainmessage
   */

  private String methodname;
  private String refunction;
  private String url;
  /**
   * Typed as Object, so Gson fills it with whatever structure the JSON holds, such as an empty map
   * for {}.
   */
  private Object postdata;
  private String function;

  public String getMethodname() {
    return methodname;
  }

  public void setMethodname(String methodname) {
    this.methodname = methodname;
  }

  public String getRefunction() {
    return refunction;
  }

  public void setRefunction(String refunction) {
    this.refunction = refunction;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public Object getPostdata() {
    return postdata;
  }

  public void setPostdata(Object postdata) {
    this.postdata = postdata;
  }

  public String getFunction() {
    return function;
  }

  public void setFunction(String function) {
    this.function = function;
  }
}
