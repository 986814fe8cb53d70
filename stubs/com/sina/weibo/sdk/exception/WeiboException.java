/*
 * Stand-in for the Weibo SDK's WeiboException (com.sina.weibo.sdk.exception); its message is the
 * error JSON that ErrorInfo.parse reads.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
