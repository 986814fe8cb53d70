/*
 * Mutable bean with a getter and setter for each field: an attachment id, a title, a total count,
 * minimum and maximum day values, and an update count. The setters store values without checks, so
 * nothing stops minDays from exceeding maxDays.
 */
package com.brisania.temp;

public class LBSList {
	private Long attachmentId;
	private String title;
	private Long totalNum;
	private int minDays;
	private int maxDays;
	private int updateNum;
	
	public int getUpdateNum() {
		return updateNum;
	}
	public void setUpdateNum(int updateNum) {
		this.updateNum = updateNum;
	}
	public Long getAttachmentId() {
		return attachmentId;
	}
	public void setAttachmentId(Long attachmentId) {
		this.attachmentId = attachmentId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public Long getTotalNum() {
		return totalNum;
	}
	public void setTotalNum(Long totalNum) {
		this.totalNum = totalNum;
	}
	public void setMinDays(int minDays) {
		this.minDays = minDays;
	}
	public int getMinDays() {
		return minDays;
	}
	public void setMaxDays(int maxDays) {
		this.maxDays = maxDays;
	}
	public int getMaxDays() {
		return maxDays;
	}
	
}
