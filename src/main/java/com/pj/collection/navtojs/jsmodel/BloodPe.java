/*
 * Holds three string values, mHighValue, mmLowValue and mHeratValue, behind getters and setters;
 * they stay text, so any numeric check or conversion falls to the caller.
 */
package com.pj.collection.navtojs.jsmodel;

public class BloodPe {
  public String getmHighValue() {
    return mHighValue;
  }

  public void setmHighValue(String mHighValue) {
    this.mHighValue = mHighValue;
  }

  public String getMmLowValue() {
    return mmLowValue;
  }

  public void setMmLowValue(String mmLowValue) {
    this.mmLowValue = mmLowValue;
  }

  public String getmHeratValue() {
    return mHeratValue;
  }

  public void setmHeratValue(String mHeratValue) {
    this.mHeratValue = mHeratValue;
  }

  /**
   * The prefixes differ (m versus mm), and the accessors follow the names exactly as spelled.
   */
  private String mHighValue;
  private String mmLowValue;
  private String mHeratValue;
}
