/*
 * Turns stories into display rows and keeps them in the storylist table through one shared
 * instance. convertStoryToStoryListItems expands a story into a summary item followed by items for
 * up to three of its last photos; addOrUpdateStoryListItems writes such a list in one transaction,
 * replacing earlier rows per story id for summaries, then prunes summaries over
 * MAX_STORY_LIST_ITMES_IN_DB. getStoryListItems reads everything back ordered by sort_by, highest
 * first.
 */
package com.evnofen.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evnofen.model.Photo;
import com.evnofen.model.Story;
import com.evnofen.model.StoryActivityModel;
import com.evnofen.model.StoryListItem;
import com.evnofen.model.StoryListItemPhoto;
import com.evnofen.model.StoryListItemPhotoWithIndicator;
import com.evnofen.model.StoryListItemStoryMultipleUser;
import com.evnofen.model.StoryListItemStorySingleUser;
import com.evnofen.util.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

public class StoryListProvider {
	
	private static final String LOG_TAG = "StoryListProvider";
	
	/**
	 * Limit on summary rows (types 2 and 3) only; photo rows are not counted against it.
	 */
	private static final int MAX_STORY_LIST_ITMES_IN_DB = 50;
	
	public static final String TABLE_NAME = "storylist";
	
	public static final String ID = "_id";
	
	public static final String STORY_ID = "story_id";
	
	public static final String TYPE = "type";
	
	public static final String CREATED_AT = "created_at";
	
	public static final String SORT_BY = "sort_by";
	
	public static final String USER_1_NAME = "user_1_name";
	
	public static final String USER_1_IMAGE_URL = "user_1_image_url";
	
	public static final String USER_2_NAME = "user_2_name";
	
	public static final String USER_2_IMAGE_URL = "user_2_image_url";
	
	public static final String USER_3_NAME = "user_3_name";
	
	public static final String USER_3_IMAGE_URL = "user_3_image_url";
	
	public static final String USER_4_NAME = "user_4_name";
	
	public static final String USER_4_IMAGE_URL = "user_4_image_url";
		
	public static final String NUM_TOTAL_USERS= "num_total_users";
	
	public static final String NUM_EXTRA_USERS= "num_users";
	
	public static final String NUM_COMMENTS= "num_comments";
	
	public static final String SPOT_NAME = "spot_name";
	
	public static final String ADDRESS = "address";
	
	public static final String NUM_EXTRA_PHOTOS = "num_extra_photos";
	
	public static final String PHOTO_IMAGE_URL = "photo_image_url";
	
	public static final String PHOTO_ID = "photo_id";
	
	public static final String PHOTO_URL = "photo_url";
	
	public static final String PHOTO_LOCAL_IMAGE_URL = "PHOTO_LOCAL_IMAGE_URL";

	public static final String SPOT_IMAGE_URL = "spot_image_url";
	
	public static final String SINGLE_USER_FIRST_COMMENT = "single_user_first_comment";

	private DatabaseHelper mOpenHelper;
	
	private Context context;
	
	private static StoryListProvider instance;
	
	/**
	 * The context is used only when the instance is first created; later arguments are ignored.
	 */
	public static synchronized StoryListProvider getInstance(Context context) {
		if(instance == null) {
			instance = new StoryListProvider(context);
		}
		return instance;
	}
	
	private StoryListProvider(Context context) {
		mOpenHelper = DatabaseHelper.getInstance(context);
		this.context = context;
	}
	
	/**
	 * Items are appended story by story, so each story's summary comes before its photo items.
	 */
	public static ArrayList<StoryListItem> convertStoriesToStoryListItems(ArrayList<Story> stories) {
		ArrayList<StoryListItem> storyListItems = new ArrayList<StoryListItem>();
		for(Story story : stories) {
			ArrayList<StoryListItem> storyItems = convertStoryToStoryListItems(story);
			storyListItems.addAll(storyItems);
		}
		return storyListItems;
	}
	
	/**
	 * The summary always comes first, then the last three photos in list order, with the indicator
	 * variant only for the first of them and only when there are more than three. Five photos give
	 * summary, indicator(photo 2), photo 3, photo 4; two give summary, photo 0, photo 1; none give
	 * only the summary.
	 */
	public static ArrayList<StoryListItem> convertStoryToStoryListItems(Story story) {
		ArrayList<StoryListItem> storyListItems = new ArrayList<StoryListItem>();
		
		storyListItems.add(StoryListProvider.createStorySummary(story));
		
		List<Photo> photos = story.getPhotos();
		int totalPhotos = photos.size();
		
		if(totalPhotos > 3) {
			StoryListItemPhotoWithIndicator storyListItem = new StoryListItemPhotoWithIndicator(photos.get(totalPhotos - 3), story);
			storyListItems.add(storyListItem);
		} else if(totalPhotos == 3) {
			StoryListItemPhoto storyListItem = new StoryListItemPhoto(photos.get(totalPhotos - 3), story);
			storyListItems.add(storyListItem);
		}
		
		if(totalPhotos > 1) {
			StoryListItemPhoto storyListItem = new StoryListItemPhoto(photos.get(totalPhotos - 2), story);
			storyListItems.add(storyListItem);
		}
		if(totalPhotos > 0) {
			StoryListItemPhoto storyListItem = new StoryListItemPhoto(photos.get(totalPhotos - 1), story);
			storyListItems.add(storyListItem);
		}
		
		return storyListItems;
	}

	// summary type 3 is a single-user story
	public static StoryListItem createStorySummary(Story story) {
		// Any other summary type, including 2, gets the multiple-user item.
		return (StoryActivityModel.getStorySummaryType(story) == 3) ? new StoryListItemStorySingleUser(story) : new StoryListItemStoryMultipleUser(story);
	}
	
	/**
	 * Items are written in list order in one transaction. A summary first deletes every row with
	 * its story_id, so re-adding a story does not duplicate it, and is reinserted only when it
	 * counts at least one user, so a zero-user summary just removes the story. Photo items are
	 * plain inserts; types other than 2, 3, 4 and 5 are skipped. On a logged exception
	 * setTransactionSuccessful is not reached, so the whole list rolls back. Pruning runs
	 * afterwards, outside the transaction.
	 */
	public synchronized void addOrUpdateStoryListItems(ArrayList<StoryListItem> storyListItems) {
		SQLiteDatabase database = null;
		Cursor cursor = null;
		
		try {
			database = mOpenHelper.getWritableDatabase();
			
			database.beginTransaction();
			
			for(StoryListItem storyListItem : storyListItems) {
				switch(storyListItem.getStoryFriendType()) {
					// single-user story
					case 3 : {
						StoryListItemStorySingleUser singleUserItem = (StoryListItemStorySingleUser)storyListItem;
						long deletedRows = database.delete(TABLE_NAME, StoryListProvider.STORY_ID + " = ?", new String[] { singleUserItem.getStoryId()});
						if(singleUserItem.getNumTotalUsers() > 0) {
							database.insert(TABLE_NAME, null,  singleUserItem.getContentValues());
						}
					}
					break;
					
					// multiple-user story
					case 2 : {
						StoryListItemStoryMultipleUser multipleUser = (StoryListItemStoryMultipleUser)storyListItem;
						long deletedRows = database.delete(TABLE_NAME, StoryListProvider.STORY_ID + " = ?", new String[] { multipleUser.getStoryId()});
						if(multipleUser.getNumTotalUsers() > 0) {
							database.insert(TABLE_NAME, null,  multipleUser.getContentValues());
						}
					}
					break;
					
					// photo
					case 4 : {
						StoryListItemPhoto photoItem = (StoryListItemPhoto)storyListItem; 
						database.insert(TABLE_NAME, null, photoItem.getContentValues());
					}
					break;
					
					// photo with indicator
					case 5 : {
						StoryListItemPhotoWithIndicator photoWithIndicatorItem = (StoryListItemPhotoWithIndicator) storyListItem;
						database.insert(TABLE_NAME, null, photoWithIndicatorItem.getContentValues());
					}
				}
			}
			
			database.setTransactionSuccessful();		
		}
		catch(Exception e) {
			Log.e(LOG_TAG, String.valueOf(e.getMessage()));
		}
		finally {
			database.endTransaction();
			if(cursor != null) {
				cursor.close();
			}
		}
		removeStoryListItemsOverLimit();
	}
	
	/**
	 * Above the limit, takes the sort_by value at index 50 of the descending order (the 51st
	 * summary) and deletes every row of any type at or below it. With 53 summaries, at least the 3
	 * lowest-sorted summaries go, plus any photo rows whose sort_by is no greater.
	 */
	public synchronized void removeStoryListItemsOverLimit() {
		long count = DatabaseUtils.queryNumEntries(mOpenHelper.getReadableDatabase(), StoryListProvider.TABLE_NAME, StoryListProvider.TYPE + " = 3 OR " + StoryListProvider.TYPE + " = 2 ", null);
		if (count <= MAX_STORY_LIST_ITMES_IN_DB) {
			return;
		}
		
		Cursor mCursor = null;
		try {
			mCursor =  mOpenHelper.getReadableDatabase().query(TABLE_NAME, new String[] {SORT_BY}, StoryListProvider.TYPE + " = ? OR " + StoryListProvider.TYPE + " = ? ", new String[]{"3", "2"}, null, null, SORT_BY + " desc ");
			
			if (mCursor.getCount() > MAX_STORY_LIST_ITMES_IN_DB) {
				mCursor.moveToPosition(MAX_STORY_LIST_ITMES_IN_DB);
				long lastTimeStamp = mCursor.getLong(mCursor.getColumnIndex(SORT_BY));
				int deletedRows = mOpenHelper.getWritableDatabase().delete(TABLE_NAME, SORT_BY + " <= ? ", new String[]{lastTimeStamp + ""});
				Log.i(LOG_TAG, "Removed " + deletedRows + " old ListStoryItems");

			}
		} catch (Exception e) {
			Log.e(LOG_TAG, String.valueOf(e.getMessage()));
		} finally {
			if(mCursor != null) {
				mCursor.close();
			}
		}

	}
	
	/**
	 * All ids are deleted in one transaction, so one failed delete rolls back the others; an empty
	 * argument list commits an empty transaction.
	 */
	public synchronized void removeStoryListItems(String... storyUrl) {
		SQLiteDatabase database = mOpenHelper.getWritableDatabase();
		database.beginTransaction();
		try {
			for(String url : storyUrl) {
				removeStoryListItemForStoryUrl(url, database);
			}	
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}
	
	private int removeStoryListItemForStoryUrl(String storyUrl, SQLiteDatabase database) {
		return database.delete(StoryListProvider.TABLE_NAME, StoryListProvider.STORY_ID + " = ?", new String[] { storyUrl});
	}
	
	/**
	 * Ties in sort_by are ordered by ascending _id; the caller must close the cursor.
	 */
	public synchronized Cursor getStoryListItems() {
		SQLiteDatabase database = mOpenHelper.getReadableDatabase();
		return database.rawQuery("select * from " + StoryListProvider.TABLE_NAME + " order by " + SORT_BY + " desc, " + ID + " asc;", null);
	}
}
