/*
 * Wraps one IsChecking string; the field is public, so it can be read or set without the
 * accessors.
 */
package com.pj.collection.navtojs.jsmodel;

public class IsChecking {
  public String getIsChecking() {
    return IsChecking;
  }

  public void setIsChecking(String isChecking) {
    IsChecking = isChecking;
  }

  public String IsChecking;
}
