/*
 * Serializable article record with an id, title, author, text, image URL and release time. It has
 * no setters, so an instance built with the constructor returns null from every getter.
 */
package com.la.model;

import java.io.Serializable;
import java.util.Date;

/**
 * An article.
 */
public class ArticleVo implements Serializable
{

	private static final long serialVersionUID = 1L;

	private String id;

	private String title;

	private String author;

	private String content;

	private String imageUrl;

	private Date releaseTime;

	public String getId()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
	}

	public String getAuthor()
	{
		return author;
	}

	public String getContent()
	{
		return content;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public Date getReleaseTime()
	{
		return releaseTime;
	}
}
