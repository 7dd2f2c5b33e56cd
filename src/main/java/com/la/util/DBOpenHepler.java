/*
 * Opens the SQLite database laoadowns.db with its laoadowns table of one row per vid, holding
 * duration, size, lesson fields, title and state. onCreate builds the table only when it is
 * missing. onUpgrade does nothing, so raising the version leaves the existing schema and rows
 * unchanged.
 */
package com.la.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHepler extends SQLiteOpenHelper {

    private static final String DATEBASENAME = "laoadowns.db";

    public DBOpenHepler(Context context, int version) {
        super(context, DATEBASENAME, null, version);
    }

    public DBOpenHepler(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // vid is the primary key, so a second row with the same vid is rejected.
        db.execSQL("create table if not exists laoadowns (vid varchar(20) primary key,duration varchar(20),filesize int,lessonid varchar(20),lessonimgurl varchar(50),title varchar(20),state int)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
