/*
 * Creates and upgrades the app's single SQLite database file through SQLiteOpenHelper. onCreate
 * builds every table and then its indexes. It takes column names from CacheValue and
 * CommentProvider, so those classes and the schema stay in step. onUpgrade does not migrate: an
 * older version below 118 drops all tables, calls ScheduledNetworkService.clear and rebuilds the
 * schema through onCreate, so existing rows are lost. One helper instance is shared through
 * getInstance, and CommentProvider obtains its database handles from it.
 */
package com.evnofen.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evnofen.service.sync.ScheduledNetworkService;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String LOG_TAG = DatabaseHelper.class.getSimpleName();
    private static final String DATABASE_NAME = "evnofen.db";


    //Update this value manually whenever a Database Upgrade is required , i.e,
    //One of the tables is recreated or created newly

    private static final int DATABASE_VERSION = 118;
    /**
     * Kept for onUpgrade, which passes it to ScheduledNetworkService.clear.
     */
    private Context context;


    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        // Passing DATABASE_VERSION here makes SQLiteOpenHelper call onCreate for a new file, or
        // onUpgrade when the stored version is lower.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Lazily creates one helper from the first Context passed; later calls return that helper and
     * ignore their argument.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null)
            instance = new DatabaseHelper(context);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Cache rows are keyed by the key column, so there is one row per key; the expiry index
        // created next serves queries that filter or sort on expiry time.
        db.execSQL("CREATE TABLE cache ("
            + CacheValue.KEY + " TEXT PRIMARY KEY, "
            + CacheValue.VALUE + " TEXT, "
            + CacheValue.EXPIRES + " INTEGER, "
            + CacheValue.UPDATED_TS + " INTEGER"
            + ")");
        // Each index statement runs after its table's CREATE TABLE, since CREATE INDEX fails on a
        // table that does not exist yet.
        db.execSQL(DATABASE_INDEX_DOWNLOAD_PROVIDER_EXPIRES);

        // Keyed by spot url, holding the last check-in time and an activity URL.
        db.execSQL("CREATE TABLE visited_spots ("

            + "url TEXT PRIMARY KEY, "
            + "last_checkin_ts INTEGER, "
            + "activity_url_txt TEXT"
            + ")");

        // Notifications flatten related objects into columns: a story, a photo, a comment, up to
        // three tagged users with a separate count, the acting user, and follow details.
        db.execSQL("CREATE TABLE notifications ("
                + "id INTEGER PRIMARY KEY, "
                + "type TEXT, "
                + "url TEXT, "
                // If following columns is '1' then read else unread.
                + "read INTEGER, "

                + "story_url TEXT, "
                + "story_spot_name TEXT, "
                + "story_spot_image_url TEXT, "
                + "story_spot_url TEXT, "

                + "photo_url TEXT, "
                + "photo_square_100_url TEXT, "

                + "comment_url TEXT, "
                + "comment_message TEXT, "

                + "user_tagged_1_first_name TEXT, "
                + "user_tagged_1_last_name TEXT, "
                + "user_tagged_1_url TEXT, "
                + "user_tagged_1_image_url TEXT, "

                + "user_tagged_2_first_name TEXT, "
                + "user_tagged_2_last_name TEXT, "
                + "user_tagged_2_url TEXT, "
                + "user_tagged_2_image_url TEXT, "

                + "user_tagged_3_first_name TEXT, "
                + "user_tagged_3_last_name TEXT, "
                + "user_tagged_3_url TEXT, "
                + "user_tagged_3_image_url TEXT, "

                + "user_tagged_num INTEGER, "

                + "user_first_name TEXT, "
                + "user_last_name TEXT, "
                + "user_image_url TEXT, "
                + "user_url TEXT, "

                + "follow_status TEXT, "
                + "follow_type TEXT, "
                + "follow_url TEXT, "
                + "decline_url TEXT, "

                + "mutual_follow TEXT, "

                + "created_at INTEGER"
                + ")");

        db.execSQL(DATABASE_INDEX_NOTIFICATION_CREATED_AT);
        db.execSQL(DATABASE_INDEX_NOTIFICATION_READ);

        // Stories are keyed by a text _id and carry their like summary in the like_object_*
        // columns.
        db.execSQL("CREATE TABLE stories ("

                + "_id TEXT PRIMARY KEY, "
                + "updated_at INTEGER, "
                + "eventtype INTEGER, "
                + "spot_url TEXT, "
                + "partcipation_state TEXT, "
                + "sort_by INTEGER, "
                + "created_at INTEGER, "
                + "like_object_resource_url TEXT, "
                + "like_object_users_likes INTEGER, "
                + "like_object_friends_like INTEGER, "
                + "like_object_url TEXT, "
                + "like_object_count INTEGER"
                + ")");

        db.execSQL(DATABASE_INDEX_STORIES_UPDATED_AT);
        db.execSQL(DATABASE_INDEX_STORIES_SORT_BY);

        // Built from CommentProvider's constants, so its queries match the columns. The
        // autoincrementing _id is what lets addNewComment take the new row id from insert.
        db.execSQL("CREATE TABLE " + CommentProvider.TABLE_NAME + " ("
            + CommentProvider.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
             + CommentProvider.STORY_ID
            + " TEXT, "
            + CommentProvider.MESSAGE + " TEXT, "
            + CommentProvider.URL + " TEXT, "
            + CommentProvider.CREATED_AT + " INTEGER, "
            + CommentProvider.USER_URL + " TEXT, "
            + CommentProvider.SYNC_STATE + " INTEGER, "

            + "eventtype INTEGER" + ")");

        db.execSQL(DATABASE_INDEX_COMMENTS_STORY_ID);

        // Users are keyed by a text _id and hold only name parts and an image URL.
        db.execSQL("CREATE TABLE users ("
            + "_id TEXT PRIMARY KEY, "
            + "firstname TEXT, "
             + "lastname TEXT, "
            + "image_url TEXT" + ")");

        // Links stories to users by id. The table has no primary key, so the same pair can be
        // stored twice; it is indexed on story_id.
        db.execSQL("CREATE TABLE story_users ("
                 + " story_id"
                + " TEXT, "
                + "user_id TEXT)");

        db.execSQL(DATABASE_INDEX_STORY_USERS_STORY_ID);

        // Photos get an autoincrementing id, several image URL sizes, a local file path and an
        // upload progress; the table is indexed by url and story_id.
        db.execSQL("CREATE TABLE photos ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "story_id TEXT, "
                + "created_at INTEGER, "
                + "square_10 TEXT, "
                + "square_100 TEXT, "
                + "square_75 TEXT, "
                + "square_50 TEXT, "

                + "highRes320480 TEXT, "
                + "lowRes320480 TEXT, "

                + "url TEXT, "
                + "user_url TEXT, "
                + "spot_url TEXT, "
                + "photo_key TEXT, "
                // this is the local path of the photo
                + "local_photo_file TEXT, "
                + "height INTEGER, "
                + "width INTEGER, "
                + "upload_progress INTEGER, "
                + "bitmap_uri TEXT, "
                + "orientation INTEGER, "
                + "sync_state INTEGER)");

        db.execSQL(DATABASE_INDEX_PHOTOS_URL);
        db.execSQL(DATABASE_INDEX_PHOTOS_STORY_ID);

        // The composite primary key (url, fbid) allows one row per pair. Each column is also
        // indexed on its own, since lookups by fbid alone cannot use a key whose leading column is
        // url.
        db.execSQL("CREATE TABLE taggable_friends ("
               + "_id INTEGER, "
               + "first_name TEXT, "
               + "last_name TEXT, "
               + "image_url TEXT, "
               + "url TEXT, "
               + "type INTEGER, "
               + "fbid TEXT, " 
               +" PRIMARY KEY (url, fbid))");

        db.execSQL(DATABASE_INDEX_TAGGABLE_FRIENDS_URL);
        db.execSQL(DATABASE_INDEX_TAGGABLE_FRIENDS_FBID);

        // Spots keep coordinates both in degrees and as precomputed radian and trigonometric
        // columns; latitude, longitude and update_ts are indexed.
        db.execSQL("CREATE TABLE spots ("
                + "_id TEXT PRIMARY KEY, "
                + "name TEXT, "
                + "image_url TEXT, "
                + "latitude REAL, "
                + "longitude REAL, "
                + "description TEXT, "
                + "address_locality TEXT, "
                + "address_region TEXT, "
                + "update_ts INTEGER, "
                + "lat_rad REAL, "
                + "lng_rad REAL, "
                + "lat_cos_2 REAL, "
                + "lat_sin_2 REAL"
                + ")");

        db.execSQL(DATABASE_INDEX_SPOTS_LATITUDE);
        db.execSQL(DATABASE_INDEX_SPOTS_LONGITUDE);
        db.execSQL(DATABASE_INDEX_SPOTS_UPDATE_TIMESTAMP);

        // Guides
        db.execSQL("CREATE TABLE guides ("
                + "_id TEXT PRIMARY KEY, "
                + "name TEXT, "
                + "extended_name TEXT, "
                + "lat REAL, "
                + "lng REAL, "
                + "guide_type TEXT, "
                + "metro_id INTEGER, "
                + "postcard_480x320 TEXT, "
                + "postcard_240x160 TEXT, "
                + "metro_name TEXT, "
                + "description TEXT, "
                + "pin_image_urls TEXT, "
                + "square_100 TEXT, "
                + "square_200 TEXT, "
                + "map_bounds_north REAL, "
                + "map_bounds_east REAL, "
                + "map_bounds_south REAL, "
                + "map_bounds_west REAL, "
                + "lat_rad REAL, "
                + "lng_rad REAL, "
                + "lat_cos_2 REAL, "
                + "lat_sin_2 REAL, "
                + "guide_group_url TEXT, "
                + "guide_group_name TEXT, "
                + "guide_group_lat REAL, "
                + "guide_group_lng REAL, "
                + "guide_group_lat_rad REAL, "
                + "guide_group_lng_rad REAL, "
                + "guide_group_lat_cos_2 REAL, "
                + "guide_group_lat_sin_2 REAL"
                + ")");

        // Guides are indexed by name, group name and group latitude; group longitude has no index.
        db.execSQL(DATABASE_INDEX_GUIDES_NAME);
        db.execSQL(DATABASE_INDEX_GUIDES_GUIDE_GROUP_NAME);
        db.execSQL(DATABASE_INDEX_GUIDES_GUIDE_GROUP_LATITUDE);

        // Guides - list view
        db.execSQL("CREATE TABLE guides_list_view ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "type INTEGER, "
                + "guide_1_id TEXT, "
                + "guide_1_image_url TEXT, "
                + "guide_2_id TEXT, "
                + "guide_2_image_url TEXT, "
                + "header_text TEXT"
                + ")");

        // Story list view table
        db.execSQL("CREATE TABLE storylist ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "story_id TEXT, "
                + "photo_id TEXT, "
                
                + "photo_url TEXT, "
                + "spot_name TEXT, "

                + "spot_image_url TEXT, "
                + "user_1_name TEXT, "

                + "user_1_image_url TEXT, "
                + "user_2_name TEXT, "

                + "user_2_image_url TEXT, "
                + "user_3_name TEXT, "
                + "user_3_image_url TEXT, "
                + "user_4_name TEXT, "
                + "user_4_image_url TEXT, "
                + "num_extra_photos INTEGER, "
                + "num_users INTEGER, "
                + "address TEXT, "
                + "photo_image_url TEXT, "
                + "PHOTO_LOCAL_IMAGE_URL TEXT, "
                + "single_user_first_comment TEXT, "
                + "created_at INTEGER, "
                + "num_comments INTEGER, "
                + "num_total_users INTEGER, "
                + "sort_by INTEGER, "
                + "type INTEGER "
                + ")");

        // Story list rows get indexes on story_id, sort_by and created_at.
        db.execSQL(DATABASE_INDEX_STORY_LIST_VIEW_STORYID);
        db.execSQL(DATABASE_INDEX_STORY_LIST_VIEW_SORTBY);
        db.execSQL(DATABASE_INDEX_STORY_LIST_VIEW_CTEATED_AT);


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The warning states the data loss because the branch below drops every table rather than
        // copying rows across.
        Log.w(LOG_TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
            + ", which will destroy all old data");

        // The current version is 118, and onUpgrade only runs when the stored version is lower, so
        // this branch always runs. For example, upgrading from 117 or from 1 both end with every
        // table recreated empty.
        if(oldVersion<118){

            // IF EXISTS lets each drop succeed whatever set of tables the older schema had;
            // bookmarked_spots is dropped even though onCreate does not create it.
            db.execSQL("DROP TABLE IF EXISTS " + "cache");
            db.execSQL("DROP TABLE IF EXISTS " + "visited_spots");
            db.execSQL("DROP TABLE IF EXISTS " + "notifications");
            db.execSQL("DROP TABLE IF EXISTS " +"bookmarked_spots");
            db.execSQL("DROP TABLE IF EXISTS " + "stories");
            db.execSQL("DROP TABLE IF EXISTS " + "taggable_friends");
            db.execSQL("DROP TABLE IF EXISTS " + "spots");
            db.execSQL("DROP TABLE IF EXISTS " + CommentProvider.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + "users");
            db.execSQL("DROP TABLE IF EXISTS " + "photos");
            db.execSQL("DROP TABLE IF EXISTS " + "story_users");
            db.execSQL("DROP TABLE IF EXISTS " + "guides");
            db.execSQL("DROP TABLE IF EXISTS " + "guides_list_view");
            db.execSQL("DROP TABLE IF EXISTS " + "guides");
            db.execSQL("DROP TABLE IF EXISTS " + "storylist");
            // Runs after all drops and before the rebuild, using the context saved at
            // construction.
            ScheduledNetworkService.clear(context);
            // Recreates every table and index on the same handle, so the upgraded file has the
            // same schema as a fresh install.
            onCreate(db);

        }


    }

    /**
     * The index name is built from the column constant, giving cache_expires_ts. IF NOT EXISTS
     * makes running the statement a second time harmless.
     */
    private static final String DATABASE_INDEX_DOWNLOAD_PROVIDER_EXPIRES =
            "CREATE INDEX IF NOT EXISTS cache_" + CacheValue.EXPIRES +
                    " on cache (" + CacheValue.EXPIRES + ")";

    private static final String DATABASE_INDEX_NOTIFICATION_CREATED_AT =
            "CREATE INDEX IF NOT EXISTS notifications_created_at on notifications (created_at)";

    private static final String DATABASE_INDEX_NOTIFICATION_READ =
            "CREATE INDEX IF NOT EXISTS notifications_read on notifications (read)";

    private static final String DATABASE_INDEX_STORIES_UPDATED_AT = "CREATE INDEX IF NOT EXISTS stories_updated_at on stories ("
        + "updated_at)";

    private static final String DATABASE_INDEX_STORIES_SORT_BY = "CREATE INDEX IF NOT EXISTS stories_sort_by on stories ("
            + "sort_by)";
    private static final String DATABASE_INDEX_SPOTS_LATITUDE = "CREATE INDEX IF NOT EXISTS spots_lat on spots ("
        + "latitude)";

    private static final String DATABASE_INDEX_SPOTS_LONGITUDE = "CREATE INDEX IF NOT EXISTS spots_long on spots ("
        + "longitude)";

    /**
     * The concatenation yields extra spaces around spots_update_ts, which SQLite ignores.
     */
    private static final String DATABASE_INDEX_SPOTS_UPDATE_TIMESTAMP = "CREATE INDEX IF NOT EXISTS " + " spots_update_ts "
        + " on spots (" +

        "update_ts"
        + ")";

    private static final String DATABASE_INDEX_PHOTOS_URL = "CREATE INDEX IF NOT EXISTS photos_url on photos ("
        + "url)";
    
    private static final String DATABASE_INDEX_PHOTOS_STORY_ID = "CREATE INDEX IF NOT EXISTS photos_story_id on photos ("
            + "story_id)";

    /**
     * Built from CommentProvider's constants, giving comments_story_id on comments (story_id), the
     * column that getCommentsForStory and deleteSyncedCommentsOfStory filter by.
     */
    private static final String DATABASE_INDEX_COMMENTS_STORY_ID = "CREATE INDEX IF NOT EXISTS comments_story_id on " + CommentProvider.TABLE_NAME + " ("
            + CommentProvider.STORY_ID + ")";

    private static final String DATABASE_INDEX_TAGGABLE_FRIENDS_URL = "CREATE INDEX IF NOT EXISTS taggable_friends_url on taggable_friends ("
            + "url)";

    private static final String DATABASE_INDEX_TAGGABLE_FRIENDS_FBID = "CREATE INDEX IF NOT EXISTS taggable_friends_fbid on taggable_friends ("
            + "fbid)";

    private static final String DATABASE_INDEX_STORY_USERS_STORY_ID = "CREATE INDEX IF NOT EXISTS story_users_story_id on story_users ("
            + "story_id)";

    // Guides table indexes
    private static final String DATABASE_INDEX_GUIDES_NAME = "CREATE INDEX IF NOT EXISTS guides_name "
            + " on guides (name"
            + ")";
    private static final String DATABASE_INDEX_GUIDES_GUIDE_GROUP_NAME = "CREATE INDEX IF NOT EXISTS guides_guide_group_name "
            + " on guides (guide_group_name"
            + ")";

    private static final String DATABASE_INDEX_GUIDES_GUIDE_GROUP_LATITUDE = "CREATE INDEX IF NOT EXISTS guides_guide_group_lat "
            + " on guides (guide_group_lat"
            + ")";

    /**
     * Index names follow the table_column pattern, for example storylist_story_id, which keeps
     * each name unique across the database as SQLite requires.
     */
    private static final String DATABASE_INDEX_STORY_LIST_VIEW_STORYID = "CREATE INDEX IF NOT EXISTS storylist_story_id on storylist ("
            + "story_id)";

    private static final String DATABASE_INDEX_STORY_LIST_VIEW_SORTBY = "CREATE INDEX IF NOT EXISTS storylist_sort_by on storylist ("
            + "sort_by)";

    private static final String DATABASE_INDEX_STORY_LIST_VIEW_CTEATED_AT = "CREATE INDEX IF NOT EXISTS storylist_created_at on storylist ("
            + "created_at)";

}
