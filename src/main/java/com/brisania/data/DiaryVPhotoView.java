/*
 * Holds one photo id as a package-visible long with no accessors; a new instance holds 0.
 */
package com.brisania.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DiaryVPhotoView implements Serializable {
	private static final long serialVersionUID = -8179238570024001470L;
	
	long photoId;

}
