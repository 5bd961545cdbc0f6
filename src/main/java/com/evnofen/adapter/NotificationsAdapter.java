/*
 * Holds one mixed list of section headers, users awaiting a follow decision, and notifications.
 * addFriendRequests puts its section at the top and addNotifications puts its section at the end.
 * The clear methods remove a section by matching header text against the same string resource.
 * getView and getItemViewType choose a row by the entry's class. Notification rows are bound by
 * type code, and their follow buttons reuse PendingFollowerAdapter's listeners, passing this
 * adapter as the BasicOperationsAdapter. currentTime is the shared "now" that every row's relative
 * age is measured against, and it is refreshed whenever notifications are added.
 */
package com.evnofen.adapter;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evnofen.R;
import com.evnofen.activity.NotificationsActivity;
import com.evnofen.adapter.row.FollowRequestRowAdapter;
import com.evnofen.adapter.row.FollowRequestRowAdapter.UserHolder;
import com.evnofen.adapter.row.HeaderLightRowAdapter;
import com.evnofen.graphics.drawable.RoundedBitmapDrawableFactory;
import com.evnofen.image.callback.SafeImageCallback;
import com.evnofen.model.ApiResponse;
import com.evnofen.model.EvnofenNotification;
import com.evnofen.model.Header;
import com.evnofen.model.User;
import com.evnofen.provider.NotificationsProvider;
import com.evnofen.task.SimpleResponseHttpTask;
import com.evnofen.util.DateUtil;
import com.evnofen.util.HttpMethodType;
import com.evnofen.util.ImageCache;
import com.evnofen.util.ViewUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Adapter for the notifications screen. The model list mixes Header, User (pending friend
 * requests) and EvnofenNotification entries, and each row's view and type come from the class of
 * its entry.
 */
public class NotificationsAdapter extends BaseAdapter implements ListAdapter, BasicOperationsAdapter {
	private static final String LOG_TAG = NotificationsAdapter.class.getSimpleName();
	
	/**
	 * Read and unread notifications get separate view types because getNotificationView chooses
	 * their layout only when inflating. Keeping the types apart means the list only recycles a
	 * view into a row of the same kind, so a read row never receives an unread layout.
	 */
	private static final int TYPE_FRIEND_REQUEST = 1;
	private static final int TYPE_NOTIFICATIONS = 2;
	private static final int TYPE_HEADER = 3;
	private static final int TYPE_NOTIFICATIONS_READ = 4;
	
	/**
	 * Order kept by the add methods: the friend request header and its users come first, then the
	 * notifications header and its notifications. Entries are matched by class, so nothing else
	 * may be added.
	 */
	private final ArrayList model = new ArrayList();
	private final NotificationsActivity context;
	/**
	 * Reference time passed to DateUtil.timeAgo, so all rows drawn in one pass measure their age
	 * from the same instant.
	 */
	private Date currentTime;
	
	public NotificationsAdapter(NotificationsActivity context) {
		this.context = context;
		currentTime = new Date();
	}
	
	/**
	 * Inserts the header at index 0 and the users from index 1, so this section lands above
	 * whatever is already listed. Each call with items adds another header. A null or empty list
	 * adds nothing, but the list is still notified.
	 */
	public synchronized void addFriendRequests(Context context2, List<User> items) {
		if (items != null && items.size() > 0) {
			model.add(0, new Header(context2.getString(R.string.friend_requests)));
			model.addAll(1, items);
		}
		notifyDataSetChanged();
	}

	
	/**
	 * Appends the section at the end, after any friend requests. The timestamp refresh runs even
	 * when nothing was added.
	 */
	public synchronized void addNotifications(Context context2, List<EvnofenNotification> items) {
		if (items != null && items.size() > 0) {
			model.add(new Header(context2.getString(R.string.notifications)));
			model.addAll(items);
		}
		updateTimestamps();
	}
	
	/**
	 * Moves the reference time forward, then signals both a change and an invalidation, so every
	 * visible row is rebound and its age text recomputed.
	 */
	private void updateTimestamps() {
		currentTime = new Date();
		notifyDataSetChanged();
		notifyDataSetInvalidated();		
	}
	
	public int getCount() {
		return model.size();
	}

	public Object getItem(int position) {
		return model.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Picks the row builder by the entry's class. An entry of any other class is logged and yields
	 * a null view.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = null;
		
		Object item = getItem(position);
		if (item instanceof User) {
			result = FollowRequestRowAdapter.getFriendRequestView(convertView, parent);
			UserHolder holder = (UserHolder) result.getTag();
			// New listeners are built on every bind because a recycled holder may now show a
			// different user.
			FollowRequestRowAdapter.bindView(parent.getContext(), holder, (User) item, new AcceptFriendClickListener(holder, context, (User) item), new DenyFriendClickListener(holder, context, (User) item));
		} else if (item instanceof EvnofenNotification) {
			result = getNotificationView((EvnofenNotification) item, convertView, parent);
		} else if (item instanceof Header) {
			result = HeaderLightRowAdapter.getHeaderView((Header) item, convertView, parent);
		} else {
			Log.e(LOG_TAG, "Unexpected item type: " + item.getClass().toString());
		}
		
		return result;
	}
	
	/**
	 * Matching entries are collected first and removed afterwards, because removing while
	 * iterating the list would throw ConcurrentModificationException. The header is recognised
	 * only by text equal to the localized friend_requests string.
	 */
	public synchronized void clearFriendRequests() {
		List<Object> objectsToRemove = new ArrayList<Object>();
		for (Object o : this.model) {
			if (o instanceof User) {
				objectsToRemove.add(o);
			}
			if (o instanceof Header) {
				Header h = (Header) o;
				if (h.getMessage().equals(context.getString(R.string.friend_requests))) {
					objectsToRemove.add(o);
				}
			}
		}
		model.removeAll(objectsToRemove);
		notifyDataSetChanged();
	}
	
	public synchronized void addNotification() {
		int count = model.size();
		for (int i = 0; i < model.size(); i++) {
			Object o = model.get(i);
			if (o instanceof Header) {
				Header h = (Header) o;
				if (h.getMessage().equals(context.getString(R.string.notifications))) {
					count = i + 1;
				}
			}
		}
		
		// Rebinds every row against a fresh current time.
		updateTimestamps();
	}
	
	/**
	 * Uses the same collect-then-remove pattern as clearFriendRequests, this time for
	 * notifications and the header whose text equals the notifications string.
	 */
	public void clearAllEvnofenNotifications() {
		List<Object> objectsToRemove = new ArrayList<Object>();
		for (Object o : this.model) {
			if (o instanceof EvnofenNotification) {
				objectsToRemove.add(o);
			}
			if (o instanceof Header) {
				Header h = (Header) o;
				if (h.getMessage().equals(context.getString(R.string.notifications))) {
					objectsToRemove.add(o);
				}
			}
		}
		model.removeAll(objectsToRemove);
		notifyDataSetChanged();
		
	}
	
	/**
	 * Reuses convertView and its cached holder when one is given; otherwise it inflates a layout
	 * and looks up each child once. Both notification layouts must contain the friend request
	 * accept and deny ids, because the holder reads them from either layout.
	 */
	private View getNotificationView(EvnofenNotification item, View convertView, ViewGroup parent) {
		NotificationHolder holder;
		if (convertView == null) {
			LayoutInflater inflater=(LayoutInflater)parent.getContext().getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);
			
			// The layout follows the read flag only at inflation time. A recycled view keeps its
			// layout, which is sound only because getItemViewType separates read from unread.
			if (item.isRead()) {
				convertView=inflater.inflate(R.layout.row_notification_subdued, null);	
			} else {
				convertView=inflater.inflate(R.layout.row_notification, null);					
			}
			
			holder = new NotificationHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.row_notification_image_view);			
			holder.firstLine = (TextView) convertView.findViewById(R.id.row_notification_first_line);
			holder.secondLine = (TextView) convertView.findViewById(R.id.row_notification_second_line);
			holder.followAccept = (ImageView) convertView.findViewById(R.id.row_friend_request_accept);
			holder.followBack = (Button) convertView.findViewById(R.id.row_notification_button_follow_back);
			holder.deny = (ImageView) convertView.findViewById(R.id.row_friend_request_deny);
			convertView.setTag(holder);
		} else {
			holder = (NotificationHolder) convertView.getTag();			
		}
		
		bindNotificationHolder(holder, item);
		return convertView;
	}
	
	/**
	 * Adds the follow-accept and follow-back views to the user row holder. Binding points the
	 * inherited accept field at whichever of them is shown, so code that works on a UserHolder
	 * toggles the visible button.
	 */
	static class NotificationHolder extends UserHolder {
		View followAccept, followBack;
	}
	
	/**
	 * Records the user's hash in the holder before the image load starts, so the holder carries
	 * the identity of the row it now shows.
	 */
	private void bindNotificationHolder(NotificationHolder holder, EvnofenNotification item) {
		holder.hashCode = item.getUser().hashCode();
		// All action buttons are hidden first because a recycled holder may still show buttons
		// from the previous row. Each follow case re-shows only the buttons it needs.
		holder.deny.setVisibility(View.GONE);
		holder.followAccept.setVisibility(View.GONE);
		holder.followBack.setVisibility(View.GONE);
		
		// Type codes handled: 3 is a comment on a story, 5 is a follow event, 2 is a picture
		// posted to a story, and 1 is users tagged to a story.
		switch (item.getType()) {
		case 3:
			if (item.isRead()) {
				ViewUtils.setTextOrHide(holder.firstLine, Html.fromHtml(context.getString(R.string.x_commented_on_a_story_at_x, "<b>" + item.getUser().getFirstName() + "</b>", "<b>" + item.getStory().getSpot().getName() + "</b>")));
				
			} else {
				ViewUtils.setTextOrHide(holder.firstLine, Html.fromHtml(context.getString(R.string.x_commented_on_a_story_at_x, "<b>" + item.getUser().getFirstName() + "</b>", "<b>" + item.getStory().getSpot().getName() + "</b>")));
			}
			break;
		case 5:
			// Listeners are attached for every follow event, but they can only be clicked where
			// the branches below make a button visible.
			holder.followAccept.setOnClickListener(new PendingFollowerAdapter.FollowClickListener(holder, this, context, item));
			holder.followBack.setOnClickListener(new PendingFollowerAdapter.FollowClickListener(holder, this, context, item));
			holder.deny.setOnClickListener(new PendingFollowerAdapter.DenyFriendClickListener(holder, this, context, item));
			
			if (item.getFollowType().equals("follow_accepted")) {
				ViewUtils.setTextOrHide(holder.firstLine, Html.fromHtml(context.getString(R.string.x_has_accepted_your_follow_request, "<b>" + item.getUser().getFirstName() + "</b>")));
			} else if (item.getFollowType().equals("follow_requested")) {
				holder.followAccept.setVisibility(View.VISIBLE);
				// accept must point at the shown button, because the follow tasks receive the
				// holder and act on holder.accept and holder.deny.
				holder.accept = holder.followAccept;
				holder.deny.setVisibility(View.VISIBLE);
				ViewUtils.setTextOrHide(holder.firstLine, Html.fromHtml(context.getString(R.string.x_is_requesting_to_follow_you_x, "<b>" + item.getUser().getFirstName() + "</b>", "<b>" + item.getUser().getFirstName() + "</b>")));
			} else if (item.getFollowType().equals("followed") && item.getMutualFollow()==0) {
				holder.followBack.setVisibility(View.VISIBLE);
				holder.accept = holder.followBack;
				ViewUtils.setTextOrHide(holder.firstLine, Html.fromHtml(context.getString(R.string.x_is_following_you_follow_back, "<b>" + item.getUser().getFirstName() + "</b>")));
			} else {
				ViewUtils.setTextOrHide(holder.firstLine, Html.fromHtml(context.getString(R.string.x_and_you_follow_each_other, "<b>" + item.getUser().getFirstName() + "</b>")));
			}
			
			break;
		case 2:
			ViewUtils.setTextOrHide(holder.firstLine, Html.fromHtml(context.getString(R.string.x_posted_a_picture_to_a_story_at_x, "<b>" + item.getUser().getFirstName() + "</b>", "<b>" + item.getStory().getSpot().getName() + "</b>")));
			break;
		case 1:
			// Builds the bold tagged-names phrase. With 5 tagged users, the else branch gives the
			// first two names followed by "and 3 others.", since 5 - 2 = 3.
			int numTaggedUser = item.getUserTaggedNum();
			String taggedText = "";

			if (numTaggedUser == 1) {
				taggedText = taggedText + "<b>"+ item.getUserTagged1().getFirstName() +"</b>";
			} else if (numTaggedUser == 2) {
				taggedText = taggedText + "<b>"+ item.getUserTagged1().getFirstName() +"</b> and <b>"+ item.getUserTagged2().getFirstName() +"</b>";
			} else if (numTaggedUser == 3) {
				taggedText = taggedText + "<b>"+ item.getUserTagged1().getFirstName() +"</b>, <b>"+ item.getUserTagged2().getFirstName() +"</b> and <b>"+ item.getUserTagged3().getFirstName() +"</b>";
			} else {
				taggedText = taggedText + "<b>"+ item.getUserTagged1().getFirstName() +"</b>, <b>"+ item.getUserTagged2().getFirstName() +"</b> and <b>"+ (item.getUserTaggedNum()-2) +" others.</b>";
			}
			
			ViewUtils.setTextOrHide(holder.firstLine, Html.fromHtml(context.getString(R.string.x_tagged_x_to_a_story_at_x, "<b>" + item.getUser().getFirstName() + "</b>", taggedText, "<b>" + item.getStory().getSpot().getName() + "</b>")));
			break;
		}
		
		
		// The second line is only written when a creation date exists.
		if (item.getCreatedAt() != null) {
			ViewUtils.setTextOrHide(holder.secondLine, context.getString(R.string.time_ago, DateUtil.timeAgo(item.getCreatedAt(), this.currentTime, this.context)));
		}
		
		// Set the image
		holder.imageView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.glyph_avatar_placeholder_small));
		// The placeholder is shown at once. The cache then loads the avatar with the small
		// rounded-drawable factory and hands the result to a callback that holds both the holder
		// and the user.
		ImageCache cache = ImageCache.getInstance(this.context, RoundedBitmapDrawableFactory.SMALL_ROUNDED_AVATAR_DRAWABLE_FACTORY);
		cache.loadDrawable(item.getUser().getImageUrl(), new SafeImageCallback(holder, item.getUser()));
	}
	
	public void clear() {
		this.model.clear();
		this.notifyDataSetChanged();
	}
	
	/**
	 * Returns 0 for any entry that is not a User, Header or EvnofenNotification.
	 */
	@Override
	public int getItemViewType(int position) {
		Object object = model.get(position);
		int result = 0;
		if (object instanceof User) {
			result = TYPE_FRIEND_REQUEST;
		} else if (object instanceof Header) {
			result = TYPE_HEADER;
		} else if (object instanceof EvnofenNotification) {
			EvnofenNotification item = (EvnofenNotification) object;
			if (item.isRead()) {
				result = TYPE_NOTIFICATIONS_READ;
			} else {				
				result = TYPE_NOTIFICATIONS;
			}
		} else {
			Log.e(LOG_TAG, "Unexpected item type");
		}

		return result;
	}
	
	/**
	 * Must exceed every value getItemViewType returns, which ranges from 0 to 4.
	 */
	@Override
	public int getViewTypeCount() {
		return 6;
	}
	
	/**
	 * Only user and notification rows are clickable; header rows are not.
	 */
	@Override
	public boolean isEnabled(int position) {
		Object object = model.get(position);
		return object instanceof User || object instanceof EvnofenNotification;
	}
	
	@Override
	public void removeItem(Object item) {
		this.model.remove(item);
		
		// Delete the notification from the provider too.
		ArrayList<EvnofenNotification> removeItems = new ArrayList<EvnofenNotification>();
		removeItems.add((EvnofenNotification)item);		
		NotificationsProvider.getInstance(this.context).removeNotificationsByUrl(removeItems);
		
		this.notifyDataSetChanged();
	}

	/**
	 * Posts to the user's follow URL. On success it shows a toast, drops the user from the list
	 * and asks the app to refresh the current user.
	 */
	private class AcceptFriendClickListener implements OnClickListener {
		private final UserHolder holder;
		private final NotificationsActivity context;
		private final User item;
		
		public AcceptFriendClickListener(UserHolder holder,
				NotificationsActivity context, User item) {
			super();
			this.holder = holder;
			this.context = context;
			this.item = item;
		}
		
		public void onClick(View v) {
			// Both buttons stay disabled while the request is in flight, so the user cannot send a
			// second accept or deny.
			this.holder.accept.setEnabled(false);
			this.holder.deny.setEnabled(false);
			
			SimpleResponseHttpTask<NotificationsActivity> task = new SimpleResponseHttpTask<NotificationsActivity>(
					context, HttpMethodType.POST, this.item.getFollowUrl(), null) {
				@Override
				protected void handlePostExecuteUI() {
					// Re-enables the buttons once the task finishes.
					super.handlePostExecuteUI();
					AcceptFriendClickListener.this.holder.accept.setEnabled(true);
					AcceptFriendClickListener.this.holder.deny.setEnabled(true);
				}
				@Override
				public void handleSuccess(ApiResponse result) {
					// UI work is skipped when the task's activity reference is null.
					if (this.activity != null) {
						Toast toast = Toast.makeText(AcceptFriendClickListener.this.context, AcceptFriendClickListener.this.context
								.getString(R.string.friend_request_accepted), Toast.LENGTH_LONG);
						toast.show();
						model.remove(AcceptFriendClickListener.this.item);
						notifyDataSetChanged();
						activity.getApp().refreshMe();
					}
				}
			};
			task.execute();
		}
	}
	
	/**
	 * Mirrors AcceptFriendClickListener, but posts to the user's decline URL and shows the denied
	 * message.
	 */
	private class DenyFriendClickListener implements OnClickListener {
		private final UserHolder holder;
		private final NotificationsActivity context;
		private final User item;
		
		public DenyFriendClickListener(UserHolder holder,
				NotificationsActivity context, User item) {
			super();
			this.holder = holder;
			this.context = context;
			this.item = item;
		}
		
		public void onClick(View v) {
			this.holder.accept.setEnabled(false);
			this.holder.deny.setEnabled(false);
			SimpleResponseHttpTask<NotificationsActivity> task = new SimpleResponseHttpTask<NotificationsActivity>(
					context, HttpMethodType.POST, this.item.getDeclineUrl(), null) {
				@Override
				protected void handlePostExecuteUI() {
					super.handlePostExecuteUI();
					DenyFriendClickListener.this.holder.accept.setEnabled(true);
					DenyFriendClickListener.this.holder.deny.setEnabled(true);
				}
				
				@Override
				public void handleSuccess(ApiResponse result) {
					if (this.activity != null) {
						Toast toast = Toast.makeText(DenyFriendClickListener.this.context, DenyFriendClickListener.this.context
								.getString(R.string.friend_request_denied), Toast.LENGTH_LONG);
						toast.show();
						model.remove(DenyFriendClickListener.this.item);
						notifyDataSetChanged();
						activity.getApp().refreshMe();
					}
				}
			};
			task.execute();

		}
	}

}
