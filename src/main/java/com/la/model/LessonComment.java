/*
 * Read-only serializable record of one lesson comment: author name, text, a float rating and
 * creation time, exposed only through getters.
 */
package com.la.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A comment on a lesson.
 */
public class LessonComment implements Serializable
{

	private static final long serialVersionUID = 1L;

	private String username;

	private String content;

	private float rating;

	private Date createdTime;

	public String getUsername()
	{
		return username;
	}

	public String getContent()
	{
		return content;
	}

	public float getRating()
	{
		return rating;
	}

	public Date getCreatedTime()
	{
		return createdTime;
	}
}
