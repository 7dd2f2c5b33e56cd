package com.la.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * Lazily created shared instance around the global ImageLoader.
 */
public class ImageLoadUtils {
	
	 private ImageLoader imageLoader =ImageLoader.getInstance();
	 private static ImageLoadUtils imageLoadUtils;
	 public static ImageLoadUtils getImageLoadUtils(){
		 if(imageLoadUtils==null){
			 imageLoadUtils=new ImageLoadUtils();
		 }
		 return imageLoadUtils;
	 }
	 public void displayImage(String url, ImageView imageView, DisplayImageOptions options){
		 if(url.indexOf("storage")!=-1){
			 imageLoader.displayImage("file://"+url, imageView, options);
		 }else{
			 imageLoader.displayImage(url, imageView, options);
		 }
	 }
	 
	 public void displayImage(String url, ImageView imageView, DisplayImageOptions options, SimpleImageLoadingListener imageLoadingListener){
		 if(url.indexOf("storage")!=-1){
			 imageLoader.displayImage("file://"+url, imageView, options,imageLoadingListener);
		 }else{
			 imageLoader.displayImage(url, imageView, options,imageLoadingListener);
		 }
	 }
}
