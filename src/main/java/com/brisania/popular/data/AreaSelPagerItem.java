package com.brisania.popular.data;

/**
 * One entry (icon, name and a "new" mark) of the channel grid on the found page.
 */
public class AreaSelPagerItem {

	/** image URI for Universal Image Loader, e.g. "drawable://id" or an http URL */
	private String imageUrl;
	/** label under the icon */
	private String name;
	/** whether the entry shows the "new" mark */
	private boolean hasNew;

	/**
	 * Fields are filled only through the setters, and hasNew starts false.
	 */
	public AreaSelPagerItem() {
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * isHasNew is the bean getter name derived from the boolean property hasNew; renaming it
	 * changes the property name tools see.
	 */
	public boolean isHasNew() {
		return hasNew;
	}

	public void setHasNew(boolean hasNew) {
		this.hasNew = hasNew;
	}
}
