/*
 * Keeps one shared SQLite connection in a static field and runs every query on it. GetDB must run
 * first; it opens the named database and creates both tables if they do not exist. The favorite
 * table holds an address with longitude and latitude stored as text. The download_info table holds
 * one row per download thread and URL: its byte range and how much of it is done. Every method is
 * synchronized on the class, so the download threads' updates and the UI's reads never run on the
 * connection at once.
 */
package com.dorvavan.mobson.view;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * The app's SQLite database: the favorite places and the stored progress of each download
 * thread. GetDB opens it; the static calls after that use the database it opened.
 */
public class NavitDatabase {
	/**
	 * Null until GetDB runs; the other methods need it set and open.
	 */
	private static SQLiteDatabase m_db = null;

	public static synchronized SQLiteDatabase GetDB(Context context, String name) {
		// Reopens when there is no connection, it was closed, or it points at another database
		// file; calling GetDB(context, "Navit") twice returns the same object.
		if (m_db == null || !m_db.isOpen()
				|| !m_db.getPath().equals(context.getDatabasePath(name).getPath())) {
			m_db = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
			// IF NOT EXISTS keeps the rows of an existing database when it is reopened.
			m_db.execSQL("CREATE TABLE IF NOT EXISTS favorite (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "address TEXT, lng TEXT, lat TEXT)");
			m_db.execSQL("CREATE TABLE IF NOT EXISTS download_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "thread_id INTEGER, start_pos INTEGER, end_pos INTEGER, complete_size INTEGER, url TEXT)");
		}
		return m_db;
	}

	public static synchronized boolean IsFirstDownload(String url) {
		// count(*) always yields exactly one row, so moveToFirst succeeds even when no row matches
		// and the count is 0.
		Cursor cursor = m_db.rawQuery("SELECT count(*) FROM download_info WHERE url = ?", new String[] { url });
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count == 0;
	}

	public static synchronized void InsertDownloadInfo(ArrayList<DownloadInfo> infos) {
		// All rows go in together: if an insert throws, endTransaction runs without
		// setTransactionSuccessful and rolls the whole batch back.
		m_db.beginTransaction();
		try {
			for (DownloadInfo info : infos) {
				ContentValues values = new ContentValues();
				values.put("thread_id", info.GetThreadId());
				values.put("start_pos", info.GetStartPosition());
				values.put("end_pos", info.GetEndPosition());
				values.put("complete_size", info.GetCompleteSize());
				values.put("url", info.GetUrl());
				m_db.insert("download_info", null, values);
			}
			m_db.setTransactionSuccessful();
		} finally {
			m_db.endTransaction();
		}
	}

	public static synchronized ArrayList<DownloadInfo> GetDownloadInfo(String url) {
		ArrayList<DownloadInfo> infos = new ArrayList<DownloadInfo>();
		// Ordered by thread_id so the list lines up with thread numbers; an unknown URL gives an
		// empty list, not null.
		Cursor cursor = m_db.rawQuery("SELECT thread_id, start_pos, end_pos, complete_size, url FROM download_info "
				+ "WHERE url = ? ORDER BY thread_id", new String[] { url });
		while (cursor.moveToNext()) {
			// Columns are read by position, so their order must match the SELECT list.
			infos.add(new DownloadInfo(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3),
					cursor.getString(4)));
		}
		cursor.close();
		return infos;
	}

	// Downloader's threads call this at the same time, one call after every read.
	public static synchronized void UpdateDownloadInfo(int thread_id, int complete_size, String url) {
		ContentValues values = new ContentValues();
		values.put("complete_size", complete_size);
		// Only complete_size changes; a thread and URL with no stored row update nothing and raise
		// no error.
		m_db.update("download_info", values, "thread_id = ? AND url = ?",
				new String[] { String.valueOf(thread_id), url });
	}

	public static synchronized void DeleteDownloadInfo(String url) {
		// Removes every thread's row for the URL, so IsFirstDownload returns true for it
		// afterwards.
		m_db.delete("download_info", "url = ?", new String[] { url });
	}
}
