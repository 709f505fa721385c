/*
 * Holds two strings, DevType and SearchType, such as Glu and Stop in the example; neither is
 * limited to a fixed set of values here.
 */
package com.pj.collection.navtojs.jsmodel;

public class SearchDevice {
  /**
   * DevType : Glu
   * SearchType : Stop
   */

  private String DevType;
  private String SearchType;

  public String getDevType() {
    return DevType;
  }

  public void setDevType(String DevType) {
    this.DevType = DevType;
  }

  public String getSearchType() {
    return SearchType;
  }

  public void setSearchType(String SearchType) {
    this.SearchType = SearchType;
  }
}
