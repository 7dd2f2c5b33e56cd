/*
 * Holds one named group of images, with its image list and count.
 */
package com.la.controller.diary.push;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;

}
