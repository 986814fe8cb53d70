package com.brisania.publish.other;

import com.brisania.publish.data.ImageBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A named set of pictures: the whole gallery shown by ImagePickerActivity, or the pictures picked
 * there, returned as the Intent extra "imageSelected".
 */
public class ImageGroup implements Serializable {

	private static final long serialVersionUID = 1922403658470263805L;

	/** group (folder) name, "ALL" for the whole gallery */
	public String name;

	/** the pictures; the list is kept as given, callers add to it */
	public List<ImageBean> imageSets;

	public ImageGroup(String name, ArrayList<ImageBean> imageSets) {
		this.name = name;
		// A null list becomes a new empty one, so a new group never holds null; a given list is
		// kept as is, and later changes to it show here.
		this.imageSets = imageSets == null ? new ArrayList<ImageBean>() : imageSets;
	}

	public String getName() {
		return name;
	}

	public List<ImageBean> getImageSets() {
		return imageSets;
	}
}
