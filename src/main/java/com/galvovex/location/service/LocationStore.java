/*
 * Stores location fixes in two SQLite tables and reads them back. Saving and caching write the
 * same row shape, differing only in the table. loadLocation returns the newest row of the location
 * table. loadCache and deleteCache let a caller walk the pending rows oldest first and remove each
 * by rowid once handled. Each call fetches the writable database from DatabaseHelper anew for the
 * given context.
 */
package com.galvovex.location.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvovex.location.entity.FounderLocation;
import com.galvovex.location.service.db.DatabaseHelper;
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps fixes in DatabaseHelper's tables: the latest ones in location, those still to upload in
 * locationcache. The whole fix is kept as JSON in info.
 */
public class LocationStore {
	private static final String LOCATION_TABLE = "location";
	private static final String CACHE_TABLE = "locationcache";

	private Gson gson = new Gson();

	public void saveLocation(Context context, FounderLocation location) {
		insert(context, LOCATION_TABLE, location);
	}

	public void cacheLocation(Context context, FounderLocation location) {
		insert(context, CACHE_TABLE, location);
	}

	/**
	 * 读取最近保存的位置，没有时返回null
	 */
	public FounderLocation loadLocation(Context context) {
		// Descending rowid with limit 1 picks the highest rowid, which is the latest insert while
		// rows are only added.
		Cursor cursor = database(context).query(LOCATION_TABLE, new String[] { "info" }, null, null, null, null,
				"rowid DESC", "1");
		try {
			// Gson rebuilds the fix from the info JSON alone; the other columns are not read back
			// here.
			return cursor.moveToFirst() ? gson.fromJson(cursor.getString(0), FounderLocation.class) : null;
		} finally {
			// Closed in finally, so a Gson failure does not leak the cursor.
			cursor.close();
		}
	}

	/**
	 * Cached fixes by row id, oldest first.
	 */
	public Map<Long, FounderLocation> loadCache(Context context) {
		// LinkedHashMap keeps the query's ascending rowid order, so iteration goes oldest first
		// and each key is what deleteCache takes.
		Map<Long, FounderLocation> cache = new LinkedHashMap<Long, FounderLocation>();
		Cursor cursor = database(context).query(CACHE_TABLE, new String[] { "rowid", "info" }, null, null, null, null,
				"rowid");
		try {
			while (cursor.moveToNext()) {
				cache.put(cursor.getLong(0), gson.fromJson(cursor.getString(1), FounderLocation.class));
			}
		} finally {
			cursor.close();
		}
		return cache;
	}

	public void deleteCache(Context context, long rowid) {
		// Removes one cached row; a rowid that is not present deletes nothing.
		database(context).delete(CACHE_TABLE, "rowid = ?", new String[] { String.valueOf(rowid) });
	}

	private void insert(Context context, String table, FounderLocation location) {
		ContentValues values = new ContentValues();
		// id is the fix's locTime written as decimal text, so two fixes with equal locTime share
		// an id.
		values.put("id", String.valueOf(location.getLocTime()));
		// The radius column is truncated to an int, e.g. 35.8 is stored as 35, while info keeps
		// the exact value.
		values.put("radius", (int) location.getRadius());
		values.put("locationtype", location.getLocationtype());
		values.put("satelliteNum", location.getSatelliteNum());
		values.put("latitude", location.getLatitude());
		values.put("longitude", location.getLongitude());
		values.put("info", gson.toJson(location));
		database(context).insert(table, null, values);
	}

	private SQLiteDatabase database(Context context) {
		// No database reference is held here; each call asks DatabaseHelper's instance again.
		return DatabaseHelper.getInstance(context).getWritableDatabase();
	}
}
