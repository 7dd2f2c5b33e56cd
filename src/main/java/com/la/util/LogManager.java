package com.la.util;

/**
 * Hands out the app's one Logger.
 */
public class LogManager {

	private static Logger logger = new LoggerDefault();

	public static Logger getLogger() {
		return logger;
	}
}
