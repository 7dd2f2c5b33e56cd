package com.la.model;

import java.io.Serializable;

/**
 * A banner: url is lesson://<id> or a web address.
 */
public class Link implements Serializable
{

	private static final long serialVersionUID = 1L;

	private String imageUrl;

	private String url;

	private String title;

	public String getImageUrl()
	{
		return imageUrl;
	}

	public String getUrl()
	{
		return url;
	}

	public String getTitle()
	{
		return title;
	}
}
