/*
 * Marker interface that adds no members to RefreshTaskAwareActivity.
 */
package com.evnofen.activity;

import android.app.Activity;

public interface ActionBarActivity<T extends Activity> extends RefreshTaskAwareActivity<T> {

}
