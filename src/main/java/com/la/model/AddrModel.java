/*
 * Serializable place record with a name, a city, coordinates and an integer id that marks its
 * kind. It has plain getters and setters and no checks.
 */
package com.la.model;

import java.io.Serializable;

/**
 * A place: business_id -2 none, -1 current position, else a Dianping business.
 */
public class AddrModel implements Serializable
{

	/**
	 * A fixed serialVersionUID keeps serialized copies readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	private int business_id;

	private String name;

	private String city;

	/**
	 * Coordinates that were never set read as 0.0.
	 */
	private double latitude;

	private double longitude;

	public int getBusiness_id()
	{
		return business_id;
	}

	public void setBusiness_id(int business_id)
	{
		this.business_id = business_id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getCity()
	{
		return city;
	}

	public void setCity(String city)
	{
		this.city = city;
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
}
