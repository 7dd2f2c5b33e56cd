/*
 * Serializable record of a released version with a number, a display name and a download address.
 * The number is a String, so a caller comparing it with an installed version must convert it
 * first. Name and number can be set; the address is read-only.
 */
package com.la.model;

import java.io.Serializable;

/**
 * A released app version: number = versionCode, url = APK.
 */
public class VersionModel implements Serializable
{

	private static final long serialVersionUID = 1L;

	private String number;

	private String name;

	private String url;

	public String getNumber()
	{
		return number;
	}

	public void setNumber(String number)
	{
		this.number = number;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getUrl()
	{
		return url;
	}
}
