/*
 * Wraps one EquipmentType string with a getter and setter and nothing else.
 */
package com.pj.collection.navtojs.jsmodel;

public class EndTesting {
  public String getEquipmentType() {
    return EquipmentType;
  }

  public void setEquipmentType(String equipmentType) {
    EquipmentType = equipmentType;
  }

  private String EquipmentType;

}
