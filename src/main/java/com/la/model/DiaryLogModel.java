/*
 * Serializable @-message record with ids, text, sender name, thumbnail and time, plus a read flag
 * that is its only writable field.
 */
package com.la.model;

import java.io.Serializable;
import java.util.Date;

/**
 * An @-message about a diary.
 */
public class DiaryLogModel implements Serializable
{

	private static final long serialVersionUID = 1L;

	private String id;

	private String diaryId;

	private String content;

	private String username;

	private String avatarThumbnail;

	private Date createdTime;

	/**
	 * DiaryAiteDetails sets this to true only after the server accepts the read request, and that
	 * page skips the request when it is already true.
	 */
	private boolean isRead;

	public String getId()
	{
		return id;
	}

	public String getDiaryId()
	{
		return diaryId;
	}

	public String getContent()
	{
		return content;
	}

	public String getUsername()
	{
		return username;
	}

	public String getAvatarThumbnail()
	{
		return avatarThumbnail;
	}

	public Date getCreatedTime()
	{
		return createdTime;
	}

	public boolean getIsRead()
	{
		return isRead;
	}

	public void setIsRead(boolean isRead)
	{
		this.isRead = isRead;
	}
}
