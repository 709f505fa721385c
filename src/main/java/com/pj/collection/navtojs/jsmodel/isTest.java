/*
 * Wraps one boolean, false until set; its getter is isTest and its setter setTest.
 */
package com.pj.collection.navtojs.jsmodel;

public class isTest {
  public boolean isTest() {
    return isTest;
  }

  public void setTest(boolean test) {
    isTest = test;
  }

  private boolean isTest;
}
