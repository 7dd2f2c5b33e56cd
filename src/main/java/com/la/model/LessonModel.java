/*
 * Serializable description of one video lesson, with title, lecturer, text, tags, image, online
 * state, rating and a video id. Every field has a getter; the favourite flag is the only one with
 * a setter, so it is the one value callers can change after the object exists.
 */
package com.la.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A video lesson.
 */
public class LessonModel implements Serializable
{

	private static final long serialVersionUID = 1L;

	private String id;

	private String title;

	private Date createdTime;

	private String lecturer;

	private String content;

	private List<String> tagNames;

	private String imageUrl;

	private boolean online;

	private float rating;

	/**
	 * Named isFavored, so the getter is isFavored() and the setter is setIsFavored().
	 */
	private boolean isFavored;

	private String videoId;

	public String getId()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
	}

	public Date getCreatedTime()
	{
		return createdTime;
	}

	public String getLecturer()
	{
		return lecturer;
	}

	public String getContent()
	{
		return content;
	}

	public List<String> getTagNames()
	{
		return tagNames;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public boolean isOnline()
	{
		return online;
	}

	public float getRating()
	{
		return rating;
	}

	public boolean isFavored()
	{
		return isFavored;
	}

	public void setIsFavored(boolean isFavored)
	{
		this.isFavored = isFavored;
	}

	public String getVideoId()
	{
		return videoId;
	}
}
