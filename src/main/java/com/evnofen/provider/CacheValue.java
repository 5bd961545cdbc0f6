/*
 * Holds one cached entry: a string key and value, plus an expiry time and a last-update time. The
 * same four fields travel three ways. They go through a Parcel via writeToParcel and the Parcel
 * constructor, which read them in the same order. They go into a ContentValues row for the cache
 * table, which DatabaseHelper creates with these column names. They come back out of a Cursor via
 * fromCursor.
 */
package com.evnofen.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.GregorianCalendar;

class CacheValue implements Parcelable {

    public static final String KEY = "key";
    private String key;

    public static final String VALUE = "value";
    private String value;

    public static final String EXPIRES = "expires_ts";
    private Calendar expires;

    public static final String UPDATED_TS = "updated_ts";
    private Calendar updated;

    CacheValue() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CacheValue> CREATOR = new Parcelable.Creator<CacheValue>() {
        @Override
        public CacheValue createFromParcel(Parcel in) {
            return new CacheValue(in);
        }

        @Override
        public CacheValue[] newArray(int size) {
            return new CacheValue[size];
        }
    };

    /**
     * The expiry is now plus secondsToExpire. For example, 3600 puts it one hour ahead, 0 makes it
     * expire at creation, and a negative value puts it in the past.
     */
    CacheValue(String key, String value, int secondsToExpire) {
        this.key=key;
        this.value=value;

        expires=GregorianCalendar.getInstance();
        expires.add(Calendar.SECOND, secondsToExpire);

        updated=GregorianCalendar.getInstance();

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: key, value, expiry millis,
     * update millis. Changing one order without the other mixes up the fields.
     */
    CacheValue(Parcel in) {
        key=in.readString();
        value=in.readString();
        expires=GregorianCalendar.getInstance();
        expires.setTimeInMillis(in.readLong());

        updated=GregorianCalendar.getInstance();
        updated.setTimeInMillis(in.readLong());

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
        dest.writeLong(expires.getTimeInMillis());
        dest.writeLong(updated.getTimeInMillis());

    }


    public ContentValues getContentValues() {
        ContentValues vals=new ContentValues();
        vals.put(KEY, key);
        vals.put(VALUE, value);
        vals.put(EXPIRES, expires.getTimeInMillis());
        vals.put(UPDATED_TS, updated.getTimeInMillis());
        return vals;
    }

    /**
     * Looks columns up by name, so the cursor must include all four columns, but their order in
     * the cursor does not matter.
     */
    public static CacheValue fromCursor(Cursor c) {
        CacheValue req=new CacheValue();
        req.key=c.getString(c.getColumnIndex(KEY));  
        req.value=c.getString(c.getColumnIndex(VALUE));

        req.expires=GregorianCalendar.getInstance();
        req.expires.setTimeInMillis(c.getLong(c.getColumnIndex(EXPIRES)));

        req.updated=GregorianCalendar.getInstance();
        req.updated.setTimeInMillis(c.getLong(c.getColumnIndex(UPDATED_TS)));

        return req;
    }


}
