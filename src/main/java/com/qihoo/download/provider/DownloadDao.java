package com.qihoo.download.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qihoo.downloaddb.DownloadSchema;
import com.qihoo.utils.AppContextHolder;

/**
 * The "download" table in download5.db. A new database is created from DownloadSchema.CREATE_SQL
 * and then filled from the old 3.x database by DownloadUpgrader.
 */
public class DownloadDao {
    private static final String DB_NAME = "download5.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "download";

    private SQLiteOpenHelper helper;

    private static class OpenHelper extends SQLiteOpenHelper {
        OpenHelper() {
            super(AppContextHolder.getContext(), DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DownloadSchema.CREATE_SQL);
            // SQLiteOpenHelper never calls onUpgrade from version 0, so the migration runs here.
            DownloadUpgrader.getInstance().onUpgrade(db, 0, DB_VERSION);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            DownloadUpgrader.getInstance().onUpgrade(db, oldVersion, newVersion);
        }
    }

    public synchronized void prepare() {
        if (helper == null) {
            helper = new OpenHelper();
        }
    }

    private SQLiteDatabase db() {
        prepare();
        return helper.getWritableDatabase();
    }

    public Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * A row with the same id is replaced.
     */
    public long insert(ContentValues values) {
        return db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int update(ContentValues values, String where, String[] whereArgs) {
        return db().update(TABLE, values, where, whereArgs);
    }

    public int delete(String where, String[] whereArgs) {
        return db().delete(TABLE, where, whereArgs);
    }
}
