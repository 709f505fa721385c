/*
 * Stores result strings with a getter and setter for each: device number, sample, two normal-range
 * texts, averageHeartRate, Littlerapidslow, Tooapidslow and Risktype. Every value is text, so a
 * number such as the average of 34 in the example is kept as "34" and never parsed here.
 */
package com.pj.collection.navtojs.jsmodel;

public class EcgResult {
  /**
   * averageHeartRate : 34
   * Littlerapidslow : 5
   * Tooapidslow : 3
   * Risktype : 过
   */
  private String devNum;

  public String getSample() {
    return sample;
  }

  public void setSample(String sample) {
    this.sample = sample;
  }

  /**
   * sample and Jlnormalrange are declared between accessors, but they are ordinary private fields
   * like the rest.
   */
  private String sample;
  private String Jlnormalrange;

  public String getDevNum() {
    return devNum;
  }

  public void setDevNum(String devNum) {
    this.devNum = devNum;
  }

  public String getJlnormalrange() {
    return Jlnormalrange;
  }

  public void setJlnormalrange(String jlnormalrange) {
    Jlnormalrange = jlnormalrange;
  }

  private String Ratenormalrange;

  public String getRatenormalrange() {
    return Ratenormalrange;
  }

  public void setRatenormalrange(String ratenormalrange) {
    Ratenormalrange = ratenormalrange;
  }

  /**
   * These four match the keys in the example comment above; devNum, sample and the two range
   * fields do not appear in it.
   */
  private String averageHeartRate;
  private String Littlerapidslow;
  private String Tooapidslow;
  private String Risktype;

  public String getLittlerapidslow() {
    return Littlerapidslow;
  }

  public void setLittlerapidslow(String littlerapidslow) {
    Littlerapidslow = littlerapidslow;
  }

  public String getTooapidslow() {
    return Tooapidslow;
  }

  public void setTooapidslow(String tooapidslow) {
    Tooapidslow = tooapidslow;
  }

  public String getRisktype() {
    return Risktype;
  }

  public void setRisktype(String risktype) {
    Risktype = risktype;
  }

  public String getAverageHeartRate() {
    return averageHeartRate;
  }

  public void setAverageHeartRate(String averageHeartRate) {
    this.averageHeartRate = averageHeartRate;
  }
}
