/*
 * Backs a list whose rows are one untyped list of Header, Inviter and User objects.
 * buildInvitersList seeds such a list with a header followed by inviters. The list given to the
 * constructor is held by reference, and addFriends appends a friends header and users to it.
 * getView, getItemViewType and isEnabled each pick their behaviour from the runtime class of the
 * item at a position. Inviter rows are inflated and bound here through a holder, while headers and
 * friends are delegated to shared row helpers.
 */
package com.evnofen.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evnofen.R;
import com.evnofen.adapter.row.HeaderLightRowAdapter;
import com.evnofen.model.Header;
import com.evnofen.model.Inviter;
import com.evnofen.model.User;
import com.evnofen.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class FriendsAndInvitersAdapter extends BaseAdapter implements ListAdapter {
	private static final String LOG_TAG = "FriendsAndInvitersAdapter";
	private static final int TYPE_INVITER = 1;
	private static final int TYPE_HEADER = 2;
	private static final int TYPE_FRIEND = 3;
	
	private final Context context;
	/**
	 * Kept by reference, not copied: addFriends appends to this same list, so anyone else holding
	 * it sees the new rows.
	 */
	private final ArrayList model;

	public FriendsAndInvitersAdapter(Context context, ArrayList model) {
		this.context = context;
		this.model = model;
	}
	
	/**
	 * Returns a new list with the header at index 0 and the inviters after it, in their given
	 * order.
	 */
	public static ArrayList buildInvitersList(List<Inviter> inviters, String header) {
		ArrayList model = new ArrayList();
		model.add(new Header(header));
		model.addAll(inviters);
		return model;
	}
	
	@Override
	public int getCount() {
		return model.size();
	}

	@Override
	public Object getItem(int position) {
		return model.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		
		// An item of any other class is only logged, and the view returned stays null.
		Object object = getItem(position);
		if (object instanceof Inviter) {
			view = getInviterView((Inviter)object, convertView, parent);
		} else if (object instanceof Header) {
			view = HeaderLightRowAdapter.getHeaderView((Header)object, convertView, parent);
		} else if (object instanceof User) {
			view = ViewAdapters.getFriendView((User) object, convertView, parent);
		} else {
			Log.e(LOG_TAG, "Unexpected item type: " + object.getClass().toString());
		}
		return view;
	}

	private View getInviterView(Inviter item, View convertView, ViewGroup parent) {
		InvitersHolder holder;
		// A recycled convertView already carries its InvitersHolder as its tag; the cast relies on
		// the list passing back only views of the same view type.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_find_friends_service_type, null);
			
			holder = new InvitersHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.row_summary_image_view);
			holder.firstLine = (TextView) convertView.findViewById(R.id.row_summary_first_line);
			holder.disclosure = (ImageView) convertView.findViewById(R.id.row_summary_disclosure);
			
			convertView.setTag(holder);
		} else {
			holder = (InvitersHolder) convertView.getTag();
		}
		
		// Binding runs on both paths, so a recycled row always shows the current inviter rather
		// than the one it last held.
		bindInviterHolder(holder, item);
		
		return convertView;
	}

	private void bindInviterHolder(InvitersHolder holder, Inviter item) {
			ViewUtils.setTextOrHide(holder.firstLine, item.getName());
			holder.imageView.setImageDrawable(item.getDrawable());
			// The disclosure icon is shown on every inviter row.
			holder.disclosure.setVisibility(View.VISIBLE);
	}
	
	static class InvitersHolder {
		public ImageView imageView;
		public TextView firstLine;
		public ImageView disclosure;
	}
	
	public void addFriends(List<User> friends) {
		// A null or empty list adds nothing, so no lone friends header appears and no refresh is
		// triggered.
		if (friends != null && friends.size() > 0) {
			model.add(new Header(context.getString(R.string.friends)));
			model.addAll(friends);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Ids are 1 for inviters, 2 for headers and 3 for friends, and 0 for anything else; all
		// must stay below getViewTypeCount.
		Object object = model.get(position);
		if (object instanceof Inviter) {
			return TYPE_INVITER;
		} else if (object instanceof Header) {
			return TYPE_HEADER;
		} else if (object instanceof User) {
			return TYPE_FRIEND;
		} else {
			Log.e(LOG_TAG, "Unexpected item type");
		}

		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Must exceed the largest id from getItemViewType, so ids 0 to 3 fit under 4.
		return 4;
	}

	@Override
	public boolean isEnabled(int position) {
		// Inviters and friends can be clicked; headers and unknown items cannot.
		Object object = model.get(position);
		if (object instanceof Inviter) {
			return true;
		} else if (object instanceof User) {
			return true;
		} else if (object instanceof Header) {
			return false;
		} else {
			Log.e(LOG_TAG, "Unexpected item type");
		}
		
		return false;
	}
}
