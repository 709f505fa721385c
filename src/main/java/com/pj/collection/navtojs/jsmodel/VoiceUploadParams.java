/*
 * Pairs basevoice with duration, both strings, set together by the only constructor and changeable
 * later through setters; with no no-argument constructor, construction must supply both.
 */
package com.pj.collection.navtojs.jsmodel;

public class VoiceUploadParams {
  private String basevoice;
  private String duration;

  public VoiceUploadParams(String basevoice, String duration) {
    this.basevoice = basevoice;
    this.duration = duration;
  }

  public String getBasevoice() {
    return basevoice;
  }

  public void setBasevoice(String basevoice) {
    this.basevoice = basevoice;
  }

  public String getDuration() {
    return duration;
  }

  public void setDuration(String duration) {
    this.duration = duration;
  }
}
