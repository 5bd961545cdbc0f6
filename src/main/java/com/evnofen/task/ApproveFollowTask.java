/*
 * Accepts a pending follow request with a PUT to the item's follow URL, with no parameters and no
 * caching. ApproveOrDenyFollowerTask handles the button states, toast, row removal and refresh,
 * and this class only supplies the accepted message.
 */
package com.evnofen.task;

import com.evnofen.R;
import com.evnofen.activity.TaskAwareActivity;
import com.evnofen.adapter.BasicOperationsAdapter;
import com.evnofen.adapter.row.FollowRequestRowAdapter;
import com.evnofen.api.CacheStrategy;
import com.evnofen.util.HttpMethodType;

public class ApproveFollowTask extends ApproveOrDenyFollowerTask {

    public ApproveFollowTask(TaskAwareActivity activity, FollowRequestRowAdapter.UserHolder holder, BasicOperationsAdapter adapter, FollowItem followItem) {
        super(activity, HttpMethodType.PUT, followItem.getFollowUrl(), null, CacheStrategy.IGNORE_CACHE_STRATEGY, followItem, adapter, holder);
    }

    @Override
    protected String getSuccessString() {
        return getApp().getString(R.string.follow_request_accepted);
    }

}
