/*
 * One pickable image: id, thumbnail and full paths, and its selected state, serializable for
 * passing between screens.
 */
package com.la.controller.diary.push;

import java.io.Serializable;

/**
 * 选择图片数据实体
 */
public class ImageItem implements Serializable{
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
