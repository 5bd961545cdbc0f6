/*
 * Shows a paged list of users under a header row, with an optional "find friends" row at the top.
 * addItems rebuilds the list on the first page and appends on later pages, keeping one LoadMore
 * row at the end while more pages remain. A FindMoreFriendsPlaceholder item gets its own view
 * type, which this class builds, binds and enables. Every other position is handled by
 * SimpleArrayPagingAdapterWithHeader, through the User-row hooks this class supplies.
 */
package com.evnofen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evnofen.R;
import com.evnofen.activity.LoadMoreContext;
import com.evnofen.adapter.row.UserRowAdapter;
import com.evnofen.model.Header;
import com.evnofen.model.LoadMore;
import com.evnofen.model.User;

import java.util.List;

public class UserAdapter extends SimpleArrayPagingAdapterWithHeader {

    private final boolean showFindFriends;
    /**
     * getViewTypeCount returns 5, so this id stays below the count the list view requires.
     */
    private static final int ITEM_TYPE_FIND_MORE_FRIENDS_ITEM = 4;

    /**
     * Carries no data; its instances only mark the position of the find-friends row.
     */
    public static class FindMoreFriendsPlaceholder {

    }

    public UserAdapter(Context context, LoadMoreContext loadMoreContext, boolean showFindFriends) {
        super(context, loadMoreContext);
        this.showFindFriends = showFindFriends;
    }

    @Override
    protected View newItemView(Context context) {
        return UserRowAdapter.newView(context);
    }

    /**
     * The cast assumes that the parent calls this only for User items, and that the tag was set by
     * UserRowAdapter.newView.
     */
    @Override
    protected void bindNewItemView(View v, Context context, int position) {
        UserRowAdapter.bind((UserRowAdapter.Holder) v.getTag(),
                (User) getItem(position),
                context);
    }

    @Override
    protected View newView(Context context, int position) {
        switch (getItemViewType(position)) {
        case ITEM_TYPE_FIND_MORE_FRIENDS_ITEM: {
            // Reuses the row_meta_detail layout; its text is set in bindView.
            return LayoutInflater.from(context).inflate(R.layout.row_meta_detail, null);
        }
        default: {
            return super.newView(context, position);
        }
        }
    }

    @Override
    protected void bindView(View v, Context context, int position) {
        switch (getItemViewType(position)) {
        case ITEM_TYPE_FIND_MORE_FRIENDS_ITEM: {
            TextView text =
                    (TextView) v.findViewById(R.id.spot_detail_row_left_text);
            text.setText(context.getText(R.string.find_friends));
            break;
        }
        default: {
            super.bindView(v, context, position);
            break;
        }
        }
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        int result;
        if (getItem(position) instanceof FindMoreFriendsPlaceholder) {
            result = ITEM_TYPE_FIND_MORE_FRIENDS_ITEM;
        } else {
            result = super.getItemViewType(position);
        }
        return result;
    }

    /**
     * The find-friends row is always clickable; other positions are left to the parent.
     */
    @Override
    public boolean isEnabled(int position) {
        boolean result = false;
        switch (getItemViewType(position)) {
        case ITEM_TYPE_FIND_MORE_FRIENDS_ITEM:
            result = true;
            break;
        default:
            result = super.isEnabled(position);
            break;
        }
        return result;
    }

    @Override
    public void addItems(List objects, String header) {
        // On the first page, everything already in the list is dropped, then the optional
        // placeholder and a Header with the given text are added ahead of the users.
        if (mLoadMoreContext.isFirstPage()) {
            mObjects.clear();
            if (showFindFriends) {
                mObjects.add(new FindMoreFriendsPlaceholder());
            }

            mObjects.add(new Header(header));
        } else {
            // On later pages, a trailing LoadMore row is removed before new users are appended, so
            // at most one LoadMore stays at the end.
            if (mObjects.size() > 0 && mObjects.get(mObjects.size() - 1) instanceof LoadMore) {
                mObjects.remove(mObjects.size() - 1);
            }
        }

        mObjects.addAll(objects);

        // For example, a first page of three users with showFindFriends set and more pages left
        // gives [placeholder, Header, u1, u2, u3, LoadMore].
        if (mLoadMoreContext.hasNextPage()) {
            mObjects.add(new LoadMore());
        }

        notifyDataSetChanged();
    }
}
