/*
 * Jackson-mapped serializable bean holding a numeric attention status and its message text;
 * unknown JSON properties are skipped instead of failing deserialization, and both fields stay
 * package-private behind plain accessors.
 */
package com.brisania.popular.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AttentionBabyInfo implements Serializable {

  private static final long serialVersionUID = 5060314310052011216L;

  int attentionStatus;

  String attentionStatusMsg;

  public int getAttentionStatus() {
    return attentionStatus;
  }

  public void setAttentionStatus(int attentionStatus) {
    this.attentionStatus = attentionStatus;
  }

  public String getAttentionStatusMsg() {
    return attentionStatusMsg;
  }

  public void setAttentionStatusMsg(String attentionStatusMsg) {
    this.attentionStatusMsg = attentionStatusMsg;
  }
}
