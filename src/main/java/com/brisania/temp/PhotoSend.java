package com.brisania.temp;

import java.io.Serializable;

/**
 * One photo of a post to send (发贴): the local file and where it goes.
 */
public class PhotoSend implements Serializable {

	/**
	 * Not a JSON type; this fixed serialVersionUID is what keeps serialized copies readable after
	 * compatible changes.
	 */
	private static final long serialVersionUID = 4683124907611302975L;

	/** local file path of the photo */
	private String path;

	/** upload address */
	private String url;

	/** time the photo was added, epoch milliseconds */
	private long time;

	public PhotoSend() {
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
