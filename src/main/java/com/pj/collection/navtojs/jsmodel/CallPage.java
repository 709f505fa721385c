/*
 * Generic envelope pairing a call name with a payload of any type; because data is an Object, the
 * receiver must cast or reserialise it according to callname.
 */
package com.pj.collection.navtojs.jsmodel;

/**
 * @ClassName: CallPage
 * @Description: 调用h5,原生方法所有模版model
 */
public class CallPage {
  public String getCallname() {
    return callname;
  }

  public void setCallname(String callname) {
    this.callname = callname;
  }

  public Object getData() {
    return data;
  }

  public void setData(Object data) {
    this.data = data;
  }

  private String callname;
  private Object data;

}
