/*
 * Serializable holder for one reward record: who gave it (name, avatar, avatar address), when, how
 * much, who received it (name, avatar address) and which diary it belongs to. Jackson fills it
 * from JSON, and ignoreUnknown lets extra server properties be skipped instead of failing the
 * parse. Each field has a plain getter and setter with no checks.
 */
package com.brisania.give.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

/**
 * The Class GiveView.
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class GiveView implements Serializable{

	/**
	 * Fixed value so serialized instances keep matching this class; changing it makes earlier
	 * serialized forms unreadable.
	 */
	private static final long serialVersionUID = -5987661516363596017L;
	
	/** 发起打赏用户的头像 */
	private String createByAvatar;
	
    /** 打赏时间 */
    private Date createdDate;
    
    /** 打赏金额 */
    private float fee;
    
    /** 发起打赏用户的用户名 */
    private String createByName;
    
    /** 发起打赏用户的头像地址 */
    private String createByAvatarUrl;

    /** 写日记用户的用户名 */
    private String toName;
    
    /** 日记的Id */
    private long diaryId;
    
    /** 写日记用户的头像地址 */
    private String toAvatarUrl;
    
	public String getToAvatarUrl() {
		return toAvatarUrl;
	}

	public void setToAvatarUrl(String toAvatarUrl) {
		this.toAvatarUrl = toAvatarUrl;
	}

	/**
	 * Gets the avatar of the giving user.
	 *
	 * @return the avatar
	 */
	public String getCreateByAvatar() {
		return createByAvatar;
	}

	/**
	 * Sets the avatar of the giving user.
	 *
	 * @param createByAvatar
	 *            the new avatar
	 */
	public void setCreateByAvatar(String createByAvatar) {
		this.createByAvatar = createByAvatar;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	/**
	 * The amount is a float, so decimal values such as 0.1 are stored only approximately.
	 */
	public float getFee() {
		return fee;
	}

	public void setFee(float fee) {
		this.fee = fee;
	}

	public String getCreateByName() {
		return createByName;
	}

	public void setCreateByName(String createByName) {
		this.createByName = createByName;
	}

	public String getCreateByAvatarUrl() {
		return createByAvatarUrl;
	}

	public void setCreateByAvatarUrl(String createByAvatarUrl) {
		this.createByAvatarUrl = createByAvatarUrl;
	}

	public String getToName() {
		return toName;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	/**
	 * A primitive long, so a record whose JSON has no diary id keeps the default 0 rather than
	 * null.
	 */
	public long getDiaryId() {
		return diaryId;
	}

	public void setDiaryId(long diaryId) {
		this.diaryId = diaryId;
	}
	
}
