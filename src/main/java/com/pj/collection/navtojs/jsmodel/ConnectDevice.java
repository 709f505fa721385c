/*
 * Carries the strings DevName, DevMac, Type and EquipmentType with getters and setters; no field
 * is checked, so an absent value stays null.
 */
package com.pj.collection.navtojs.jsmodel;

public class ConnectDevice {
  /**
   * DevName : P1MPlusXPJ7
   */

  private String DevName;
  private String DevMac;
  /**
   * Type and EquipmentType are separate fields, and setting one leaves the other unchanged.
   */
  private String Type;
  private String EquipmentType;

  public String getEquipmentType() {
    return EquipmentType;
  }

  public void setEquipmentType(String equipmentType) {
    EquipmentType = equipmentType;
  }

  public String getDevName() {
    return DevName;
  }

  public void setDevName(String DevName) {
    this.DevName = DevName;
  }

  public String getDevMac() {
    return DevMac;
  }

  public void setDevMac(String DevMac) {
    this.DevMac = DevMac;
  }

  public String getType() {
    return Type;
  }

  public void setType(String type) {
    Type = type;
  }
}
