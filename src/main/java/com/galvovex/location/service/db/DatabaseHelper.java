/*
 * Provides one shared SQLiteOpenHelper for the local database and creates three tables on first
 * open: location, locationcache and wificache. On a version change, onUpgrade drops only the
 * location table and then reruns onCreate. The two cache tables use CREATE TABLE IF NOT EXISTS, so
 * they keep their rows and their old column layout.
 */
package com.galvovex.location.service.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "EzLBSDB";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Process-wide singleton, set on the first getInstance call and never cleared.
	 */
	private static DatabaseHelper instance;
	
	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Synchronized so that two threads calling at once cannot build two helpers. Only the Context
	 * from the first call is used, and later arguments are ignored.
	 */
	public synchronized static DatabaseHelper getInstance(Context context) {
		if (null == instance) {
			instance = new DatabaseHelper(context);
		}
		return instance;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		createLocationTable(db);
		createLocationCacheTable(db);
		createWifiCacheTable(db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Because only location is dropped, a column change to locationcache or wificache will not
		// reach an existing database through this path.
		dropLocationTable(db);
		onCreate(db);
	}
	
	private void createLocationTable(SQLiteDatabase db) {
		StringBuilder buff = new StringBuilder();
		buff.append(" CREATE TABLE IF NOT EXISTS ");
		buff.append(" location ").append("(");
		// id has no key or uniqueness constraint, so rows with duplicate ids are accepted.
		buff.append(" id VARCHAR ").append(",");
		buff.append(" mac VARCHAR ").append(",");
		buff.append(" ssid VARCHAR ").append(",");
		buff.append(" frequce INTEGER ").append(",");
		buff.append(" rssi INTEGER ").append(",");
		buff.append(" radius INTEGER ").append(",");
		buff.append(" locationtype INTEGER ").append(",");
		buff.append(" satelliteNum INTEGER ").append(",");
		buff.append(" latitude DOUBLE ").append(",");
		buff.append(" longitude DOUBLE ").append(",");
		buff.append(" info TEXT ");
		buff.append(")");
		db.execSQL(buff.toString());
	}
	private void createLocationCacheTable(SQLiteDatabase db) {
		StringBuilder buff = new StringBuilder();
		buff.append(" CREATE TABLE IF NOT EXISTS ");
		buff.append(" locationcache ").append("(");
		buff.append(" id VARCHAR ").append(",");
		buff.append(" mac VARCHAR ").append(",");
		buff.append(" ssid VARCHAR ").append(",");
		buff.append(" frequce INTEGER ").append(",");
		buff.append(" rssi INTEGER ").append(",");
		buff.append(" radius INTEGER ").append(",");
		buff.append(" locationtype INTEGER ").append(",");
		buff.append(" satelliteNum INTEGER ").append(",");
		buff.append(" latitude DOUBLE ").append(",");
		buff.append(" longitude DOUBLE ").append(",");
		buff.append(" info TEXT ");
		buff.append(")");
		db.execSQL(buff.toString());
	}
	private void createWifiCacheTable(SQLiteDatabase db) {
		StringBuilder buff = new StringBuilder();
		buff.append(" CREATE TABLE IF NOT EXISTS ");
		buff.append(" wificache ").append("(");
		// Unlike the other two tables, wificache has an autoincrement integer key and declares
		// rssi as VARCHAR.
		buff.append(" id  integer primary key AUTOINCREMENT ").append(",");
		buff.append(" mac VARCHAR ").append(",");
		buff.append(" ssid VARCHAR ").append(",");
		buff.append(" rssi VARCHAR ").append(",");
		buff.append(" frequce INTEGER ").append(",");
		buff.append(" locationtype INTEGER ").append(",");
		buff.append(" latitude DOUBLE ").append(",");
		buff.append(" longitude DOUBLE ");
		buff.append(")");
		db.execSQL(buff.toString());
	}	
	
	private void dropLocationTable(SQLiteDatabase db) {
		db.execSQL(" DROP TABLE IF EXISTS location");
	}
}
