/*
 * Carries a result string together with a session id and the user's id, name and attachment id,
 * all set and read through plain accessors. The ids are boxed Long values that stay null until
 * set, so callers must check them before unboxing.
 */
package com.brisania.temp;

public final class VerifyView {
	
	private String result;
	
	private Long sessionId;
	
	private Long userAttachmentId;
	
	private Long userId;
	
	private String userName;

	public void setResult(String result) {
		this.result = result;
	}

	public void setUserAttachmentId(Long userAttachmentId) {
		this.userAttachmentId = userAttachmentId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setSessionId(Long sessionId) {
		this.sessionId = sessionId;
	}

	public String getResult() {
		return result;
	}

	public Long getSessionId() {
		return sessionId;
	}

	public Long getUserAttachmentId() {
		return userAttachmentId;
	}

	public Long getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

}
