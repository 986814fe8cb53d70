/*
 * Plain holder of three public string fields: content, date and pid.
 */
package com.brisania.temp;

public class Journal {
	public String content;
	public String date;
	public String pid;
}
