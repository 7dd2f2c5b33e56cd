/*
 * Serializable study-group record with descriptive fields, two avatar forms plus a URL, member
 * counts, a review status and a privacy value. Only reviewStatus can be changed through a setter.
 * The header fields headId and headName are public and are written directly.
 */
package com.la.model;

import java.io.Serializable;

/**
 * A study group; headId/headName are client-side section headers.
 */
public class GroupModel implements Serializable
{

	private static final long serialVersionUID = 1L;

	private String id;

	private String name;

	private String area;

	private String number;

	private String introduction;

	/**
	 * The two counts are independent; nothing here keeps userCount at or below userCountMax.
	 */
	private int userCount;

	private int userCountMax;

	private String avatar;

	private String avatarThumbnail;

	private String avatarUrl;

	private String reviewStatus;

	private String privacy;

	/**
	 * Public, so it is assigned directly; defaults to 0.
	 */
	public int headId;

	public String headName;

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getArea()
	{
		return area;
	}

	public String getNumber()
	{
		return number;
	}

	public String getIntroduction()
	{
		return introduction;
	}

	public int getUserCount()
	{
		return userCount;
	}

	public int getUserCountMax()
	{
		return userCountMax;
	}

	public String getAvatar()
	{
		return avatar;
	}

	public String getAvatarThumbnail()
	{
		return avatarThumbnail;
	}

	public String getAvatarUrl()
	{
		return avatarUrl;
	}

	public String getReviewStatus()
	{
		return reviewStatus;
	}

	public void setReviewStatus(String reviewStatus)
	{
		this.reviewStatus = reviewStatus;
	}

	public String getPrivacy()
	{
		return privacy;
	}

	public int getHeadId()
	{
		return headId;
	}

	public String getHeadName()
	{
		return headName;
	}
}
