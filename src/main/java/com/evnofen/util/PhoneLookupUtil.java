package com.evnofen.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

public class PhoneLookupUtil {
    public static String lookupPhoneNumberByEmail(ContentResolver contentResolver, String email) {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DATA1},
                    ContactsContract.CommonDataKinds.Phone.DATA1 + "=?",
                    new String[]{email},
                    null);
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
