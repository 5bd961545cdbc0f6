/*
 * Saves preference edits with a synchronous commit and sends no backup notification.
 */
package com.google.gps.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gps.utils.base.SharedPreferenceSaver;

public class LegacySharedPreferenceSaver extends SharedPreferenceSaver {
    public LegacySharedPreferenceSaver(Context context) {
        super(context);
    }

    @Override
    public void savePreferences(SharedPreferences.Editor editor) {
        // commit() blocks until the write finishes; its boolean success result is ignored here.
        editor.commit();
    }
}
