/*
 * Groups the friend row holder; the outer class has no state or behaviour and only nests
 * FriendViewHolder for this package.
 */
package com.evnofen.adapter;

import android.widget.TextView;

/**
 * Holds the row holder that ViewAdapters and CommentAdapter fill for a person's summary row.
 */
public class FriendsAdapter {

    /**
     * A name line next to the avatar; imageView and hashCode come from SimpleViewHolder.
     */
    static class FriendViewHolder extends SimpleViewHolder {
        TextView firstLine;
    }
}
