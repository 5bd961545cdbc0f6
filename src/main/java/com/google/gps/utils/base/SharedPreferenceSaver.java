/*
 * Base class of the platform-specific preference savers. The constructor takes a context but keeps
 * nothing, leaving subclasses to hold what they need.
 */
package com.google.gps.utils.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saves shared preference edits in the way the platform supports best.
 */
public abstract class SharedPreferenceSaver {
    protected SharedPreferenceSaver(Context context) {
    }

    /**
     * Saves the edits held by the editor.
     */
    public abstract void savePreferences(SharedPreferences.Editor editor);
}
