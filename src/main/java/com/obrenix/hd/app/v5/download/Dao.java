package com.obrenix.hd.app.v5.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrenix.hd.app.v5.entity.FileState;

import java.util.ArrayList;
import java.util.List;

/**
 * The record of finished downloads (a small SQLite table): the downloaders add a row when a file
 * is complete, the download list reads and deletes them.
 */
public class Dao {

	private static final String DB_NAME = "download.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "filestate";

	/** One helper for the app, so screens and download threads never create the table twice. */
	private static DBHelper shared;
	private static Context sharedContext;

	private final DBHelper helper;

	public Dao(Context context) {
		helper = helper(context.getApplicationContext());
	}

	private static synchronized DBHelper helper(Context app) {
		if (shared == null || sharedContext != app) {
			shared = new DBHelper(app);
			sharedContext = app;
		}
		return shared;
	}

	/** Records a finished file; a file of the same name replaces the older row. */
	public synchronized void saveFileState(FileState state) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", state.getFileName());
		values.put("url", state.getUrl());
		values.put("filesize", state.getFileSize());
		db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Every finished file, oldest first. */
	public synchronized List<FileState> fulfillFile() {
		List<FileState> list = new ArrayList<FileState>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(TABLE, new String[] { "name", "url", "filesize" }, null, null, null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				list.add(new FileState(cursor.getString(0), cursor.getString(1), cursor.getInt(2)));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public synchronized void deleteFileState(String name) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(TABLE, "name = ?", new String[] { name });
	}

	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE, url TEXT, filesize INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}
}
