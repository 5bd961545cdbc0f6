package com.evnofen.util;

import android.util.Log;
import android.view.View;
import android.widget.ListView;

public class ListViewUtil {
    public static final String LOG_TAG = "ListViewUtil";

    /**
     * This method is used to retrieve the view being displayed for the indicated item position of the
     * list. Only views currently displayed on screen can be returned.
     *
     * @param listView The list view to fetch a view from.
     * @param desiredPosition The item position for which you need the view.
     *
     * @return The view requested, or null if the view is not currently being displayed on screen.
     */

    public static View getViewForItemIndex(ListView listView, int desiredPosition) {
        int first = listView.getFirstVisiblePosition();
        // Converts an adapter position to a child index; for example, item 12 with the first
        // visible at 10 is child 2.
        int viewPosition = desiredPosition - first;
        View view;

        // Child count covers only views on screen, so scrolled-off items return null.
        if ((viewPosition < 0) || (viewPosition >= listView.getChildCount()) ) {
            // Position out of range, we can't return a view for it.
            Log.w(LOG_TAG, "Unable to get view for desired position, because it's not being displayed on screen.");
            view = null;
        } else {
            view = listView.getChildAt(viewPosition);
        }
        return view;
    }

}
