package com.evnofen.activity;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Interface for an activity which has a list (ListView, GridView, etc.).
 */
public interface ListingActivity<T extends Activity> extends RefreshTaskAwareActivity<T> {
  /**
   * Returns true if the list is visible.
   *
   * @return true if the list is visible.
   */
  public boolean resultsVisible(ViewGroup parent);
}
