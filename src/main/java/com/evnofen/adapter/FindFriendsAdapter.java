/*
 * Builds a flat item list of sections, each a Header, an optional AddAllButton and its users, and
 * renders each item by its class; getItemViewType uses the same class tests so recycled views
 * match the row kind. The model list given to the constructor is kept and edited in place:
 * removeAllUsersFromList and removeAllInviteesFromList strip a section after the activity's
 * add-all action, which the button rows start through executeAddAllUsers or executeAddAllInvitees.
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
import com.evnofen.activity.FindFriendsActivity;
import com.evnofen.adapter.row.HeaderLightRowAdapter;
import com.evnofen.model.Header;
import com.evnofen.model.InviteFriendUser;
import com.evnofen.model.User;
import com.evnofen.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter of the friend finder over a mixed list of Header, add-all button, User and
 * InviteFriendUser items; each item's class picks the row view and its view type. Only users can
 * be clicked as rows, the button rows handle their own clicks.
 */
public class FindFriendsAdapter extends BaseAdapter implements ListAdapter {
    private static final String LOG_TAG = "FindFriendsAdapter";
    /**
     * View type numbers; getViewTypeCount must stay above the highest of them.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_BUTTON = 2;
    private static final int TYPE_USER = 3;
    private static final int TYPE_INVITEE = 4;

    private final FindFriendsActivity activity;
    /**
     * Raw list of mixed item kinds; it is the caller's list itself, not a copy, so removals here
     * change it too.
     */
    private final ArrayList model;

    public FindFriendsAdapter(FindFriendsActivity activity, ArrayList model) {
        this.activity = activity;
        this.model = model;
    }

    /**
     * Users found through an address book: a friends section with a "request all" button, then an
     * invite section with an "invite all" button. Null or empty lists leave their section out.
     */
    public static ArrayList buildFriendsList(Context context, ArrayList<User> users, ArrayList<InviteFriendUser> invitees) {
        // A fresh list on each call, which the adapter will later edit in place.
        ArrayList model = new ArrayList();
        addSection(model, context.getString(R.string.friends), new AddAllButton(false), users);
        // The friends section always comes before the invite section when both are present.
        addSection(model, context.getString(R.string.invite_friends), new AddAllButton(true), invitees);
        return model;
    }

    /**
     * Users from Facebook or Twitter get the "request all" button; results of a name search are
     * listed under their header without it.
     */
    public static ArrayList buildFriendsList(Context context, ArrayList<User> users, boolean isNotSearch) {
        ArrayList model = new ArrayList();
        if (isNotSearch) {
            addSection(model, context.getString(R.string.friends), new AddAllButton(false), users);
        } else {
            // Search results get the people header and no add-all button, since the button is
            // passed as null.
            addSection(model, context.getString(R.string.people), null, users);
        }
        return model;
    }

    private static void addSection(ArrayList model, String header, AddAllButton button, List items) {
        if (items != null && items.size() > 0) {
            model.add(new Header(header));
            if (button != null) {
                model.add(button);
            }
            model.addAll(items);
        }
    }

    /**
     * Called once all users were requested: drops them with their button and header.
     */
    public void removeAllUsersFromList() {
        removeSection(User.class, false);
    }

    /**
     * Called once all invitees were invited: drops them with their button and header.
     */
    public void removeAllInviteesFromList() {
        removeSection(InviteFriendUser.class, true);
    }

    /**
     * Walks from the end, so a header is checked after the rows below it are gone and is removed
     * when nothing but another header or the end of the list follows it.
     */
    private void removeSection(Class<?> itemClass, boolean invitees) {
        // For example, with [friends header, request button, U1, invite header, invite button,
        // V1], removing users takes U1 at i=2 and the request button at i=1, then the friends
        // header at i=0 because the invite header now follows it, leaving the invite section
        // whole. A header is checked only against the item after it, so a header still followed by
        // rows stays.
        for (int i = model.size() - 1; i >= 0; i--) {
            Object object = model.get(i);
            if (itemClass.isInstance(object)
                    || (object instanceof AddAllButton && ((AddAllButton) object).invitees == invitees)
                    || (object instanceof Header && (i + 1 == model.size() || model.get(i + 1) instanceof Header))) {
                model.remove(i);
            }
        }
        // One redraw after the whole pass, not one per removed item.
        notifyDataSetChanged();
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
        // Every row reports id 0, so ids never tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        Object object = getItem(position);
        if (object instanceof User) {
            view = ViewAdapters.getFriendView((User) object, convertView, parent);
        } else if (object instanceof InviteFriendUser) {
            view = getInviteeView((InviteFriendUser) object, convertView, parent);
        } else if (object instanceof Header) {
            view = HeaderLightRowAdapter.getHeaderView((Header) object, convertView, parent);
        } else if (object instanceof AddAllButton) {
            view = getButtonView((AddAllButton) object, convertView, parent);
        } else {
            Log.e(LOG_TAG, "Unexpected item type: " + object.getClass().toString());
        }
        return view;
    }

    private View getInviteeView(InviteFriendUser item, View convertView, ViewGroup parent) {
        InviteeHolder holder;
        if (convertView == null) {
            // The placeholder avatar is set only when the row is created; binding never changes
            // it, so recycled invitee rows keep it.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_summary, null);
            holder = new InviteeHolder();
            holder.firstLine = (TextView) convertView.findViewById(R.id.row_summary_first_line);
            holder.secondLine = (TextView) convertView.findViewById(R.id.row_summary_second_line);
            ((ImageView) convertView.findViewById(R.id.row_summary_image_view)).setImageResource(R.drawable.glyph_avatar_placeholder_small);
            convertView.setTag(holder);
        } else {
            holder = (InviteeHolder) convertView.getTag();
        }

        ViewUtils.setTextOrHide(holder.firstLine, item.getName());
        ViewUtils.setTextOrHide(holder.secondLine, item.getEmail());
        return convertView;
    }

    private View getButtonView(final AddAllButton button, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only the layout is reused; the label and the click listener are set again on every
            // bind, so a recycled button row acts for its current item.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_find_friends_button, null);
        }

        ((TextView) convertView.findViewById(R.id.row_button_textview)).setText(
                button.invitees ? R.string.invite_all_friends : R.string.request_all_friends);
        convertView.findViewById(R.id.row_button_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag chosen when the section was built decides which add-all action the
                // activity runs.
                if (button.invitees) {
                    activity.executeAddAllInvitees();
                } else {
                    activity.executeAddAllUsers();
                }
            }
        });
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the same model as getView, so the type always matches the row view built for the
        // item.
        Object object = model.get(position);
        if (object instanceof Header) {
            return TYPE_HEADER;
        } else if (object instanceof AddAllButton) {
            return TYPE_BUTTON;
        } else if (object instanceof User) {
            return TYPE_USER;
        } else if (object instanceof InviteFriendUser) {
            return TYPE_INVITEE;
        }
        // Any other item class falls back to type 0, which getViewTypeCount still counts.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // One more than the highest type constant, so types 0 to 4 are all valid indexes.
        return 5;
    }

    @Override
    public boolean isEnabled(int position) {
        return model.get(position) instanceof User;
    }

    /**
     * Marker item for the row with the "request all" (users) or "invite all" (invitees) button.
     */
    private static class AddAllButton {
        /**
         * True for the invite-all button, false for request-all; removeSection matches buttons by
         * this flag.
         */
        private final boolean invitees;

        public AddAllButton(boolean invitees) {
            this.invitees = invitees;
        }
    }

    /**
     * Held in the tag of each invitee row so rebinding reuses its two text views.
     */
    static class InviteeHolder {
        TextView firstLine;
        TextView secondLine;
    }
}
