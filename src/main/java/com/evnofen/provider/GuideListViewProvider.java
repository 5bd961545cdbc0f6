package com.evnofen.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evnofen.R;
import com.evnofen.model.Guide;
import com.evnofen.model.GuideCouple;
import com.evnofen.model.GuideGroup;

/**
 * Backs a flat list view: each row is a header, the nearby guide slot, the nearby gallery, or a
 * row holding up to two guides, told apart by the TYPE column.
 */
public class GuideListViewProvider {
	public final static String TABLE_NAME = "guides_list_view";
	public final static String TYPE = "type";
	public final static String GUIDE_1_ID = "guide_1_id";
	public final static String GUIDE_2_ID = "guide_2_id";
	public final static String GUIDE_1_IMAGE_URL = "guide_1_image_url";
	public final static String GUIDE_2_IMAGE_URL = "guide_2_image_url";
	public final static String _ID = "_id";
	public final static String HEADER_TEXT = "header_text";
	public final static int ITEM_TYPE_LIST_HEADER = 1;
	public final static int ITEM_TYPE_NEARBY_GUIDE = 2;
	public final static int ITEM_TYPE_NEARBY_GUIDE_GALLERY = 3;
	public final static int ITEM_TYPE_GUIDE_LIST_ROW = 4;

	public final static String LOG_TAG = "GuideListViewProvider";

	private DatabaseHelper mOpenHelper;  
	private Context mContext;
    
	private static GuideListViewProvider instance = null;
	/**
	 * Singleton pattern implementation to ensure only one instance of 
	 * GuideListViewProvider is created.
	 * 
	 * @param context
	 * @return A GuideListViewProvider instance
	 */
	public static synchronized GuideListViewProvider getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new GuideListViewProvider(context);
		}
		return instance;
	}

	private GuideListViewProvider(Context context)
	{
		mOpenHelper = DatabaseHelper.getInstance(context);
		mContext = context;
	}
	
	
	/**
	 * Clears all entries on the guides_list_view table
	 */
	public synchronized void clear()
	{
		mOpenHelper.getWritableDatabase().delete(TABLE_NAME, null, null);
	}
	
	/**
	 * Repopulates the guides_list_view table, while making sure 
	 * previous entries are removed.
	 */
	public synchronized void recreateView(Cursor guides)
	{
		// Runs before the transaction starts, so if the inserts below fail the table stays empty
		// rather than keeping the old rows.
		clear();
		SQLiteDatabase db = null;
		try
		{
			db = mOpenHelper.getWritableDatabase();
			
			db.beginTransaction();
			
			//Add the nearby guide, header and gallery rows to database
			db.insert(TABLE_NAME, _ID, createNearbyGuideContentValues());
			db.insert(TABLE_NAME, _ID, createHeaderRowContentValues(mContext.getString(R.string.recommended_nearby_guides)));
			db.insert(TABLE_NAME, _ID, createNearbyGuideGalleryContentValues());
		
			// The guides cursor must be sorted by group, since a header is written each time the
			// group changes; an unsorted cursor repeats headers for the same group.
			addGuidesBasedOnGuideGroup(guides, db);
			
	        db.setTransactionSuccessful(); //commit your changes
		} 
		catch (Exception e)
		{
			// Any failure is only logged; without setTransactionSuccessful the inserts of this
			// transaction are rolled back and the table stays empty.
			Log.e(LOG_TAG, "Failed to recreate guide list view", e);
		}
		finally
		{
			if(db != null)
			{
				db.endTransaction();
			}
		}
	}
	
	/**
	 * @return Cursor GuideListView table
	 */
	public synchronized Cursor getView()
	{
		return mOpenHelper.getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, null);
	}
	
	/**
	 * Writes one header per group, then guides two per row; an odd guide at the end of a group
	 * gets a row to itself. An empty cursor writes nothing.
	 */
	private void addGuidesBasedOnGuideGroup(Cursor guides, SQLiteDatabase db)
	{
		GuideGroup currentGuideGroup = null;
		GuideCouple guideCouple = null;
				
		if(guides.moveToFirst())
		{
			do
			{
				Guide currentGuide = Guide.fromCursor(guides);
			
				// A new group starts on the first guide and whenever its group differs by equals
				// from the previous guide's group.
				if(currentGuideGroup == null || (!currentGuide.getGuideGroup().equals(currentGuideGroup)))
				{
					//This is a start of a new group
					if(guideCouple != null)
					{
						//There isn't an even number of guides for the current guideGroup display a loner image
						add(guideCouple);
					}
					
					currentGuideGroup = currentGuide.getGuideGroup();
					db.insert(TABLE_NAME, _ID, createHeaderRowContentValues(currentGuide.getGuideGroup().getName()));
					guideCouple = null;
				}
								
				if(guideCouple == null)
				{
					//We will stash this guide away for display
					//as soon as we have another guide
					guideCouple = new GuideCouple();
					guideCouple.add(currentGuide);
				}
				else
				{
					//If guideCouple isn't null it means we 
					//have a pair of guides to go
					guideCouple.add(currentGuide);					
					add(guideCouple);
					guideCouple = null;
				}
			}while(guides.moveToNext());
			
			//clean up the last loner
			if(guideCouple != null)
			{
				//There isn't an even number of guides for the current guideGroup display a loner image
				add(guideCouple);
			}
		}
	}

	
	private void add(GuideCouple guideCouple)
	{
		ContentValues values = guideCouple.getContentValues();
		// Opens the database through the helper instead of taking the caller's handle, so these
		// inserts only join the open transaction if the helper hands back that same database.
		mOpenHelper.getWritableDatabase().insert(TABLE_NAME, _ID, values);
	}
	
	private ContentValues createHeaderRowContentValues(String text)
	{
		ContentValues values = new ContentValues();
		values.put(TYPE, ITEM_TYPE_LIST_HEADER);
		values.put(HEADER_TEXT, text);
		return values;
	}
	private ContentValues createNearbyGuideContentValues()
	{
		ContentValues values = new ContentValues();
		values.put(TYPE, ITEM_TYPE_NEARBY_GUIDE);
		return values;
	}
	private ContentValues createNearbyGuideGalleryContentValues()
	{
		ContentValues values = new ContentValues();
		values.put(TYPE, ITEM_TYPE_NEARBY_GUIDE_GALLERY);
		return values;
	}

}
