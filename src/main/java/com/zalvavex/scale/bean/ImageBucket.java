package com.zalvavex.scale.bean;

import java.util.List;

/**
 * Groups image items under a bucket name, with a count and a last-modified time.
 */
public class ImageBucket {
	  public int count = 0;
	  public String bucketName;
	  public List<ImageItem> imageList;
	  /**
	   * 最后修改日期
	   */
	  public long dateModify=0;
}
