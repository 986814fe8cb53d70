/*
 * Holds one image path plus whether it is selected, initially unselected.
 */
package com.brisania.deprecated;

@Deprecated
public class GalleryPathList {
    public String mPath;

    public boolean isSeleted = false;
}
