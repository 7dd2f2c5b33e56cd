/*
 * Serializable option with an integer id, a display name and a selection flag, all with plain
 * getters and setters.
 */
package com.la.model;

import java.io.Serializable;

/**
 * One option of a lesson attribute; id -1 = 全部, checked is client-side.
 */
public class AttributeOption implements Serializable
{

	private static final long serialVersionUID = 1L;

	private int id;

	private String name;

	/**
	 * Starts false for a new instance.
	 */
	private boolean checked;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public boolean isChecked()
	{
		return checked;
	}

	public void setChecked(boolean checked)
	{
		this.checked = checked;
	}
}
