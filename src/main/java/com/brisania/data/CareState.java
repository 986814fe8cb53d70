/*
 * Holds a follow status as an integer code plus a message, and converts between status strings and
 * codes. getStatusCode maps "attention" to 1, "await" to 2, and null, empty or any other text to
 * 3. getAttentionStatus maps 1 and 2 back and every other code to "unattention", so "unattention"
 * round-trips through 3.
 */
package com.brisania.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 关注状态
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class CareState implements Serializable {
	private static final long serialVersionUID = -597284613209971865L;

	Integer attentionStatus;
	String attentionStatusMsg;

	public void setAttentionStatusMsg(String attentionStatusMsg) {
		this.attentionStatusMsg = attentionStatusMsg;
	}

	public void setAttentionStatus(Integer attentionStatus) {
		this.attentionStatus = attentionStatus;
	}

	public Integer getAttentionStatus() {
		return attentionStatus;
	}

	public String getAttentionStatusMsg() {
		return attentionStatusMsg;
	}

	public static int getStatusCode(String attentionStatus) {
		if (attentionStatus == null || attentionStatus.equals("")) {
			return 3;
		} else if (attentionStatus.equals("attention")) {
			return 1;
		} else if (attentionStatus.equals("await")) {
			return 2;
		} else {
			return 3;
		}
	}

	public static String getAttentionStatus(int statusCode) {
		switch (statusCode) {
		case 1:
			return "attention";
		case 2:
			return "await";
		default:
			return "unattention";
		}
	}
}
