/*
 * Holds the integer type codes and column names used for story rows and list entries, plus thin
 * wrappers around the Story and Photo cursor factories. getStorySummaryType decides which summary
 * code a story is stored with.
 */
package com.evnofen.model;

import android.content.Context;
import android.database.Cursor;

public class StoryActivityModel {

    public static final String EVENTTYPE = "eventtype";
    /**
     * Distinct codes 1 to 6; getStorySummaryType yields code 2 or 3, and getContentValues stores
     * it under EVENTTYPE.
     */
    public static final int TYPE_WHERE_ARE_YOU = 1;
    public static final int TYPE_STORY_SUMMARY_MULTIPLE_USER = 2;
    public static final String TYPE = "type";
    private static final String LOG_TAG = StoryActivityModel.class.getSimpleName();
    public static final int TYPE_STORY_SUMMARY_SINGLE_USER = 3;
    public static final int TYPE_STORY_PHOTO = 4;
    public static final int TYPE_STORY_PHOTO_WITH_OVERLAY = 5;
    public static final int TYPE_LOAD_MORE = 6;

    public static Story getStoryFromCursor(Cursor cursor, Context context) {
        return Story.fromCursor(cursor, context);
    }

    public static Photo getPhotoFromCursor(Cursor cursor, Context context) {
        return Photo.fromCursor(cursor, context);
    }


    /**
     * Returns the single-user code only for one user, no photos, and either no comments or a first
     * comment by that user. For example, one user with two of their own comments gives 3; adding a
     * photo gives 2. getPhotos caches the photo list as a side effect.
     */
    public static int getStorySummaryType(Story story) {
        return story.getUsers().size() == 1 && story.getPhotos().size() == 0 &&
                (story.getCommentCount() == 0 || story.getFirstCommentIfSingleUser() != null)
                ? TYPE_STORY_SUMMARY_SINGLE_USER : TYPE_STORY_SUMMARY_MULTIPLE_USER;
    }

}
