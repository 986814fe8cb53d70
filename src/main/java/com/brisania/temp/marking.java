/*
 * Tracks a marked flag that can only be switched on, never off, plus an int flag that starts at
 * -1.
 */
package com.brisania.temp;

public final class marking {

	/**
	 * 标记流程控制
	 */
	int flag = -1;

	boolean ismarked = false;

	public boolean ismarked() {
		return ismarked;
	}

	public int getFlag() {
		return flag;
	}

	public void setmarked() {
		ismarked = true;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

}
