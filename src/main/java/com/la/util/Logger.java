/*
 * Logging contract shaped like android.util.Log: five levels from verbose to error, each with and
 * without a Throwable, each returning an int.
 */
package com.la.util;

public interface Logger {
	
	public int v(String tag, String msg);

	public int v(String tag, String msg, Throwable tr);

	public int d(String tag, String msg);

	public int d(String tag, String msg, Throwable tr);

	public int i(String tag, String msg);

	public int i(String tag, String msg, Throwable tr);

	public int w(String tag, String msg);

	public int w(String tag, String msg, Throwable tr);

	public int e(String tag, String msg);

	public int e(String tag, String msg, Throwable tr);


}
