package com.a.tracker;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;

/** Entries whose upload failed, kept in a small SQLite table until the scheduler sends them. */
public class LocalDb {
	private static final long MAX_ENTRIES = 1000;

	public static class DbEntry {
		public String value;
		public String app;
		public String module;
		public String group;
		public String category;
		public String tag;
	}

	private final String path;
	private final String name;
	private SQLiteDatabase db;

	public LocalDb(String path, String name) {
		this.path = path;
		this.name = name;
	}

	public void open() throws IOException {
		try {
			db = SQLiteDatabase.openOrCreateDatabase(new File(path, name), null);
			db.execSQL("CREATE TABLE IF NOT EXISTS entries (id INTEGER PRIMARY KEY AUTOINCREMENT, value TEXT, app TEXT, module TEXT, grp TEXT, category TEXT, tag TEXT)");
		} catch (RuntimeException e) {
			throw new IOException(e);
		}
	}

	public boolean isFull() {
		return DatabaseUtils.queryNumEntries(db, "entries") >= MAX_ENTRIES;
	}

	public void insert(DbEntry entry) throws IOException {
		ContentValues values = new ContentValues();
		values.put("value", entry.value);
		values.put("app", entry.app);
		values.put("module", entry.module);
		values.put("grp", entry.group);
		values.put("category", entry.category);
		values.put("tag", entry.tag);
		if (db.insert("entries", null, values) == -1) {
			throw new IOException("insert failed");
		}
	}
}
