package com.la.model;

import java.io.Serializable;

/**
 * A search word from the history or hot list.
 */
public class SearchAutoData implements Serializable
{

	private static final long serialVersionUID = 1L;

	private String content;

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}
}
