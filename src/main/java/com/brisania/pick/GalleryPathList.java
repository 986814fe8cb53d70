/*
 * Holds one image path and whether the user has selected it.
 */
package com.brisania.pick;

/**
 * 返回值实体类
 * */
public class GalleryPathList {
	public boolean isSeleted = false;
	public String mPath;
}
