/*
 * Holds string constants, one per named value, covering URLs, identifiers, counts, flags and
 * sharing targets. Each constant's string is the key text itself. Most strings equal their field
 * names, but a few differ in case or spelling. Code should always refer to the constant rather
 * than retype the text.
 */
package com.evnofen.constants;

public class Extras {

    public static final String EVENT_CONTROLLER = "EVENT_CONTROLLER";
    public static final String MAP_BOUNDS = "MAP_BOUNDS";
    public static final String LARGE_PHOTO_URL = "LARGE_PHOTO_URL";
    public static final String PHOTOS_URL = "PHOTOS_URL";
    public static final String STAMPS_URL = "STAMPS_URL";
    public static final String STORIES_URL = "STORIES_URL";
    /**
     * The value is mixed case, unlike most entries; string keys match exactly, so the text
     * "HARD_REFRESH" would not find a value stored under this key.
     */
    public static final String HARD_REFRESH = "HardRefresh";
    public static final String LIST = "LIST";
    public static final String URL = "URL";
    public static final String PHOTO = "PHOTO";
    public static final String PREAMBLE = "PREAMBLE";
    public static final String PHOTOS = "PHOTOS";
    public static final String USER = "USER";
    public static final String SPOT = "SPOT";
    public static final String SPOT_URL = "SPOT_URL";
    public static final String SPOT_DESCRIPTION = "SPOT_DESCRIPTION";
    public static final String SPOT_NAME = "SPOT_NAME";
    public static final String LIST_HEADER = "LIST_HEADER";
    public static final String REF_MAP_KEY = "REF_MAP_KEY";
    public static final String GUIDE_URL = "GUIDE_URL";
    public static final String PHOTO_ID = "PHOTO_ID";
    public static final String HIGHLIGHT_TYPE = "HIGHLIGHT_TYPE";
    public static final String HIGHLIGHT = "HIGHLIGHT";
    public static final String HOME_ACTIVITY_JUST_REGISTERED = "HOME_ACTIVITY_JUST_REGISTERED";
    public static final String NEXT_PAGE = "NEXT_PAGE";
    /**
     * The stored string is spelled differently from the field name; anything that reads or writes
     * this key by literal text must use the value shown, not the field name.
     */
    public static final String ACCESS_TOKEN = "ACESS_TOKEN";
    public static final String KEY = "KEY";
    public static final String PHOTO_INDEX = "PHOTO_INDEX";
    public static final String STORY_ID = "STORY_ID";
    public static final String USER_URL = "USER_URL";
    public static final String HIGHLIGHT_LISTING_TYPE = "HIGHLIGHT_LISTING_TYPE";
    public static final String SHOW_FIND_FRIENDS = "SHOW_FIND_FRIENDS";
    public static final String FIND_FRIENDS_URL = "FIND_FRIENDS_URL";
    public static final String SPOT_CATEGORY = "SPOT_CATEGORY";
    public static final String PHOTO_RESOURCE_URL = "PHOTO_RESOURCE_URL";
    public static final String UNIVERSAL_SEARCH_QUERY = "UNIVERSAL_SEARCH_QUERY";
    public static final String FORCE_REFRESH = "FORCE_REFRESH";
    /**
     * Two separate keys for an image URI and its orientation; nothing here ties them together, so
     * each must be stored and read on its own.
     */
    public static final String BITMAP_URI = "BITMAP_URI";
    public static final String BITMAP_ORIENTATION = "BITMAP_ORIENTATION";
    public static final String THIRD_PARTY_AUTH_TYPE = "THIRD_PARTY_AUTH_TYPE";
    public static final String STORY_REF = "STORY_REF";
    public static final String THIRD_PARTY_OPTIONS_TYPE = "THIRD_PARTY_OPTIONS_TYPE";
    public static final String SPOT_REMOTE_SEARCH = "SPOT_REMOTE_SEARCH";
    public static final String C2DM_REGISTRATION_ID = "C2DM_REGISTRATION_ID";
    public static final String EVNOFEN_NOTIFICATION = "EVNOFEN_NOTIFICATION";
    public static final String UPDATE_SERVICE_TYPE = "UPDATE_SERVICE_TYPE";
    /**
     * The class fixes only the key text, not the type of the value stored under it, so writer and
     * reader must agree on that type.
     */
    public static final String NUM_FRIENDS_UPDATED = "NUM_FRIENDS_UPDATED";
    public static final String NUM_ITEMS_UPDATED = "NUM_ITEMS_UPDATED";
    public static final String NUM_STORIES_UPDATED = "NUM_STORIES_UPDATED"; 
    public static final String SPOT_NO_QUERY_RESULTS = "SPOT_NO_QUERY_RESULTS";
    /**
     * Here the field name and string do match, lowercase s included.
     */
    public static final String SPOT_NEW_RESULTs_UPDATE_TS = "SPOT_NEW_RESULTs_UPDATE_TS";
    /**
     * The field name and the stored string differ by one letter; the string's spelling is what
     * counts when matching.
     */
    public static final String PHOTO_VIEW_PREFRENCE = "PHOTO_VIEW_PREFERENCE";
    /**
     * Three separate keys, one per named target, rather than one key holding a choice.
     */
    public static final String POST_TO_TUMBLR = "POST_TO_TUMBLR";
    public static final String POST_TO_FACEBOOK = "POST_TO_FACEBOOK";
    public static final String POST_TO_FOURSQUARE = "POST_TO_FOURSQUARE";
    public static final String STORY_RELOAD = "STORY_RELOAD";
    public static final String PROGRESS = "PROGRESS";
    public static final String SYNCSTATE = "SYNCSTATE";
    public static final String EVENT_NAME = "EVENT_NAME";
	
}
