/*
 * Forwards each Logger call to the android.util.Log method of the same level and returns its
 * result while isDebug is true. When isDebug is false, nothing is logged and every method returns
 * 0.
 */
package com.la.util;

public class LoggerDefault implements Logger {

	/**
	 * Has no setter in this class, so every call here reaches Log.
	 */
	private boolean isDebug=true;
	
	@Override
	public int v(String tag, String msg) {
		return isDebug ? android.util.Log.v(tag, msg) : 0;
	}

	@Override
	public int v(String tag, String msg, Throwable tr) {
		return isDebug ? android.util.Log.v(tag, msg, tr) : 0;
	}

	@Override
	public int d(String tag, String msg) {
		return isDebug ? android.util.Log.d(tag, msg) : 0;
	}

	@Override
	public int d(String tag, String msg, Throwable tr) {
		return isDebug ? android.util.Log.d(tag, msg, tr) : 0;
	}

	@Override
	public int i(String tag, String msg) {
		return isDebug ? android.util.Log.i(tag, msg) : 0;
	}

	@Override
	public int i(String tag, String msg, Throwable tr) {
		return isDebug ? android.util.Log.i(tag, msg, tr) : 0;
	}

	@Override
	public int w(String tag, String msg) {
		return isDebug ? android.util.Log.w(tag, msg) : 0;
	}

	@Override
	public int w(String tag, String msg, Throwable tr) {
		return isDebug ? android.util.Log.w(tag, msg, tr) : 0;
	}

	@Override
	public int e(String tag, String msg) {
		return isDebug ? android.util.Log.e(tag, msg) : 0;
	}

	@Override
	public int e(String tag, String msg, Throwable tr) {
		return isDebug ? android.util.Log.e(tag, msg, tr) : 0;
	}

}
