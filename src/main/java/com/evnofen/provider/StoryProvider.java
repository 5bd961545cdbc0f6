/*
 * Caches stories and their photos, comments, spot and user links in the local SQLite database, and
 * turns prepared list items into rows for a list cursor. Writes go through a StoryDataHelperDB
 * bound to one database handle: add opens a transaction, and addUpdateStory writes the story row
 * before its activities, spot and users, each through that helper. Before a batch is added, the
 * stories table is trimmed to MAX_STORIES_IN_DB rows. Public methods share one process-wide
 * instance and are synchronized on it, so they never overlap one another.
 */
package com.evnofen.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evnofen.EvnofenApp;
import com.evnofen.database.sqlite.SQLiteDatabaseUtil;
import com.evnofen.model.Comment;
import com.evnofen.model.Photo;
import com.evnofen.model.Spot;
import com.evnofen.model.Story;
import com.evnofen.model.StoryEvent;
import com.evnofen.model.StoryListItem;
import com.evnofen.model.StoryListItemPhoto;
import com.evnofen.model.StoryListItemPhotoWithIndicator;
import com.evnofen.model.StoryListItemStoryMultipleUser;
import com.evnofen.model.StoryListItemStorySingleUser;
import com.evnofen.model.User;
import com.evnofen.preferences.Preferences;
import com.evnofen.service.StoryHelper;
import com.evnofen.util.DatabaseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class StoryProvider {
    private static final String LOG_TAG = "StoryProvider";

    /**
     * Row limit for the stories table. checkAndCleanStories only trims once the count goes past
     * this value.
     */
    private static final int MAX_STORIES_IN_DB = 1000;

    private DatabaseHelper mOpenHelper;
    private Context context;

    private static StoryProvider instance;
    /**
     * Column order of every cursor row built below. Each Object[] passed to addRow must give its
     * 25 values in exactly this order, because MatrixCursor maps them by position.
     */
    private final static String matrixCursorColumns[] = {
            "_id",
            "story_id",
            "photo_id",
            "photo_url",
            "spot_name",
            "spot_image_url",
            "user_1_name",
            "user_1_image_url",
            "user_2_name",
            "user_2_image_url",
            "user_3_name",
            "user_3_image_url",
            "user_4_name",
            "user_4_image_url",
            "num_extra_photos",
            "num_users",
            "address",
            "photo_image_url",
            "PHOTO_LOCAL_IMAGE_URL",
            "single_user_first_comment",
            "created_at",
            "num_comments",
            "num_total_users",
            "sort_by",
            "type"

    };

    private StoryProvider(Context context) {
        mOpenHelper = DatabaseHelper.getInstance(context);
        this.context = context;
    }

    /**
     * The first caller's context is kept for the life of the process; contexts passed on later
     * calls are ignored.
     */
    public static synchronized StoryProvider getInstance(Context evnofenApp) {
        if (instance == null) {
            instance = new StoryProvider(evnofenApp);
        }
        return instance;
    }

    /**
     * Helper methods for storing a story together with its related items inside our database, not just the story item.
     */
    private interface StoryDataHelper {

        /**
         * Stores the story row itself; related items are stored through the other methods.
         */
        void addStory(Story story);

        void addPhoto(Photo photo, Story story, int i);

        void addSpot(Spot spot);

        void addUser(User friend, String storyUrl);

        void addComment(Comment comment, Story s);

        /**
         * Returns the number of story rows deleted.
         */
        int removeStory(String storyUrl);
    }

    /**
     * Holds the database handle the caller opened, so several operations can run inside one
     * transaction on that handle.
     */
    private static class StoryDataHelperDB implements StoryDataHelper {
        private final SQLiteDatabase db;
        private final Context context;

        public StoryDataHelperDB(Context context, SQLiteDatabase db) {
            this.context = context;
            this.db = db;
        }

        /**
         * Clearing first means comments, photos and user links left from an older copy of the
         * story do not survive the update. CONFLICT_REPLACE then overwrites any row with the same
         * key. An insert failure is only logged, so the caller's transaction still commits.
         */
        @Override
        public void addStory(Story story) {
            // delete all related stuff of story
            clearAllStoryContent(story.getId());
            try {
                SQLiteDatabaseUtil.insertWithOnConflict(this.db, "stories", null, story.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception ex) {
                Log.e(LOG_TAG, "Unable to add story", ex);
            }

        }

        /**
         * Remove the items that belong to a story (comments, photos and story-user relations);
         * the users themselves are kept.
         *
         * @param storyId id of the story
         */
        private void clearAllStoryContent(String storyId) {

            // delete all comments
            CommentProvider.getInstance(context).deleteSyncedCommentsOfStory(storyId, db);
            //delete all photos
            PhotoProvider.getInstance(context).deleteSyncedPhotosOfStory(storyId, db);
            //delete all story_user relationships ( do not delete story users)
            StoryUserProvider.getInstance(context).deleteUserStoryRelationsOfStory(storyId, db);

        }

        /**
         * numExtra is not used here; the photo is handed to PhotoProvider with the held database.
         */
        @Override
        public void addPhoto(Photo photo, Story story, int numExtra) {
            PhotoProvider.getInstance(context).addPhoto(photo, db);
        }

        @Override
        public void addSpot(Spot spot) {
            SpotsProvider.getInstance(context).addSingle(spot, db);
        }

        @Override
        public void addUser(User friend, String storyUrl) {
            StoryHelper.addStoryUser(context, friend, storyUrl);
        }

        @Override
        public void addComment(Comment comment, Story s) {
            CommentProvider.getInstance(context).addUpdateComment(comment, db);
        }

        /**
         * Related content is cleared before the story row is deleted. The value is matched against
         * _id. Returns 0 when nothing matched or the delete threw, since the exception is only
         * logged.
         */
        @Override
        public int removeStory(String storyUrl) {
            clearAllStoryContent(storyUrl);
            int ret = 0;
            try {
                ret = this.db.delete("stories", "_id = ?", new String[]{storyUrl});
            } catch (Exception e) {
                Log.e(LOG_TAG, String.valueOf(e.getMessage()));
            }
            return ret;
        }
    }

    public String addOrUpdateStory(Story story, SQLiteDatabase db) {
        StoryDataHelperDB helper = new StoryDataHelperDB(context, db);
        return addUpdateStory(story, helper);
    }

    /**
     * Returns null only when no helper is given; otherwise it returns the story's URL. Every
     * Comment and Photo activity is written in list order. Activities of any other type are
     * skipped.
     */
    private synchronized String addUpdateStory(Story story, StoryDataHelper storyDataHelper) {

        if (storyDataHelper == null) {
            return null;
        }

        // The story row is written first, and its old related rows are cleared. That clearing must
        // come before the loop below, or it would delete the comments and photos just added.
        storyDataHelper.addStory(story);
        int numPhotos = 0;

        Iterator<StoryEvent> storyEvents = story.getActivities().iterator();
        while (storyEvents.hasNext()) {
            StoryEvent event = storyEvents.next();
            if (event instanceof Photo) {
                numPhotos++;
            }
        }

        storyEvents = story.getActivities().iterator();
        while (storyEvents.hasNext()) {
            StoryEvent event = storyEvents.next();
            if (event instanceof Comment) {
                Comment comment = (Comment) event;
                storyDataHelper.addComment(comment, story);

            } else if (event instanceof Photo) {

                Photo photo = (Photo) event;
                storyDataHelper.addPhoto(photo, story, 0);

            }
        }

        // Spot and users are optional. A null spot or user list just skips that step.
        if (story.getSpot() != null) {
            Spot spot = story.getSpot();
            storyDataHelper.addSpot(spot);
        }

        if (story.getUsers() != null) {
            List<User> friends = story.getUsers();

            for (User friend : friends) {
                storyDataHelper.addUser(friend, story.getUrl());
            }
        }
        return story.getUrl();
    }

    /**
     * Builds one cursor row per item whose type is 2, 3, 4 or 5; items of any other type add no
     * row. _id counts only the rows added, so it runs 0, 1, 2… with no gaps. If an item throws,
     * for example on a failed cast, the error is logged and the cursor is returned with the rows
     * added before it.
     */
    public MatrixCursor getCursorForStories(ArrayList<StoryListItem> items) {

        MatrixCursor c = new MatrixCursor(matrixCursorColumns);

        int i = 0;
        try {
            Iterator<StoryListItem> it = items.iterator();

            while (it.hasNext()) {
                StoryListItem item = it.next();
                switch (item.getStoryFriendType()) {
                    // Multi-user item: up to four users fill the user_1 to user_4 columns. The
                    // num_users column gets the extra-user count, and the photo columns are null.
                    case 2: {
                        StoryListItemStoryMultipleUser multipleUserItem = (StoryListItemStoryMultipleUser) item;

                        c.addRow(new Object[]{
                                i++,
                                multipleUserItem.getStoryId(),
                                null,
                                null,
                                multipleUserItem.getSpotName(),
                                multipleUserItem.getSpotImageUrl(),

                                multipleUserItem.getUser1Name(),
                                multipleUserItem.getUser1ImageUrl(),

                                multipleUserItem.getUser2Name(),
                                multipleUserItem.getUser2ImageUrl(),

                                multipleUserItem.getUser3Name(),
                                multipleUserItem.getUser3ImageUrl(),

                                multipleUserItem.getUser4Name(),
                                multipleUserItem.getUser4ImageUrl(),

                                null,
                                multipleUserItem.getNumExtraUsers(),
                                multipleUserItem.getAddress(),
                                null,
                                null,
                                null,
                                multipleUserItem.getCreatedAt(),
                                multipleUserItem.getNumComments(),
                                multipleUserItem.getNumTotalUsers(),
                                multipleUserItem.getSortBy(),
                                multipleUserItem.getStoryFriendType()

                        });

                        break;
                    }
                    // Single-user item: only user_1 is set, and single_user_first_comment carries
                    // the user's first comment.
                    case 3: {
                        StoryListItemStorySingleUser singleUserItem = (StoryListItemStorySingleUser) item;

                        c.addRow(new Object[]{
                                i++,
                                singleUserItem.getStoryId(),
                                null,
                                null,
                                singleUserItem.getSpotName(),
                                singleUserItem.getSpotImageUrl(),

                                singleUserItem.getUser1Name(),
                                singleUserItem.getUser1ImageUrl(),

                                null,
                                null,

                                null,
                                null,

                                null,
                                null,

                                null,
                                singleUserItem.getNumExtraUsers(),
                                singleUserItem.getAddress(),
                                null,
                                null,
                                singleUserItem.getFirstPersonComment(),
                                singleUserItem.getCreatedAt(),
                                singleUserItem.getNumComments(),
                                singleUserItem.getNumTotalUsers(),
                                singleUserItem.getSortBy(),
                                singleUserItem.getStoryFriendType()
                        });

                        break;
                    }
                    // Photo item: only the photo id, photo URLs, created time, sort key and type
                    // are set. All spot, user and count columns are null.
                    case 4: {
                        StoryListItemPhoto photoItem = (StoryListItemPhoto) item;

                        c.addRow(new Object[]{
                                i++,
                                photoItem.getStoryId(),
                                photoItem.getPhotoId(),
                                photoItem.getPhotoUrl(),
                                null,
                                null,

                                null,
                                null,

                                null,
                                null,

                                null,
                                null,

                                null,
                                null,

                                null,
                                null,
                                null,
                                photoItem.getPhotoImageUrl(),
                                null,
                                null,
                                photoItem.getCreatedAt(),
                                null,
                                null,
                                photoItem.getSortBy(),
                                photoItem.getStoryFriendType()
                        });

                        break;
                    }
                    // Same as type 4, but the num_extra_photos column carries the number of
                    // additional photos.
                    case 5: {
                        StoryListItemPhotoWithIndicator photoItem = (StoryListItemPhotoWithIndicator) item;

                        c.addRow(new Object[]{
                                i++,
                                photoItem.getStoryId(),
                                photoItem.getPhotoId(),
                                photoItem.getPhotoUrl(),
                                null,
                                null,

                                null,
                                null,

                                null,
                                null,

                                null,
                                null,

                                null,
                                null,

                                photoItem.getNumAdditonalPhotos(),
                                null,
                                null,
                                photoItem.getPhotoImageUrl(),
                                null,
                                null,
                                photoItem.getCreatedAt(),
                                null,
                                null,
                                photoItem.getSortBy(),
                                photoItem.getStoryFriendType()
                        });

                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(LOG_TAG, String.valueOf(ex.getMessage()));
        }

        return c;
    }

    /**
     * Returns a cursor with a single extra row carrying the fixed _id 1000000, the text "Load
     * More" in spot_name, and type 6. Every other column is null.
     */
    public MatrixCursor getLoadMoreItem() {

        MatrixCursor c = new MatrixCursor(matrixCursorColumns);


        c.addRow(new Object[]{
                1000000,
                null,
                null,
                null,
                "Load More",
                null,

                null,
                null,

                null,
                null,

                null,
                null,

                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                6
        });


        return c;
    }


    /**
     * Get a story item from the local cache.
     */
    public synchronized Story getStory(String id) {

        // Stays null when no row has this id or the query throws.
        Story story = null;
        Cursor c = null;
        try {
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            c = db.query("stories", null, "_id = ?", new String[]{id}, null, null, null);
            if (c.moveToFirst()) {
                story = Story.fromCursor(c, context);
            }
        } catch (Exception ex) {
            Log.e(LOG_TAG, String.valueOf(ex.getMessage()));
        } finally {
            if (c != null) c.close();
        }
        return story;
    }

    /**
     * Old stories are trimmed before the new ones are written, and outside their transaction. The
     * whole batch commits together. If addOrUpdateStory throws, setTransactionSuccessful is
     * skipped, and endTransaction rolls the batch back. The return value is always 1.
     */
    public synchronized int add(List<Story> stories) {
        checkAndCleanStories();

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            for (Story s : stories) {
                addOrUpdateStory(s, db);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return 1;
    }

    /**
     * Counts rows first, so the sorted query only runs once the table is over the limit.
     */
    private synchronized void checkAndCleanStories() {
        long total = 0;

        total = DatabaseUtils.queryNumEntries(mOpenHelper.getReadableDatabase(), "stories", null, null);


        if (total > MAX_STORIES_IN_DB) {
            StringBuilder sqlQuery = new StringBuilder();
            sqlQuery.append("select updated_at, _id from stories order by updated_at desc");
            Cursor idsCur = null;
            try {
                idsCur = mOpenHelper.getReadableDatabase().rawQuery(sqlQuery.toString(), null);
                // Position MAX_STORIES_IN_DB is the 1001st newest row. For example, with 1005 rows
                // it reads that row's updated_at, then deletes it together with every row whose
                // updated_at is less than or equal to it. That leaves at most 1000 rows, or fewer
                // when other rows share the same timestamp. Only the stories table is touched.
                if (idsCur.getCount() > MAX_STORIES_IN_DB) {
                    idsCur.moveToPosition(MAX_STORIES_IN_DB);
                    long ts = idsCur.getLong(idsCur.getColumnIndex("updated_at"));
                    long id = idsCur.getLong(idsCur.getColumnIndex("_id"));
                    int rowsAff = mOpenHelper.getWritableDatabase().delete("stories", "updated_at <= " + ts + " OR "
                            + "_id = " + id, null);
                    Log.i(LOG_TAG, "Removed " + rowsAff + " old stories");
                }
            } catch (Exception ex) {
                Log.e(LOG_TAG, String.valueOf(ex.getMessage()));
            } finally {
                if (idsCur != null) idsCur.close();
            }

        }

    }

    /**
     * Each delete runs on its own, with no shared transaction. Resetting sync_time to 0 goes
     * together with emptying the tables.
     */
    public synchronized void cleanAll() {
        mOpenHelper.getWritableDatabase().delete("stories", null, null);
        mOpenHelper.getWritableDatabase().delete("comments", null, null);
        mOpenHelper.getWritableDatabase().delete("photos", null, null);
        mOpenHelper.getWritableDatabase().delete("users", null, null);
        mOpenHelper.getWritableDatabase().delete("story_users", null, null);
        mOpenHelper.getWritableDatabase().delete("spots", null, null);
        mOpenHelper.getWritableDatabase().delete("storylist", null, null);
        mOpenHelper.getWritableDatabase().delete("taggable_friends", null, null);
        Preferences.getInstance(context).setGenericLongValue("sync_time", 0L);
    }

    /**
     * Rows are matched on _id; an unknown id updates nothing.
     */
    public synchronized void updateStory(String storyId, ContentValues values) {
        mOpenHelper.getWritableDatabase().update("stories", values, "_id = ?", new String[]{storyId});
    }

    /**
     * Removal is all-or-nothing for the batch. A throw before setTransactionSuccessful rolls back
     * every removal already made.
     */
    public synchronized void removeStories(ArrayList<Story> stories) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            StoryDataHelper helper = new StoryDataHelperDB(context, db);
            for (Story s : stories) {
                helper.removeStory(s.getUrl());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns a story id or null. It looks at stories at this spot created within the last three
     * hours (1000*60*60*3 = 10,800,000 ms). It keeps only those linked to the current user in
     * story_users. Any exception, including a failed cast of the context, is logged and gives
     * null.
     */
    public synchronized String getStoryIdOfUserLatestStoryAtSpot(String spotUrl) {
        String spotStoryId = null;
        Cursor cur = null;
        try {
            SQLiteDatabase db = mOpenHelper.getReadableDatabase();

            long threeHoursDiff = 1000 * 60 * 60 * 3;
            long timeSincePastVisit = System.currentTimeMillis() - threeHoursDiff;
            // The count is checked first, so the row query and the user lookup run only when at
            // least one recent story exists at the spot.
            if (DatabaseUtils.queryNumEntries(mOpenHelper.getReadableDatabase(), "stories", "created_at >= ? AND " +
                    "spot_url = ? ", new String[]{Long.toString(timeSincePastVisit), spotUrl}) > 0) {

                cur = db.query("stories", new String[]{"_id", "created_at"}, "created_at >= ? AND " +
                        "spot_url = ? ", new String[]{Long.toString(timeSincePastVisit), spotUrl}, null, null, null);

                // Keyed by story id, so each id appears once and the created time can be looked up
                // from the story_users results.
                HashMap<String, Long> storyIDsMap = new HashMap<String, Long>();

                if (cur.moveToFirst()) {
                    do {
                        String id = cur.getString(cur.getColumnIndex("_id"));
                        Long time = cur.getLong(cur.getColumnIndex("created_at"));
                        storyIDsMap.put(id, time);
                    } while (cur.moveToNext());
                }
                if (cur != null) {
                    cur.close();
                    cur = null;
                }

                if (storyIDsMap.size() > 0) {
                    String str = "";
                    // first argument is the user, the rest are the story ids of the IN clause
                    String[] args = new String[storyIDsMap.size() + 1];
                    int argIndex = 1;
                    // Builds one placeholder per id, filling args from index 1. For example, three
                    // ids give "?, ?, ?" and args of length 4. The order of the keys does not
                    // matter, since every id goes into the same IN list.
                    for (String key : storyIDsMap.keySet()) {
                        str += (str.length() > 0 ? ", " : "");
                        str += "?";
                        args[argIndex++] = key;
                    }
                    // Assumes the context is the EvnofenApp application object; otherwise the cast
                    // throws, and the exception is caught and null is returned.
                    args[0] = ((EvnofenApp) context).getCurrentUserProvider().getUrl();
                    cur = db.query("story_users", new String[]{StoryUserProvider.STORY_ID}, StoryUserProvider.USER_ID + " = ? AND " +
                            StoryUserProvider.STORY_ID + " IN (" + str + ") ", args, null, null, null);
                    // Checking which of these stories belong to the current user
                    Long latestStoryCreatedTime = System.currentTimeMillis();
                    if (cur.moveToFirst()) {
                        do {
                            String storyID = cur.getString(cur.getColumnIndex(StoryUserProvider.STORY_ID));
                            Long storyTime = storyIDsMap.get(storyID);
                            if (storyTime != null) {
                                if (storyTime < latestStoryCreatedTime) {
                                    spotStoryId = storyID;
                                }
                            }
                        } while (cur.moveToNext());
                    }
                }

            }

        } catch (Exception ex) {
            Log.e(LOG_TAG, String.valueOf(ex.getMessage()));
        } finally {
            if (cur != null) cur.close();
        }
        return spotStoryId;
    }
}
