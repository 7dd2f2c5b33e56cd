/*
 * Serializable diary record carrying the author, text, comments, images, time, location and a
 * favourite flag, plus a state that the client sets. All behaviour is plain getting and setting;
 * nothing here keeps the fields consistent with each other. The author fields have getters only,
 * while content, comments, images, time, state, location and the favourite flag can be changed.
 */
package com.la.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A diary posted in a group; state is client-side (0 server, 1 sending, 2 failed draft).
 */
public class DiaryModel implements Serializable
{

	private static final long serialVersionUID = 1L;

	private String id;

	private String userId;

	private String username;

	private String avatar;

	private String avatarThumbnail;

	private String content;

	/**
	 * The comment list and the commented count are stored separately, so changing one does not
	 * update the other.
	 */
	private List<DiaryComment> comments;

	private int commented;

	/**
	 * Images and thumbnails are two independent lists; nothing here checks that they have the same
	 * length.
	 */
	private List<String> images;

	private List<String> imageThumbnails;

	private Date createdTime;

	/**
	 * Defaults to 0 for a new instance.
	 */
	private int state;

	/**
	 * Coordinates read as 0.0 when not set; position holds a separate text value.
	 */
	private double latitude;

	private double longitude;

	private String position;

	private boolean isFavored;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getUserId()
	{
		return userId;
	}

	public String getUsername()
	{
		return username;
	}

	public String getAvatar()
	{
		return avatar;
	}

	public String getAvatarThumbnail()
	{
		return avatarThumbnail;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public List<DiaryComment> getComments()
	{
		return comments;
	}

	public void setComments(List<DiaryComment> comments)
	{
		this.comments = comments;
	}

	public int getCommented()
	{
		return commented;
	}

	public void setCommented(int commented)
	{
		this.commented = commented;
	}

	public List<String> getImages()
	{
		return images;
	}

	public void setImages(List<String> images)
	{
		this.images = images;
	}

	public List<String> getImageThumbnails()
	{
		return imageThumbnails;
	}

	public void setImageThumbnails(List<String> imageThumbnails)
	{
		this.imageThumbnails = imageThumbnails;
	}

	public Date getCreatedTime()
	{
		return createdTime;
	}

	public void setCreatedTime(Date createdTime)
	{
		this.createdTime = createdTime;
	}

	public int getState()
	{
		return state;
	}

	public void setState(int state)
	{
		this.state = state;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	public void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}

	public String getPosition()
	{
		return position;
	}

	public void setPosition(String position)
	{
		this.position = position;
	}

	public boolean isFavored()
	{
		return isFavored;
	}

	/**
	 * The setter name keeps the "Is" prefix, unlike the getter isFavored.
	 */
	public void setIsFavored(boolean isFavored)
	{
		this.isFavored = isFavored;
	}
}
