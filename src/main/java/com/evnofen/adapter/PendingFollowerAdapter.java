/*
 * Pages a list of users awaiting follow approval under a header. Rows are built and bound by
 * FollowRequestRowAdapter with an approve listener and a deny listener. The two listeners are
 * public and static, so NotificationsAdapter reuses them for follow notifications. Both User and
 * EvnofenNotification are passed in as a FollowItem. Each click starts an ApproveFollowTask or
 * DenyFollowTask, handing it the row holder, the adapter and the item.
 */
package com.evnofen.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.evnofen.activity.LoadMoreContext;
import com.evnofen.activity.TaskAwareActivity;
import com.evnofen.adapter.row.FollowRequestRowAdapter;
import com.evnofen.adapter.row.FollowRequestRowAdapter.UserHolder;
import com.evnofen.model.User;
import com.evnofen.task.ApproveFollowTask;
import com.evnofen.task.ApproveOrDenyFollowerTask.FollowItem;
import com.evnofen.task.DenyFollowTask;

public class PendingFollowerAdapter extends SimpleArrayPagingAdapterWithHeader {
	/**
	 * Kept as a TaskAwareActivity because the follow tasks require one. The superclass only
	 * receives the plain activity.
	 */
	private final TaskAwareActivity activity;
	
	
	public PendingFollowerAdapter(TaskAwareActivity context, LoadMoreContext loadMoreContext) {
		super(context.getActivity(), loadMoreContext);
		this.activity = context;
	}

	@Override
	protected View newItemView(Context context) {
		return FollowRequestRowAdapter.newView(context);
	}

	@Override
	protected void bindNewItemView(View v, Context context, int position) {
		UserHolder holder = (UserHolder) v.getTag();
		User item = (User) getItem(position);
		// Every item position in this adapter must hold a User, because of the cast.
		FollowRequestRowAdapter.bindView(context, holder, item, new FollowClickListener(holder, this, this.activity, item), new DenyFriendClickListener(holder, this, this.activity, item));
	}

	
	/**
	 * Each click starts a new approval task. The adapter is passed in as a BasicOperationsAdapter,
	 * so any adapter implementing it can reuse this listener.
	 */
	public static class FollowClickListener implements OnClickListener {		
		private final UserHolder holder;
		private final TaskAwareActivity context;
		private final FollowItem item;
		private final BasicOperationsAdapter adapter;
		
		public FollowClickListener(UserHolder holder,
				BasicOperationsAdapter adapter,
				TaskAwareActivity context,
				FollowItem item) {
			super();
			this.holder = holder;
			this.context = context;
			this.item = item;
			this.adapter = adapter;
		}
		
		public void onClick(View v) {
			ApproveFollowTask task = new ApproveFollowTask(context, holder, adapter, item);
			task.execute();
		}
		
	}
	
	
	/**
	 * Same shape as FollowClickListener, but each click starts a DenyFollowTask instead.
	 */
	public static class DenyFriendClickListener implements OnClickListener {
		private final UserHolder holder;
		private final TaskAwareActivity context;
		private final FollowItem item;
		private final BasicOperationsAdapter adapter;
		
		public DenyFriendClickListener(UserHolder holder,
				BasicOperationsAdapter adapter,
				TaskAwareActivity context,
				FollowItem item) {
			super();
			this.holder = holder;
			this.context = context;
			this.item = item;
			this.adapter = adapter;
		}
		
		public void onClick(View v) {
			DenyFollowTask task = new DenyFollowTask(context, holder, adapter, item);
			task.execute();
		}
	}
}
