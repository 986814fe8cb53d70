/*
 * Stand-in for the old xUtils 2 (com.lidroid.xutils) DbException: what DbUtils throws when a
 * database call fails (it wraps the xUtils 3 error underneath).
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	private static final long serialVersionUID = 1L;

	public DbException(String message) {
		super(message);
	}

	public DbException(Throwable cause) {
		super(cause);
	}
}
