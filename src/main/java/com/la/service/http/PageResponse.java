package com.la.service.http;

import java.util.List;

/**
 * Reply envelope carrying one page of a list.
 */
public class PageResponse<T> extends BaseResponse
{
	public List<T> data;

	public boolean isLast;

	public int pageNumber;

	public int total;
}
