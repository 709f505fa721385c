/*
 * Holds eleven string fields, LEU through VC, each public and also exposed through a getter and
 * setter, so callers may use either route.
 */
package com.pj.collection.navtojs.jsmodel;

public class Urine {
  /**
   * Each value is kept as the text received; nothing here limits it to a range, unit or format, so
   * checks fall to whoever reads it.
   */
  public String LEU;
  public String NIT;
  public String UBG;
  public String PRO;
  public String PH;
  public String BLD;
  public String SG;
  public String KET;
  public String BIL;
  public String GLU;
  public String VC;

  public String getLEU() {
    return LEU;
  }

  public void setLEU(String LEU) {
    this.LEU = LEU;
  }

  public String getNIT() {
    return NIT;
  }

  public void setNIT(String NIT) {
    this.NIT = NIT;
  }

  public String getUBG() {
    return UBG;
  }

  public void setUBG(String UBG) {
    this.UBG = UBG;
  }

  public String getPRO() {
    return PRO;
  }

  public void setPRO(String PRO) {
    this.PRO = PRO;
  }

  public String getPH() {
    return PH;
  }

  public void setPH(String PH) {
    this.PH = PH;
  }

  public String getBLD() {
    return BLD;
  }

  public void setBLD(String BLD) {
    this.BLD = BLD;
  }

  public String getSG() {
    return SG;
  }

  public void setSG(String SG) {
    this.SG = SG;
  }

  public String getKET() {
    return KET;
  }

  public void setKET(String KET) {
    this.KET = KET;
  }

  public String getBIL() {
    return BIL;
  }

  public void setBIL(String BIL) {
    this.BIL = BIL;
  }

  public String getGLU() {
    return GLU;
  }

  public void setGLU(String GLU) {
    this.GLU = GLU;
  }

  public String getVC() {
    return VC;
  }

  public void setVC(String VC) {
    this.VC = VC;
  }


}
