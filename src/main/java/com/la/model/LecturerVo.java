/*
 * Serializable value object for one lecturer: identity, display text, image address, a user name
 * and two separate favourite markers. Most fields have getters only; the two favourite markers are
 * the only values that can be changed through methods.
 */
package com.la.model;

import java.io.Serializable;

/**
 * A lecturer.
 */
public class LecturerVo implements Serializable
{

	private static final long serialVersionUID = 1L;

	private String id;

	private String name;

	private String summary;

	private String imageUrl;

	private String username;

	/**
	 * Boolean favourite flag, read by isFavored(); setFavored(boolean) writes it, while the int
	 * overload writes the field below.
	 */
	private boolean isFavored;

	private int favored;

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getSummary()
	{
		return summary;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public String getUsername()
	{
		return username;
	}

	public boolean isFavored()
	{
		return isFavored;
	}

	public void setFavored(boolean isFavored)
	{
		this.isFavored = isFavored;
	}

	public int getFavored()
	{
		return favored;
	}

	public void setFavored(int favored)
	{
		this.favored = favored;
	}
}
