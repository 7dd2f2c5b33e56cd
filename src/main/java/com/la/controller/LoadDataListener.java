/*
 * Callback contract for reporting the start, success and failure of a data load.
 */
package com.la.controller;

public interface LoadDataListener {

	/**
	 * 加载成功
	 */
	public void loadSuccess();
	
	/**
	 * 加载失败
	 */
	public void loadFail();
	
	/**
	 *  加载
	 */
	public void loadStart();
	
}
