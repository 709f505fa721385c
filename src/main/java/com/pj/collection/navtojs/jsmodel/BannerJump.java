/*
 * Plain holder for three strings, Type, Content and ContentName, each with a getter and setter;
 * nothing is validated or converted, so each keeps whatever text it was given.
 */
package com.pj.collection.navtojs.jsmodel;

public class BannerJump {
  /**
   * Type : 1
   * Content : 1
   */

  private String Type;
  private String Content;
  private String ContentName;

  public String getType() {
    return Type;
  }

  public String getContentName() {
    return ContentName;
  }

  public void setContentName(String contentName) {
    ContentName = contentName;
  }

  public void setType(String Type) {
    this.Type = Type;
  }

  public String getContent() {
    return Content;
  }

  public void setContent(String Content) {
    this.Content = Content;
  }

}
