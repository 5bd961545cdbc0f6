package com.evnofen.activity;

import android.app.Activity;

/**
 * An activity that runs tasks and also serves as the like button owner; the like button activity
 * it returns may be itself.
 */
public interface LikeableTaskAwareActivity<T extends Activity> extends TaskAwareActivity<T>,
                                                                       LikeButtonActivity {

  /**
   * Get the like button activity implementation.
   *
   * @return The like button activity implementation.
   */
  LikeButtonActivity getLikeButtonActivity();
}
