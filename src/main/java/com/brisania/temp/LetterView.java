/*
 * Holds one letter's data for display: its text and creation time, the receiving user's id, name
 * and attachment id, the sending user's id, attachment id and name, and a count. All fields are
 * plain getters and setters. A static factory supplies a comparator that orders views by creation
 * time, newest first.
 */
package com.brisania.temp;

import java.util.Comparator;
import java.util.Date;

public final class LetterView {

	private Long id;
	private String content;
	private Date createdDate;
	
	private Long userId;
	private String userName;	
	private Long userAttachmentId; 	
	
	private Long fromUserId; 	
	private Long fromUserAttachmentId; 	
	private String fromUserName;
	private Long totalCount;

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public Date getCreatedDate() {
		return createdDate;
	}
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}
	public Long getUserId() {
		return userId;
	}
	public void setUserId(Long userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public Long getUserAttachmentId() {
		return userAttachmentId;
	}
	public void setUserAttachmentId(Long userAttachmentId) {
		this.userAttachmentId = userAttachmentId;
	}
	public Long getFromUserId() {
		return fromUserId;
	}
	public void setFromUserId(Long fromUserId) {
		this.fromUserId = fromUserId;
	}
	public Long getFromUserAttachmentId() {
		return fromUserAttachmentId;
	}
	public void setFromUserAttachmentId(Long fromUserAttachmentId) {
		this.fromUserAttachmentId = fromUserAttachmentId;
	}
	public String getFromUserName() {
		return fromUserName;
	}
	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}
	public Long getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(Long totalCount) {
		this.totalCount = totalCount;
	}
	
	public static Comparator<LetterView> getCreatedDateComparator() {
    	return new Comparator<LetterView>() {
    		@Override
    		public int compare(LetterView object1, LetterView object2) {
    			// If either argument is null, the pair compares as equal and returns 0, so nulls
    			// stay where the sort leaves them.
    			boolean result = (object1 == null) | (object2 == null);
    			if (!result) {
    				// Both createdDate values are read here, so every non-null view being sorted
    				// needs a creation date.
    				result = object1.getCreatedDate().getTime() == object2.getCreatedDate().getTime();
    			} 
    		
    			// Example: times 2000 and 1000 return -1, so the later letter comes first; equal
    			// times return 0.
    			if (result) {
    				return 0;
    			}
    			
    			// newest first
    			return object1.getCreatedDate().getTime() > object2.getCreatedDate().getTime() ? -1 : 1;
    		}
		};
    }
}
