package com.la.model;

import java.io.Serializable;
import java.util.List;

/**
 * A lesson filter attribute and its options.
 */
public class LessonAttribute implements Serializable
{

	private static final long serialVersionUID = 1L;

	private List<AttributeOption> attributeOptions;

	public List<AttributeOption> getAttributeOptions()
	{
		return attributeOptions;
	}
}
