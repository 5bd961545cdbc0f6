package com.evnofen.activity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.evnofen.EvnofenApp;
import com.evnofen.R;

public class NewStoryIndicatorHeaderActivity {
  /**
   * Shows the unread story count in the header, or hides the label when the count is zero or less.
   */
  public static void bindNumberOfStoriesUpdate(final Activity activity) {
    // Check for new stories & update the # of new stories label.
    int numStoriesUpdated =
        ((EvnofenApp) activity.getApplicationContext()).getPreferences().getNewStoriesCount();

    // If we have new stories then display that.
    if (numStoriesUpdated > 0) {
      ((TextView) activity.findViewById(R.id.bl_header_unread_stories_count)).setText(Long
          .toString(numStoriesUpdated));
      ((TextView) activity.findViewById(R.id.bl_header_unread_stories_count))
          .setVisibility(View.VISIBLE);
    } else {
      // Hide the view.
      ((TextView) activity.findViewById(R.id.bl_header_unread_stories_count))
          .setVisibility(View.GONE);
    }
  }
}
