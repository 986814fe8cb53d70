/*
 * Describes one vaccine entry: a dose count, a protection value, a name and a memo.
 * getVaccineeView builds it from a string of key:value pairs separated by semicolons.
 */
package com.brisania.temp;

import java.util.HashMap;

public final class VaccineeView {

	int times;
	int protect;
	String name;
	String memo;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public int getProtect() {
		return protect;
	}

	public void setProtect(int protect) {
		this.protect = protect;
	}

	/**
	 * 解析 "key:value;key:value" 格式的字符串
	 */
	public static VaccineeView getVaccineeView(String map) {
		VaccineeView view = new VaccineeView();
		// For example, "times:2;protect:5;name:X;memo:" splits into four pairs. "memo:" splits
		// into a single cell, so memo maps to an empty string. If a key appears twice, the later
		// pair overwrites the earlier one.
		String[] list = map.split(";");
		HashMap<String, String> hp = new HashMap<String, String>();
		for (int m = 0; m < list.length; m++) {
			String[] cell = list[m].split(":");
			hp.put(cell[0], cell.length > 1 ? cell[1] : "");
		}
		// times and protect must both be present and numeric. A missing key gives null, and
		// Integer.parseInt then throws NumberFormatException.
		view.setTimes(Integer.parseInt(hp.get("times")));
		view.setProtect(Integer.parseInt(hp.get("protect")));
		// name and memo stay null when their keys are absent.
		view.setName(hp.get("name"));
		view.setMemo(hp.get("memo"));
		return view;
	}

}
