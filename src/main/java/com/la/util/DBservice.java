/*
 * Wraps the downloads table with read, insert, update and delete helpers that all go through one
 * open-helper instance. Rows are matched by vid for the existence check and by lessonid for state
 * changes and deletion. Both list reads go through the private query method, which binds one
 * argument and maps each row into a DownloadVideo.
 */
package com.la.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.la.model.DownloadVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloads table laoadowns: state 0 queued/downloading, 1 done, 2 paused, 3 failed.
 */
public class DBservice {

	private DBOpenHepler helper;

	public DBservice(Context context) {
		helper = new DBOpenHepler(context, 1);
	}

	/**
	 * At start-up nothing is downloading, so rows left in state 0 become paused (2); the user
	 * resumes them.
	 */
	public void updateFiles() {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("update laoadowns set state=? where state=?", new Object[] { 2, 0 });
	}

	public List<DownloadVideo> getDownloadFiles() {
		// query binds "1", so this returns every row that is not done: queued, paused or failed.
		return query("state<>?");
	}

	public List<DownloadVideo> getSuccessFiles() {
		// With the same bound "1", only finished downloads are returned.
		return query("state=?");
	}

	public void updateFile(String lessonId, int state) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Changes every row with that lessonid; if none match, the table is unchanged.
		db.execSQL("update laoadowns set state=? where lessonid=?", new Object[] { state, lessonId });
	}

	public void delFile(String lessonId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("delete from laoadowns where lessonid=?", new Object[] { lessonId });
	}

	public boolean isAdd(DownloadVideo video) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.rawQuery("select vid from laoadowns where vid=?", new String[] { video.getVid() });
		try {
			// True when at least one row with the same vid exists.
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	public void addDownloadFile(DownloadVideo video) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("vid", video.getVid());
		values.put("lessonid", video.getLessonId());
		values.put("lessonimgurl", video.getLessonImgURL());
		values.put("title", video.getTitle());
		values.put("state", video.getState());
		// The column names must match the select list in query so that a stored row reads back
		// into the same fields.
		db.insert("laoadowns", null, values);
	}

	private List<DownloadVideo> query(String where) {
		List<DownloadVideo> list = new ArrayList<DownloadVideo>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// The where fragment must contain exactly one ? placeholder, because one argument, "1", is
		// always bound.
		Cursor c = db.rawQuery("select vid,lessonid,lessonimgurl,title,state from laoadowns where " + where,
				new String[] { "1" });
		try {
			while (c.moveToNext()) {
				DownloadVideo v = new DownloadVideo();
				v.setVid(c.getString(0));
				v.setLessonId(c.getString(1));
				v.setLessonImgURL(c.getString(2));
				v.setTitle(c.getString(3));
				// Column indexes follow the order of the select list above.
				v.setState(c.getInt(4));
				list.add(v);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
