/*
 * Serializable record of one video download: the video id, its lesson's id, image and title, an
 * integer state, and the fields pro and check. LessonVideo creates one with state 0 and hands it
 * to DownloadService.addDown. A downloadVideo extra tells LessonVideo that the page came from the
 * download list.
 */
package com.la.model;

import java.io.Serializable;

/**
 * A row of table laoadowns; state 0 queued/downloading, 1 done, 2 paused, 3 failed; pro and check live in memory only.
 */
public class DownloadVideo implements Serializable
{

	private static final long serialVersionUID = 1L;

	/**
	 * The same id that LessonVideo appends to VIDEO_URL to build a stream address.
	 */
	private String vid;

	private String lessonId;

	private String lessonImgURL;

	private String title;

	/**
	 * Defaults to 0 for a new instance.
	 */
	private int state;

	private int pro;

	private boolean check;

	public String getVid()
	{
		return vid;
	}

	public void setVid(String vid)
	{
		this.vid = vid;
	}

	public String getLessonId()
	{
		return lessonId;
	}

	public void setLessonId(String lessonId)
	{
		this.lessonId = lessonId;
	}

	public String getLessonImgURL()
	{
		return lessonImgURL;
	}

	public void setLessonImgURL(String lessonImgURL)
	{
		this.lessonImgURL = lessonImgURL;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public int getState()
	{
		return state;
	}

	public void setState(int state)
	{
		this.state = state;
	}

	public int getPro()
	{
		return pro;
	}

	public void setPro(int pro)
	{
		this.pro = pro;
	}

	public boolean isCheck()
	{
		return check;
	}

	public void setCheck(boolean check)
	{
		this.check = check;
	}
}
