package com.la.service.http;

/**
 * Reply envelope carrying one object.
 */
public class DefaultResponse<T> extends BaseResponse
{
	public T data;
}
