/*
 * Finds a phone number for an email address through the contacts provider in two queries: the
 * first maps the address to a contact id, the second reads that contact's phone data. Returns null
 * when no contact has the address or that contact has no phone; with several matches only the
 * first row of each query is used.
 */
package com.evnofen.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

public class PhoneLookupUtil {
    public static String lookupPhoneNumberByEmail(ContentResolver contentResolver, String email) {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Email.CONTACT_ID},
                    ContactsContract.CommonDataKinds.Email.ADDRESS + "=?",
                    new String[]{email},
                    null);
            if (!cursor.moveToFirst()) {
                return null;
            }
            String contactId = cursor.getString(0);
            // The first cursor is closed before the variable is reused, because the finally block
            // closes only the cursor the variable holds last.
            cursor.close();
            cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DATA1},
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                    new String[]{contactId},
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
