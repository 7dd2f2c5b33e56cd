package com.la.service.http;

/**
 * Reply envelope: status (2 = failure) and a message for the user.
 */
public class BaseResponse
{
	public int status;

	public String message;
}
