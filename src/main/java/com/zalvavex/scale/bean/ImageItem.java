/*
 * Describes one selectable image: its id, thumbnail path, full path and selection flag.
 */
package com.zalvavex.scale.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;

}
