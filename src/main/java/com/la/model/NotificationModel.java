/*
 * Serializable user message with id, title, text, creation time and a read flag. The read flag is
 * the only field with a setter, so marking a message read changes this object in place.
 */
package com.la.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A message for the user.
 */
public class NotificationModel implements Serializable
{

	private static final long serialVersionUID = 1L;

	private String id;

	private String title;

	private String content;

	private Date createdTime;

	private boolean isRead;

	public String getId()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
	}

	public String getContent()
	{
		return content;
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
