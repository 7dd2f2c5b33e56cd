package com.la.controller;

/**
 * Failure of a synchronous API call.
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;
}
