/*
 * Holds one key-value entry with expiry, update and optional deletion times, and converts it to
 * and from a Parcel, ContentValues and a Cursor row. All three forms carry the same fields. Each
 * stores a missing deletion time as -1, and the Parcel and Cursor readers restore -1 as null.
 */
package com.evnofen.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A database record value wrapped in a class. This class implements Parcelable,
 * so it can be written to a {@link Parcel}.
 */
public class Record implements Parcelable {
  private String key;
  private String value;
  private Calendar expires;
  private Calendar updated;
  private Calendar deleted;

  public static final String KEY = "key";
  public static final String VALUE = "value";
  public static final String EXPIRES_TS = "expires_ts";
  public static final String UPDATED_TS = "updated_ts";
  public static final String DELETED_TS = "deleted_ts";

  /**
   * Rebuilds records through the Parcel constructor, which must read fields in the order
   * writeToParcel writes them.
   */
  public static final Parcelable.Creator<Record> CREATOR = new Parcelable.Creator<Record>() {
    @Override
    public Record createFromParcel(Parcel in) {
      return new Record(in);
    }

    @Override
    public Record[] newArray(int size) {
      return new Record[size];
    }
  };

  /**
   * Leaves every field null; fromCursor fills them before returning.
   */
  Record() {

  }

  /*
   * (non-Javadoc)
   * 
   * @see android.os.Parcelable#describeContents()
   */
  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Sets expiry to the current time plus TTLinSec seconds, so 3600 expires one hour after creation
   * and a negative value yields a time in the past. deleted stays null.
   */
  Record(String key, String value, int TTLinSec) {
    this.key = key;
    this.value = value;
    this.expires = GregorianCalendar.getInstance();
    this.expires.add(Calendar.SECOND, TTLinSec);
    this.updated = GregorianCalendar.getInstance();
  }

  /**
   * Reads key, value, expiry millis and update millis, then a deletion millis where -1 leaves
   * deleted null.
   */
  Record(Parcel in) {
    this.key = in.readString();
    this.value = in.readString();
    this.expires = GregorianCalendar.getInstance();
    this.expires.setTimeInMillis(in.readLong());
    this.updated = GregorianCalendar.getInstance();
    this.updated.setTimeInMillis(in.readLong());
    long calMillis = in.readLong();
    if (calMillis != -1) {
      this.deleted = GregorianCalendar.getInstance();
      this.deleted.setTimeInMillis(calMillis);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.key);
    dest.writeString(this.value);
    dest.writeLong(this.expires.getTimeInMillis());
    dest.writeLong(this.updated.getTimeInMillis());
    if (this.deleted != null) {
      dest.writeLong(this.deleted.getTimeInMillis());
    } else {
      dest.writeLong(-1);
    }
  }

  public ContentValues getContentValues() {
    ContentValues cv = new ContentValues();
    cv.put(KEY, this.key);
    cv.put(VALUE, this.value);
    cv.put(EXPIRES_TS, this.expires.getTimeInMillis());
    cv.put(UPDATED_TS, this.updated.getTimeInMillis());
    if (this.deleted != null) {
      cv.put(DELETED_TS, this.deleted.getTimeInMillis());
    } else {
      cv.put(DELETED_TS, -1);
    }
    return cv;
  }

  /**
   * Expects the cursor positioned on a row that has all five columns; a DELETED_TS of -1 leaves
   * deleted null.
   */
  public static Record fromCursor(Cursor c) {
    Record req = new Record();
    req.key = c.getString(c.getColumnIndex(KEY));
    req.value = c.getString(c.getColumnIndex(VALUE));
    req.expires = GregorianCalendar.getInstance();
    req.expires.setTimeInMillis(c.getLong(c.getColumnIndex(EXPIRES_TS)));
    req.updated = GregorianCalendar.getInstance();
    req.updated.setTimeInMillis(c.getLong(c.getColumnIndex(UPDATED_TS)));
    long calMillis = c.getLong(c.getColumnIndex(DELETED_TS));
    if (calMillis != -1) {
      req.deleted = GregorianCalendar.getInstance();
      req.deleted.setTimeInMillis(calMillis);
    }
    return req;
  }

}
