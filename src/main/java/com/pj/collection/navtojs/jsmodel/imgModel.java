/*
 * Holds one public base64 string with a getter and setter.
 */
package com.pj.collection.navtojs.jsmodel;

public class imgModel {
  public String getBase64() {
    return base64;
  }

  public void setBase64(String base64) {
    this.base64 = base64;
  }

  public String base64;
}
