/*
 * Holds the list of post view objects for a set of posts, set and read as a whole through one
 * getter and setter.
 */
package com.brisania.temp;

import java.util.List;

/**
 * 
 * 各贴子信息
 * 
 */
public final class PostViews {
	
	private List<PostView> postViews;

	public void setPostViews(List<PostView> postViews) {
		this.postViews = postViews;
	}

	public List<PostView> getPostViews() {
		return postViews;
	}
	
}
