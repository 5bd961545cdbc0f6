/*
 * Adds one step to the parent's save: after it returns, BackupManager.dataChanged marks the app's
 * data for a later backup pass. The BackupManager is created once per saver from the given
 * context.
 */
package com.google.gps.utils;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saves with a blocking commit() and then tells the backup manager that the data changed.
 */
public class FroyoSharedPreferenceSaver extends LegacySharedPreferenceSaver {
    protected BackupManager backupManager;

    public FroyoSharedPreferenceSaver(Context context) {
        super(context);
        backupManager = new BackupManager(context);
    }

    @Override
    public void savePreferences(SharedPreferences.Editor editor) {
        super.savePreferences(editor);
        backupManager.dataChanged();
    }
}
