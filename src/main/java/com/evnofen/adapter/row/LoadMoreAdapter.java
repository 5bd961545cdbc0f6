/*
 * Shows a loading row at the end of a list and, the first time a given LoadMore marker is bound,
 * asks the LoadMoreContext to fetch more. getLoadMoreView reuses a recycled row when one is given,
 * otherwise inflates one, then binds it.
 */
package com.evnofen.adapter.row;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnofen.R;
import com.evnofen.activity.LoadMoreContext;
import com.evnofen.model.LoadMore;
import com.evnofen.util.ViewUtils;

public class LoadMoreAdapter {

    public static View getLoadMoreView(LoadMore loadMore, View view, ViewGroup parent, LoadMoreContext loadMoreContext) {
        if (view == null) {
            view = newView(parent.getContext());
        }

        bindView((LoadMoreHolder) view.getTag(), loadMore, parent.getContext(), loadMoreContext);

        return view;
    }

    public static void bindView(LoadMoreHolder holder, LoadMore loadMore, Context context, LoadMoreContext loadMoreContext) {
        ViewUtils.setTextOrHide(holder.firstLine, context.getString(R.string.loading));

        // The executed flag makes the request fire once per LoadMore object even though the row is
        // rebound every time it is redisplayed; it is set before loadMore() so a bind triggered
        // during that call does not request again.
        if (!loadMore.isExecuted()) {
            loadMore.setExecuted(true);
            loadMoreContext.loadMore();
        }
    }

    public static View newView(Context mContext) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View retval = inflater.inflate(R.layout.row_load_more, null);
        LoadMoreHolder holder = new LoadMoreHolder();
        holder.firstLine = (TextView) retval.findViewById(R.id.row_simple_text);
        retval.setTag(holder);
        return retval;
    }

    public static class LoadMoreHolder {
        public TextView firstLine;
    }
}
