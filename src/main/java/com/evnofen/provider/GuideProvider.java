/*
 * Stores guides in the "guides" table of the shared DatabaseHelper database, keyed in _id by guide
 * URL, and reads them back. Writes go in batched transactions that replace rows with the same key.
 * getAllGuides reads the current coordinates from the application and returns guides whose group
 * has a latitude, nearest first, followed by the rest ordered by group and name. Every public
 * method is synchronized on the one shared instance.
 */
package com.evnofen.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evnofen.EvnofenApp;
import com.evnofen.database.sqlite.SQLiteDatabaseUtil;
import com.evnofen.model.Guide;
import com.evnofen.util.GeoLocation;

import java.util.List;

public class GuideProvider 
{
	private static final double EARTH_RADIUS = 6371.01; //KM
	/**
	 * 6371.01 squared; it only scales the distance value, so the ordering does not depend on it.
	 */
	private static final double EARTH_RADIUS_SQUARE = 4.05897684201E7; // EARTH_RADIUS^2
    private static final String LOG_TAG = "GuideProvider";
    /**
     * Batch size for add: 45 guides are written as three transactions of 20, 20 and 5 rows.
     */
    private static final int MAX_ENTRIES_PER_INSERTION = 20; //Used to minimize the # of transactions required when saving a Guide

    public static final String TABLE_NAME = "guides";
	
	private static GuideProvider guideProvider = null; 
	private DatabaseHelper mOpenHelper;
	/**
	 * Supplies the coordinates for getAllGuides; the context's application must be an EvnofenApp
	 * or the cast throws.
	 */
	private EvnofenApp app;
	
	private GuideProvider(Context context)
	{
		mOpenHelper = DatabaseHelper.getInstance(context);
		app = (EvnofenApp)context.getApplicationContext();
	}

	/**
	 * Singleton pattern implementation to ensure only one instance of 
	 * GuideProvider is created.
	 * 
	 * @param context
	 * @return A GuideProvider instance
	 */
	public static synchronized GuideProvider getInstance(Context context)
	{
		if(guideProvider == null)
		{
			guideProvider = new GuideProvider(context);
		}
		return guideProvider;
	}
	
	/**
	 * Adds the guides to the database in batches, one transaction per batch.
	 *  
	 * @param guides Guides to be added.
	 */
	public synchronized void add(Guide... guides)
	{		
		if(guides != null && guides.length > 0)
		{
			final int entries_per_page = MAX_ENTRIES_PER_INSERTION;
			
			// Runs length/20 + 1 times; for 40 guides the third call starts at offset 40, writes
			// nothing and commits an empty transaction.
			for(int i = 0; i < ((guides.length / entries_per_page) + 1); i++)
			{
				insertOrReplaceValues(entries_per_page, i * entries_per_page, guides);
			}
		}
	}
	
	
	/**
	 * Removes all the guide entries in the Database
	 */
	public synchronized  void clear()
	{
		mOpenHelper.getWritableDatabase().delete(TABLE_NAME, null, null);
	}
	
	private void insertOrReplaceValues(int entries_per_page, int offset, Guide[] guides)
	{
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// If any insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
		// whole batch back.
		db.beginTransaction();
		try
		{
			for(int i = 0; (i < entries_per_page) && ((offset + i) < guides.length); i++)
			{
				ContentValues contentValues = guides[offset + i].getContentValues();
				// CONFLICT_REPLACE replaces a row that clashes on a unique key, so re-adding a
				// guide updates it.
				SQLiteDatabaseUtil.insertWithOnConflict(db, TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
		
	}
		
	/**
	 * @return Cursor containing all the guides in the database
	 */
	public synchronized Cursor getAllGuides()
	{
		// MergeCursor takes its columns from the cursor of the current row, so rows from the first
		// part carry an extra leading distance column.
		Cursor onlyNotNullGeoGroupGuides = getAllGuides(true);
		Cursor onlyNullGeoGroupGuides = getAllGuides(false);

		//Merge both cursors, guides with a group location first
		return new MergeCursor(new Cursor[]{onlyNotNullGeoGroupGuides, onlyNullGeoGroupGuides}); 
	}
	
	/**
	 * This method will return:
	 * 
	 * TRUE	-> A Cursor with only guides whose guideGroup column isn't null
	 * FALSE-> A Cursor with only guides whose guideGroup column is null
	 * 
	 * @param getOnlyNotNullGroupGuides Whether to return a Cursor with only null or not-null guide groups. 
	 * @return Cursor with guides matching the getOnlyNotNullGroupGuides flag
	 */
	private synchronized Cursor getAllGuides(boolean getOnlyNotNullGroupGuides)
	{
		// getCurrentCoordinates().getValue() must already hold a location; it is converted to
		// radians for the SQL below.
		double lat = app.getCurrentCoordinates().getValue().getLatitude();
		double lon = app.getCurrentCoordinates().getValue().getLongitude();
		GeoLocation location = GeoLocation.fromDegrees(lat, lon);

		 SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		 		 
		 StringBuilder sqlQuery = new StringBuilder();
		 
		 // Combined with the guide_group_lat_cos_2 and guide_group_lat_sin_2 columns as c*c - s*s,
		 // these follow cos(A)cos(B) - sin(A)sin(B) = cos(A+B), the factor that scales the
		 // longitude difference.
		 double lat2_cos_2 = Math.cos(location.getLatitudeInRadians()/2);
		 double lat2_sin_2 = Math.sin(location.getLatitudeInRadians()/2);
		 
		 
		 sqlQuery.append("select ");
		 
		 if(getOnlyNotNullGroupGuides)
		 {
			 // Squared distance approximation, used only for ordering
			 sqlQuery.append(" ( ");
			 // The bracketed sum dLat^2 + (factor*dLon)^2 grows with flat-earth distance; the SQL
			 // multiplies two copies of it and EARTH_RADIUS_SQUARE, which keeps the same order.
			 sqlQuery.append(EARTH_RADIUS_SQUARE + " * ");
			 sqlQuery.append("(");
			 
			 // Values are pasted in as Java double text such as 1.0E-4, which SQLite reads as a
			 // numeric literal.
			 sqlQuery.append(" (((" + location.getLatitudeInRadians() + " - guide_group_lat_rad ) * (" + location.getLatitudeInRadians() + " - guide_group_lat_rad )) ");
			 sqlQuery.append(" + (");
			 sqlQuery.append(" (( guide_group_lat_cos_2 * " + lat2_cos_2 + " - guide_group_lat_sin_2 * "+ lat2_sin_2 +" ) * (" + location.getLongitudeInRadians() + " - guide_group_lng_rad))");
			 sqlQuery.append(" * ");
			 sqlQuery.append(" (( guide_group_lat_cos_2 * " + lat2_cos_2 + " - guide_group_lat_sin_2 * "+ lat2_sin_2 +" ) * (" + location.getLongitudeInRadians() + " - guide_group_lng_rad))");
			 sqlQuery.append(" ))");

			 sqlQuery.append(" * ");

			 sqlQuery.append(" (((" + location.getLatitudeInRadians() + " - guide_group_lat_rad ) * (" + location.getLatitudeInRadians() + " - guide_group_lat_rad )) ");
			 sqlQuery.append(" + (");
			 sqlQuery.append(" (( guide_group_lat_cos_2 * " + lat2_cos_2 + " - guide_group_lat_sin_2 * "+ lat2_sin_2 +" ) * (" + location.getLongitudeInRadians() + " - guide_group_lng_rad))");
			 sqlQuery.append(" * ");
			 sqlQuery.append(" (( guide_group_lat_cos_2 * " + lat2_cos_2 + " - guide_group_lat_sin_2 * "+ lat2_sin_2 +" ) * (" + location.getLongitudeInRadians() + " - guide_group_lng_rad))");
			 sqlQuery.append(" ))");
			 sqlQuery.append(")");
			 sqlQuery.append(")");
			 sqlQuery.append(" as distance, ");
		 }
		 
		 sqlQuery.append(" * ");
		 sqlQuery.append(" from ");
		 sqlQuery.append(TABLE_NAME);
		 
		 // NOTNULL and ISNULL split the table into two non-overlapping parts, one per call.
		 if(getOnlyNotNullGroupGuides)
		 {
			 sqlQuery.append(" where ");
			 sqlQuery.append("guide_group_lat");
			 sqlQuery.append(" NOTNULL ");
		 }
		 else
		 {
			 sqlQuery.append(" where ");
			 sqlQuery.append("guide_group_lat");
			 sqlQuery.append(" ISNULL ");
		 }
		 
		 if(getOnlyNotNullGroupGuides)
		 {
			 sqlQuery.append(" order by distance asc, name;");
		 }
		 else
		 {
			 // These rows have no distance, so they sort by group name, then guide name.
			 sqlQuery.append(" order by guide_group_name asc, name asc ;");
		 }
		 
		 return db.rawQuery(sqlQuery.toString(), null);
	}
	
	private String[] constructGuideUrls(List<Guide> guides)
	{
		String[] guideUrls = new String[guides.size()];
		for(int i = 0; i < guides.size(); i++)
		{
			Guide guide = guides.get(i);
			guideUrls[i] = guide.getUrl();
		}
		return guideUrls;
	}
	
	/**
	 * @return long representing the number of guide entries in the database
	 */
	public synchronized long getGuidesCount()
	{
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		return DatabaseUtils.queryNumEntries(db, TABLE_NAME);
	}
	
	/**
	 * True only when the count of rows matching the guides' URLs equals the list size; with three
	 * guides of which one is missing, COUNT gives 2 and the result is false, as it is for a URL
	 * listed twice.
	 */
	public synchronized boolean allGuidesExist(List<Guide> guides)
	{
        
        Cursor cursor = null;
        try
        {
        	StringBuilder pathStr = new StringBuilder();

        	// Construct the where clause.
            pathStr.append("SELECT COUNT(_id)");
            pathStr.append(" FROM " + TABLE_NAME);
            pathStr.append(" WHERE _id");
            pathStr.append(" IN (");
            pathStr.append("?");

            
            // Starts at 1 because one placeholder is already appended, so there are guides.size()
            // in all.
            for(int i = 1; i < guides.size(); i ++)
            {
            	pathStr.append(", ?");
            }
  
            pathStr.append(")");

        	cursor = mOpenHelper.getReadableDatabase().rawQuery(pathStr.toString(), constructGuideUrls(guides));
                       
            if (cursor.moveToFirst()) {            	
                int allFetchedGuideCount = cursor.getInt(0);
                
                if(allFetchedGuideCount == guides.size())
                {
                	return true;
                }
            }
        }
        finally
        {        	
            if (cursor != null) {
            	cursor.close();
            }
        }	    
        return false;
	}
	
	/**
	 * Returns null when no row matches or the query throws; the exception is logged, not rethrown.
	 */
	public synchronized Guide queryGuideByUrl(String guideUrl) 
	{
        Cursor cursor = null;
        Guide guide = null;
        try 
        {
        	 SQLiteDatabase db = mOpenHelper.getReadableDatabase();
			 cursor = db.query(TABLE_NAME, null, "_id = ?", new String[] {guideUrl}, null, null, null);
			 if(cursor.moveToFirst())
			 {
				 guide = Guide.fromCursor(cursor);
			 }
        } 
        catch (Exception e) {
            Log.w(LOG_TAG, "Exception fetching guide by url " + guideUrl, e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return guide;
	}

	
	/**
	 * All deletes share one transaction, so if one throws none are kept; ids with no row are
	 * ignored.
	 */
	public synchronized void removeGuides(String... guideIds)
	{
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		try
		{
			db.beginTransaction();

			for(String guideId : guideIds)
			{
				db.delete(TABLE_NAME, "_id = ?", new String[]{guideId});
			}
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}
}
