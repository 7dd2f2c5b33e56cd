/*
 * Serializable comment record naming its writer, a second user through toUserId and toUsername,
 * the text, two avatar URLs and the time. Only the thumbnail avatar and the creation time have
 * setters; every other field is read-only from outside.
 */
package com.la.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A comment on a diary.
 */
public class DiaryComment implements Serializable
{

	private static final long serialVersionUID = 1L;

	private String id;

	private String userId;

	private String username;

	private String toUserId;

	private String toUsername;

	private String content;

	private String avatar;

	private String avatarThumbnail;

	private Date createdTime;

	public String getId()
	{
		return id;
	}

	public String getUserId()
	{
		return userId;
	}

	public String getUsername()
	{
		return username;
	}

	public String getToUserId()
	{
		return toUserId;
	}

	public String getToUsername()
	{
		return toUsername;
	}

	public String getContent()
	{
		return content;
	}

	public String getAvatar()
	{
		return avatar;
	}

	public String getAvatarThumbnail()
	{
		return avatarThumbnail;
	}

	public void setAvatarThumbnail(String avatarThumbnail)
	{
		this.avatarThumbnail = avatarThumbnail;
	}

	public Date getCreatedTime()
	{
		return createdTime;
	}

	public void setCreatedTime(Date createdTime)
	{
		this.createdTime = createdTime;
	}
}
