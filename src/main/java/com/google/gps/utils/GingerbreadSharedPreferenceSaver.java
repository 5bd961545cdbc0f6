/*
 * Saves preference edits asynchronously and tells the backup manager that data changed.
 */
package com.google.gps.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class GingerbreadSharedPreferenceSaver extends FroyoSharedPreferenceSaver {
    public GingerbreadSharedPreferenceSaver(Context context) {
        super(context);
    }

    @Override
    public void savePreferences(SharedPreferences.Editor editor) {
        // apply() returns at once and writes to disk in the background, unlike commit().
        editor.apply();
        // Marks the data as changed so the platform can schedule a backup.
        backupManager.dataChanged();
    }
}
