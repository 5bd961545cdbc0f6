/*
 * Keeps the list's last scroll state and, on leaving a fling, posts itself to the list so the
 * refresh runs later from the list's message queue. getScrollState and isPendingPhotosUpdate
 * expose that state to the code that binds rows.
 */
package com.evnofen.adapter;

import android.widget.AbsListView;

/**
 * Follows the scroll state of a list of photo rows. Rows bound while the list flings skip their
 * photos; when the fling ends the adapter is refreshed once so the rows on screen load them.
 */
public class FeedPhotoProcessor implements AbsListView.OnScrollListener, Runnable {
    private final AbsListView listView;
    private final BaseAdapterInterface adapter;

    /**
     * Starts idle, so no refresh is posted until a fling has been seen.
     */
    private int scrollState = SCROLL_STATE_IDLE;
    /** True from the end of a fling until the posted refresh has run. */
    private boolean pendingPhotosUpdate;

    /**
     * Installs itself as the list's scroll listener.
     */
    public FeedPhotoProcessor(AbsListView listView, BaseAdapterInterface adapter) {
        this.listView = listView;
        this.adapter = adapter;
        listView.setOnScrollListener(this);
    }

    public int getScrollState() {
        return scrollState;
    }

    public boolean isPendingPhotosUpdate() {
        return pendingPhotosUpdate;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int newState) {
        if (newState == SCROLL_STATE_FLING) {
            // A new fling drops a refresh still waiting from the last one.
            listView.removeCallbacks(this);
        } else if (scrollState == SCROLL_STATE_FLING) {
            // Leaving a fling for idle or touch scrolling, e.g. fling then idle, sets the flag and
            // posts one run.
            pendingPhotosUpdate = true;
            listView.post(this);
        }
        // Stored after the checks, which compare the new state against the previous one.
        scrollState = newState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Rebinds the visible rows, which now load the photos skipped during the fling.
     */
    @Override
    public void run() {
        pendingPhotosUpdate = false;
        adapter.notifyDataSetChanged();
    }
}
