/*
 * Holds up to two guides and converts them to and from one storage row. The row carries a fixed
 * type of 4 and an id and image column for each guide. Guides read back from a row are the light
 * form: only url and small postcard URL.
 */
package com.evnofen.model;

import android.content.ContentValues;
import android.database.Cursor;

public class GuideCouple {

    private Guide guide1;
    private Guide guide2;

    /**
     * The first call fills guide1 and every later call overwrites guide2. Adding null while guide1
     * is empty keeps guide1 empty, so the next add fills guide1.
     */
    public void add(Guide guide){
        if(guide1 == null){
            guide1 = guide;
        }else {
            guide2 = guide;
        }
    }

    public Guide getGuide1() {
        return guide1;
    }

    public Guide getGuide2() {
        return guide2;
    }

    public ContentValues getContentValues(){
        ContentValues values = new ContentValues();
        values.put("type", 4);
        // The columns of an empty slot are left out of the values rather than stored as null.
        if(guide1 != null){
            values.put("guide_1_id", guide1.getUrl());
            values.put("guide_1_image_url", guide1.getPostCardImageUrlSmall());
        }
        if(guide2 != null){
            values.put("guide_2_id", guide2.getUrl());
            values.put("guide_2_image_url", guide2.getPostCardImageUrlSmall());
        }
        return values;
    }

    /**
     * A slot stays null when its id column is SQL NULL. Otherwise it gets a Guide with only url
     * and small image URL.
     */
    public static GuideCouple fromCursor(Cursor cursor){
        GuideCouple guideCouple = new GuideCouple();
        if(!cursor.isNull(cursor.getColumnIndex("guide_1_id"))) {
            guideCouple.guide1 = new Guide(
                    cursor.getString(cursor.getColumnIndex("guide_1_id")),
                    cursor.getString(cursor.getColumnIndex("guide_1_image_url"))
            );
        }
        if(!cursor.isNull(cursor.getColumnIndex("guide_2_id"))) {
            guideCouple.guide2 = new Guide(
                    cursor.getString(cursor.getColumnIndex("guide_2_id")),
                    cursor.getString(cursor.getColumnIndex("guide_2_image_url"))
            );
        }
        return guideCouple;
    }
}
