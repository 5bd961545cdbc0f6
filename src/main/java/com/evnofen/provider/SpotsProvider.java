/*
 * Stores spots in one SQLite table through a single shared instance and answers distance-ordered
 * queries against it. Writes go through addSingle or the batched add, which first prunes the table
 * and then stamps each row with an update time; that shared stamp lets
 * getSpotsByLastUpdatedTimeStamp fetch a batch again. Reads are built in getSpotsFromDB as one raw
 * SQL statement that computes a distance value per row from precomputed radian columns, optionally
 * joins visited_spots, filters by bounding box or timestamp, and sorts nearest first.
 * Cursor-returning methods leave closing to the caller.
 */
package com.evnofen.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evnofen.database.sqlite.SQLiteDatabaseUtil;
import com.evnofen.model.Spot;
import com.evnofen.util.DatabaseUtils;
import com.evnofen.util.GeoLocation;

import java.util.Date;

public class SpotsProvider {
	
	private static final String	LOG_TAG = "SpotsProvider";
	
	/**
	 * Checked by checkAndCleanSpots before each batched add; rows are removed by age once the
	 * count goes above it.
	 */
	private static final int MAX_SPOTS_IN_DB = 5000;
	
	/**
	 * Batch size for add; each batch is written in its own transaction.
	 */
	private static final int MAX_ENTRIES_PER_INSERTION = 20;
	
	public static final String TABLE_NAME = "spots";
	
	public static final String URL_PRIMARY_KEY = "_id";
	
	public static final String NAME = "name";
	
	public static final String IMAGE_URL = "image_url";
	
	public static final String LATITUDE = "latitude";
	
	public static final String LONGITUDE = "longitude";
	
	public static final String DESCRIPTION = "description";
	
	public static final String UPDATE_TS = "update_ts";
	
	public static final String ADDRESS_LOCALITY = "address_locality";
	
	public static final String ADDRESS_REGION = "address_region";
	
	/**
	 * Per-row values read by the distance expression, so the per-row part of the SQL needs only
	 * arithmetic.
	 */
	public static final String LAT_RAD = "lat_rad";
	public static final String LNG_RAD = "lng_rad";
	public static final String LAT_COS_2 = "lat_cos_2";
	public static final String LAT_SIN_2 = "lat_sin_2";

	private DatabaseHelper mOpenHelper;

	private final String[] columns;
	
	private static final double EARTH_RADIUS = 6371.01;
	/**
	 * Square of EARTH_RADIUS (6371.01 × 6371.01 ≈ 4.0590e7), written into the distance SQL as a
	 * literal.
	 */
	private static final double EARTH_RADIUS_SQUARE = 4.05897684201E07;
	
	private static SpotsProvider instance;

	/**
	 * Visited filter codes for getSpotsFromDB; any other value, such as the -1 from the
	 * two-argument timestamp lookup, skips both the visited_spots join and the visited filter.
	 */
	private static final int VISITED = 1;
	private static final int NOT_VISITED = 2;
	
	private String tableName;
	
	/**
	 * The context is used only when the instance is first created; later arguments are ignored.
	 */
	public static synchronized SpotsProvider getInstance(Context evnofenApp) {
		if(instance == null) {
			instance = new SpotsProvider(evnofenApp, TABLE_NAME);
		}
		return instance;
	}
	
	private SpotsProvider(Context context, String tableName) {
		mOpenHelper = DatabaseHelper.getInstance(context);
		this.tableName = tableName;
		
		columns = new String[] { 
				URL_PRIMARY_KEY, URL_PRIMARY_KEY, 
				NAME, 
				IMAGE_URL, 
				LATITUDE, LONGITUDE,
				DESCRIPTION,
				UPDATE_TS, 
				ADDRESS_LOCALITY,
				ADDRESS_REGION,
				LAT_RAD,
				LNG_RAD,
				LAT_COS_2,
				LAT_SIN_2};
	}
	
	public long addSingle(Spot s, SQLiteDatabase db) {
		return addSingle(s, 0, db);
	}
	
	/**
	 * Writes or overwrites one spot with replace, stamping UPDATE_TS with lastUpdatedAt, or with
	 * the current epoch milliseconds when it is 0. Returns the row id, or -1 when replace fails or
	 * an exception is logged.
	 */
	public synchronized long addSingle(Spot s, long lastUpdatedAt, SQLiteDatabase db) {
		long rowNumber = -1;
		try {
			SQLiteDatabase mDb = mOpenHelper.getWritableDatabase();
			ContentValues mValues = s.getContentValues();
			mValues.put(UPDATE_TS, "" + ((lastUpdatedAt == 0) ? (new Date().getTime()) : lastUpdatedAt));
			rowNumber = mDb.replace(tableName, null, mValues);
		} catch(Exception e) {
			Log.e(LOG_TAG, String.valueOf(e.getMessage()));
		}
		return rowNumber;
	}
	
	public void add(Spot... spots) {
		add(0, spots);
	}
	
	/**
	 * Pruning runs before the empty check, so it happens even for an empty call. For 45 spots,
	 * 45/20+1 = 3 calls run at offsets 0, 20 and 40, writing 20, 20 and 5 rows; for 40 spots the
	 * third call writes nothing because its loop stops at the array end.
	 */
	public void add(long lastUpdatedAt, Spot[] spots) {
		checkAndCleanSpots();
		
		if ((spots == null || spots.length <= 0)) {
			return;
		}
		// The default is resolved once here so every batch gets the same timestamp.
		if (lastUpdatedAt == 0) {
			lastUpdatedAt = (new Date().getTime());
		}
		int number_of_iterations = spots.length / MAX_ENTRIES_PER_INSERTION + 1;
		
		for (int i = 0; i < number_of_iterations; i++) {
			insertOrReplaceValues(MAX_ENTRIES_PER_INSERTION, i * MAX_ENTRIES_PER_INSERTION, spots, lastUpdatedAt);
		}
	}
	
	/**
	 * If any insert throws, setTransactionSuccessful is skipped, endTransaction rolls this batch
	 * back, and the exception leaves add, so later batches are not written.
	 */
	private synchronized void insertOrReplaceValues(int entries_per_page, int offset, Spot[] spots, long lastUpdatedAt) {
		SQLiteDatabase mDb = mOpenHelper.getWritableDatabase();
		
		mDb.beginTransaction();
		try {
			for (int i = 0; i < entries_per_page && ((offset + i) < spots.length); i++) {
				Spot s = spots[offset + i];
				ContentValues mValues = s.getContentValues();
				mValues.put(UPDATE_TS, lastUpdatedAt);
				// 5 = replace on conflict
				SQLiteDatabaseUtil.insertWithOnConflict(mDb, tableName, null, mValues, 5);
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}
	
	/**
	 * Matches the spot's URL against _id; returns the count removed, or 0 after a logged
	 * exception.
	 */
	public synchronized int delete(Spot spot) {
		mOpenHelper.getWritableDatabase();
		int rowsAffected = 0;
		try {
			SQLiteDatabase mDb = mOpenHelper.getWritableDatabase();
			rowsAffected = mDb.delete(tableName, "_id = ?", new String[] { spot.getUrl() });
		} catch(Exception e) {
			Log.e(LOG_TAG, String.valueOf(e.getMessage()));
		}
		return rowsAffected;
	}
	
	public synchronized void clear() {
		mOpenHelper.getWritableDatabase().delete(tableName, null, null);
	}
	
	public Cursor getSpotsNearLocation(GeoLocation myLocation, boolean onlyVisited, String query) {
		return getSpotsFromDB(myLocation, 0, true, (onlyVisited) ? VISITED : NOT_VISITED, query);
	}
	
	private static final double DISTANCE = 5.0;
	/**
	 * The distance column is EARTH_RADIUS_SQUARE × A × A, where A is the squared latitude
	 * difference plus the squared, cosine-scaled longitude difference, in radians. As A is never
	 * negative, ascending distance orders rows by A. Rows are limited to the bounding box when
	 * locationPriority is set, otherwise to update_ts equal to timeStamp.
	 */
	private synchronized Cursor getSpotsFromDB(GeoLocation myLocation, long timeStamp, boolean locationPriority, int visited, String query) {
		try {
			SQLiteDatabase mDb = mOpenHelper.getReadableDatabase();
			StringBuilder sqlQuery = new StringBuilder();
			GeoLocation [] boxPoints = myLocation.boundingCoordinates(DISTANCE, EARTH_RADIUS);
			
			// With the row's LAT_COS_2 (c) and LAT_SIN_2 (s) these form c·cos(m/2) − s·sin(m/2),
			// which by the angle-sum identity equals cos(p/2 + m/2) when c and s are the cosine
			// and sine of p/2.
			double lat2_cos_2 = Math.cos(myLocation.getLatitudeInRadians()/2.0);
			double lat2_sin_2 = Math.sin(myLocation.getLatitudeInRadians()/2.0);
			
			sqlQuery.append("select ");
			sqlQuery.append(" ( " + EARTH_RADIUS_SQUARE + " * ");
			sqlQuery.append("(");

			sqlQuery.append(" (((" + myLocation.getLatitudeInRadians() +" - " + LAT_RAD + " ) * (" + myLocation.getLatitudeInRadians() +" - " + LAT_RAD + " )) ");
			sqlQuery.append(" + (");
			sqlQuery.append(" ((" + " " + LAT_COS_2 + " * " + lat2_cos_2 + " - " + LAT_SIN_2 + " * " + lat2_sin_2 + " ) * (" + myLocation.getLongitudeInRadians() + " - "  + LNG_RAD + "))");
			sqlQuery.append(" * ");
			sqlQuery.append(" ((" + " " + LAT_COS_2 + " * " + lat2_cos_2 + " - " + LAT_SIN_2 + " * " + lat2_sin_2 + " ) * (" + myLocation.getLongitudeInRadians() + " - "  + LNG_RAD + "))");
			sqlQuery.append(" ))");
			sqlQuery.append(" * ");
		
			// The same sum A again, so the two factors multiply to A squared.
			sqlQuery.append(" (((" + myLocation.getLatitudeInRadians() +" - " + LAT_RAD + " ) * (" + myLocation.getLatitudeInRadians() +" - " + LAT_RAD + " )) ");
			sqlQuery.append(" + (");
			sqlQuery.append(" ((" + " " + LAT_COS_2 + " * " + lat2_cos_2 + " - " + LAT_SIN_2 + " * " + lat2_sin_2 + " ) * (" + myLocation.getLongitudeInRadians() + " - "  + LNG_RAD + "))");
			sqlQuery.append(" * ");
			sqlQuery.append(" ((" + " " + LAT_COS_2 + " * " + lat2_cos_2 + " - " + LAT_SIN_2 + " * " + lat2_sin_2 + " ) * (" + myLocation.getLongitudeInRadians() + " - "  + LNG_RAD + "))");
			sqlQuery.append(" ))");		
			
			sqlQuery.append(")");
			sqlQuery.append(")");
			
			sqlQuery.append(" as distance, 1 as type, ");
			// The joined url is selected as last_checked_here, which is null for spots with no
			// visited_spots row; the IS NULL / IS NOT NULL filter below depends on this alias.
			if ((visited == VISITED) || (visited == NOT_VISITED)) {
				sqlQuery.append("url as last_checked_here, ");
			}
			sqlQuery.append(" * from " + tableName);
			if ((visited == VISITED) || (visited == NOT_VISITED)) {
				sqlQuery.append(" LEFT JOIN visited_spots ON " + URL_PRIMARY_KEY + " = url");
			}
			if (locationPriority) {
				// Strict comparisons on degree columns, so a spot exactly on a box edge is left
				// out.
				sqlQuery.append(" where " + LATITUDE + " > " + boxPoints[0].getLatitudeInDegrees() + " AND " + LATITUDE + " < " + boxPoints[1].getLatitudeInDegrees());
				sqlQuery.append(" AND " + LONGITUDE + " > " + boxPoints[0].getLongitudeInDegrees() + " AND " + LONGITUDE + " < " + boxPoints[1].getLongitudeInDegrees());		
			} else {
				sqlQuery.append(" where update_ts = " + timeStamp);
			}
			if (visited == VISITED) {
				sqlQuery.append(" AND last_checked_here IS NOT NULL");
			} else if (visited == NOT_VISITED){
				sqlQuery.append(" AND last_checked_here IS NULL");
			}
			if (query != null) {
				sqlQuery.append(" AND " + NAME + " LIKE ?");
			}
			sqlQuery.append(" order by distance asc;");
			
			// The search text is the only bound parameter, wrapped in % for a substring match on
			// name; coordinates and timestamp are concatenated into the SQL as numbers.
			return mDb.rawQuery(sqlQuery.toString(), (query == null) ? null :  new String[] {"%" + query + "%"});
		}
		finally {
		}
	}
	
	/**
	 * Passes -1, so all spots with exactly this update_ts are returned without the visited join.
	 */
	public Cursor getSpotsByLastUpdatedTimeStamp(GeoLocation myLocation, long timeStamp) {
		return getSpotsFromDB(myLocation, timeStamp, false, -1, null);
	}
	
	public Cursor getSpotsByLastUpdatedTimeStamp(GeoLocation myLocation, long timeStamp, boolean onlyVisited) {
		return getSpotsFromDB(myLocation, timeStamp, false, (onlyVisited) ? VISITED : NOT_VISITED, null);
	}
	
	public Cursor getSpotsByLastUpdatedTimeStamp(GeoLocation myLocation, long timeStamp, boolean onlyVisited, String query) {
		return getSpotsFromDB(myLocation, timeStamp, false, (onlyVisited) ? VISITED : NOT_VISITED, query);
	}
	
	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor getAllSpots() {
		try
		{
			SQLiteDatabase mDb = mOpenHelper.getReadableDatabase();
			return mDb.query(tableName, columns, null, null, null, null, null);
		} 
		finally 
		{
		}
	}
	
	/**
	 * Above the limit, reads update_ts newest first, takes the value at index MAX_SPOTS_IN_DB (the
	 * 5001st row) and deletes every row at or below it. Equal stamps go together: with 5200 rows
	 * where positions 4990 to 5199 share one value, all 210 are deleted and 4990 remain. Errors
	 * are logged and swallowed.
	 */
	private synchronized void checkAndCleanSpots() {
		long count = DatabaseUtils.queryNumEntries(mOpenHelper.getReadableDatabase(), SpotsProvider.TABLE_NAME, null, null);
		
		if (count <= MAX_SPOTS_IN_DB) {
			return;
		}
		
		Cursor mCursor = null;
		try {
			SQLiteDatabase mDb = mOpenHelper.getWritableDatabase();
			String query = "select " + SpotsProvider.UPDATE_TS + " from " + tableName + " order by " + SpotsProvider.UPDATE_TS + " desc";
			mCursor = mDb.rawQuery("" + query, null);
			
			if (mCursor.getCount() > MAX_SPOTS_IN_DB) {
				mCursor.moveToPosition(MAX_SPOTS_IN_DB);
				long lastTimeStamp = mCursor.getLong(mCursor.getColumnIndex(SpotsProvider.UPDATE_TS));
				int deletedRows = mDb.delete(tableName, UPDATE_TS + " <= " + lastTimeStamp, null);
				Log.i(LOG_TAG, "Removed " + deletedRows + " old spots");

			}
		} catch (Exception e) {
			Log.e(LOG_TAG, String.valueOf(e.getMessage()));
		} finally {
			if(mCursor != null) {
				mCursor.close();
			}
		}

	}
	
	public synchronized long numberOfSpots() {
		return DatabaseUtils.queryNumEntries(mOpenHelper.getReadableDatabase(), SpotsProvider.TABLE_NAME, null, null);
	}
	
	/**
	 * Returns null when no row or more than one matches, or after a logged exception.
	 * Spot.fromCursor reads the row before the finally block closes the cursor.
	 */
	public synchronized Spot getSpotByURL(String url) {
		Cursor cursor = null;
		
		try {
			SQLiteDatabase database =  mOpenHelper.getReadableDatabase();
			String whereCaluse = SpotsProvider.URL_PRIMARY_KEY + " = ?";
			cursor = database.query(SpotsProvider.TABLE_NAME, columns, whereCaluse, new String[] { "" + url }, null, null, null);
			
			cursor.moveToFirst();
			
			if(cursor.getCount() != 1) {
				return null;
			}
			
			return Spot.fromCursor(cursor);
		} catch (Exception e) {
			Log.e(LOG_TAG, String.valueOf(e.getMessage()));
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return null;
	}
}
