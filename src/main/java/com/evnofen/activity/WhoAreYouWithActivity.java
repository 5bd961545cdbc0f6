/*
 * Builds a screen for choosing who is with the user at a spot, either for a new story (a SPOT
 * extra) or for an existing story (loaded from a STORY_ID extra). bind empties the friend
 * container and fills it with the spot row, the users already in the story, the current user's row
 * and, depending on the story's participation state, an autocomplete field and a next button. Each
 * pick from the autocomplete adds a removable row and appends to taggedFriends, which the adapter
 * also holds and passes to the provider query along with the typed text. The next button hands
 * that list to a task that creates a story or tags into one. The list survives instance-state
 * saves, and a receiver registered between onResume and onPause re-runs the filter when friends
 * are updated.
 */
package com.evnofen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.evnofen.R;
import com.evnofen.adapter.SimpleViewHolder;
import com.evnofen.adapter.row.ActionRowAdapter;
import com.evnofen.adapter.row.HeaderLightRowAdapter;
import com.evnofen.graphics.drawable.RoundedBitmapDrawableFactory;
import com.evnofen.image.callback.SafeImageCallback;
import com.evnofen.model.Header;
import com.evnofen.model.Spot;
import com.evnofen.model.Story;
import com.evnofen.model.TaggableFriend;
import com.evnofen.model.User;
import com.evnofen.provider.TaggableFriendsProvider;
import com.evnofen.service.StoryHelper;
import com.evnofen.service.sync.TaggableFriendSyncService;
import com.evnofen.task.CreateStoryTask;
import com.evnofen.task.RemoveTagTask;
import com.evnofen.task.TagFriendsTask;
import com.evnofen.util.DialogUtil;
import com.evnofen.util.ImageCache;
import com.evnofen.util.ImageViewSafeImageCallback;
import com.evnofen.util.StringUtil;
import com.evnofen.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class WhoAreYouWithActivity extends EvnofenActionBarActivity<WhoAreYouWithActivity> {
    public static final String LOG_TAG = "WhoAreYouWithActivity";

    /**
     * Child index for the current user's row; 0 places it ahead of the header and already-there
     * rows, which bind adds before calling bindCurrentUser.
     */
    private static final int INDEX_TO_ADD_SELF = 0;

    /**
     * Index for each newly picked friend. With the self row at 0, a container [self, header, A]
     * becomes [self, new, header, A], so later picks appear above earlier ones.
     */
    private static final int INDEX_TO_ADD_NEW_FRIENDS = 1;

    private static final String BUNDLE_KEY_TAGGED_FRIENDS = "BUNDLE_KEY_TAGGED_FRIENDS";

    private static final String ADDING_USER_SELF = "ADDING_USER_SELF";

    public static final int REQUEST_CODE_SPOT_SELECTION = 1;

    /**
     * Picks made on this screen. The adapter keeps this same list reference, the create and tag
     * tasks receive it, and it is written to and read from instance state.
     */
    private ArrayList<TaggableFriend> taggedFriends;

    private WhoAreYouWithAdapter adapter;

    private FriendsUpdatedReceiver friendsUpdatedReceiver;

    private Story story;

    /**
     * Set true when the current user's add button starts a tag task, and carried across
     * instance-state saves.
     */
    private boolean actionsToUserSelf;

    /**
     * Starts the sync service only on a hard refresh and only when it is not already running, so
     * the HardRefresh extra is always true here; a soft refresh does nothing.
     */
    @Override
    protected void refresh(boolean hardRefresh) {
        if (!getApp().isServiceRunning(TaggableFriendSyncService.class) && hardRefresh) {
            Intent intent = new Intent(this, TaggableFriendSyncService.class);
            intent.putExtra("HardRefresh", hardRefresh);
            startService(intent);
        }
    }

    /**
     * Created here so the list already exists when onRestoreInstanceState appends to it.
     */
    public WhoAreYouWithActivity() {
        this.taggedFriends = new ArrayList<TaggableFriend>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_add_friends);
        // The layout must be set before bind, because bind looks up every view by id.
        bind();
    }

    /**
     * Clears the container first, so calling bind again rebuilds the rows instead of adding
     * duplicates.
     */
    public void bind() {
        ((ViewGroup) findViewById(R.id.bl_add_friends_container)).removeAllViews();

        Spot spot = null;
        boolean showCurrentUserViewAddToStoryButton = false;
        boolean showCurrentUserRemoveFromStoryButton = false;
        boolean showCurrentUser = true;
        boolean showAutoComplete = true;
        boolean showNextButton = true;
        boolean createNewStoryWithNext = true;
        // A STORY_ID extra selects the existing-story path; otherwise the intent must carry a SPOT
        // extra. getExtras is assumed non-null on both paths.
        if (getIntent().getExtras().containsKey("STORY_ID")) {
            this.story = StoryHelper.getStory(getApp(), getIntent().getExtras().getString("STORY_ID"));
            spot = story.getSpot();
            bindAlreadyThereUsers(story.getUsers());

            // joined shows the autocomplete, the self row with a leave button, and a next button
            // that tags into the story. can_join shows only the self row with an add button. Any
            // other state leaves just the spot and the already-there users.
            switch (story.getPartcipationState()){
                case joined: showAutoComplete = true; showCurrentUser=true;  showNextButton=true;showCurrentUserRemoveFromStoryButton=true; createNewStoryWithNext=false;break;
                case can_join: showAutoComplete = false; showCurrentUser=true; showCurrentUserViewAddToStoryButton=true; showNextButton=false;showCurrentUserRemoveFromStoryButton=false; createNewStoryWithNext=false;break;                                 default:showAutoComplete = false; showCurrentUser=false;                                                                  showNextButton=false;showCurrentUserRemoveFromStoryButton=false; createNewStoryWithNext=false; break;
            }
        } else {
            // On the new-story path the defaults stand: autocomplete, a self row without buttons,
            // and a next button that creates a story. story stays null here.
            spot = (Spot)getIntent().getExtras().get("SPOT");
        }
        bindSpotToRow(spot);
        // bindCurrentUser runs after bindAlreadyThereUsers but inserts at index 0, so the self row
        // still ends up first.
        if(showCurrentUser){bindCurrentUser(showCurrentUserViewAddToStoryButton,showCurrentUserRemoveFromStoryButton);}
        if(showAutoComplete){configureAutoComplete();}
        // story is null only on the new-story path, where createNewStoryWithNext is true, so the
        // tagging listener never reads a null story.
        if(showNextButton){bindNextButton(spot, story, createNewStoryWithNext);}
    }

    private void bindNextButton(final Spot spot, final Story story, boolean createNewStoryWithNext) {
        findViewById(R.id.bl_add_friends_button_next).setVisibility(View.VISIBLE);

        // Exactly one listener is set: create a new story at the spot, or post tags to the
        // existing story.
        if(createNewStoryWithNext){
        findViewById(R.id.bl_add_friends_button_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the live taggedFriends list, so the task gets whatever is selected at the
                // moment of the click.
                new CreateStoryTask(WhoAreYouWithActivity.this, spot, taggedFriends).execute();
            }
        });
        }else{
            findViewById(R.id.bl_add_friends_button_next).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts to the story's users sub-resource with every friend picked on this
                    // screen.
                    new TagFriendsTask(WhoAreYouWithActivity.this, story.getUrl() + "/users", taggedFriends, true).execute();
                }
            });

        }

    }

    /**
     * The adapter starts from the provider's full friend cursor and shares taggedFriends and story
     * with this activity. The comma tokenizer lets several names be typed, but each pick clears
     * the field.
     */
    private void configureAutoComplete() {
        findViewById(R.id.add_friends_auto_complete_container).setVisibility(View.VISIBLE);
        final MultiAutoCompleteTextView multiAutoCompleteTextView = (MultiAutoCompleteTextView) findViewById(R.id.add_friends_auto_complete);
        adapter = new WhoAreYouWithAdapter(WhoAreYouWithActivity.this, TaggableFriendsProvider.getInstance(this).getTaggableFriends(), taggedFriends, story);
        multiAutoCompleteTextView.setAdapter(adapter);
        multiAutoCompleteTextView.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        multiAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Branches on the row's type column: 1 is a friend, 2 is the invite row. A type-3
                // still-loading row does nothing on click.
                switch (adapter.getItemViewType(position)) {
                    // friend row
                    case 1:
                        // getItemAtPosition returns the adapter's cursor already moved to that
                        // row, which fromCursor reads.
                        TaggableFriend friend = TaggableFriend.fromCursor((Cursor) parent.getItemAtPosition(position));
                        bindFriendToView(friend, true, INDEX_TO_ADD_NEW_FRIENDS, false, false);
                        taggedFriends.add(friend);
                        // Rebuilds the adapter's filter list so the next query receives the new
                        // pick; the field is cleared afterwards.
                        adapter.refreshFilterList();
                        multiAutoCompleteTextView.setText("");
                        break;

                    // invite action row
                    case 2:
                        multiAutoCompleteTextView.setText("");
                        Intent intent = new Intent(getActivity(), InvitersActivity.class);
                        getActivity().startActivity(intent);
                        break;
                }
            }
        });
        adapter.refreshFilterList();
    }

    private void bindCurrentUser(boolean showCurrentUserViewAddToStoryButton, boolean showCurrentUserRemoveFromStoryButton) {
        // The self row is built from the current user's view. It is not removable and goes in at
        // index 0, carrying any add or leave button that bind requested.
        bindFriendToView(new TaggableFriend(getApp().getCurrentUserProvider().getUserView()), false, INDEX_TO_ADD_SELF, showCurrentUserViewAddToStoryButton, showCurrentUserRemoveFromStoryButton);
    }

    private void bindSpotToRow(Spot spot) {
        ViewUtils.setTextOrHide(((TextView) findViewById(R.id.row_summary_first_line)), spot.getName());
        ((ImageView) findViewById(R.id.row_summary_image_view)).setImageResource(R.drawable.glyph_stamp_placeholder_small);
        // The placeholder set just above shows until the cached or downloaded image arrives
        // through the callback.
        ImageCache.getInstance(this).loadDrawable(spot.getListImageUrl(), new ImageViewSafeImageCallback((ImageView) findViewById(R.id.row_summary_image_view)));
    }

    /**
     * Builds a row and attaches, as asked, a local remove button for a picked friend, an add-self
     * button, or a leave-story button, then inserts it at the given index. The local and leave
     * buttons share one view, so a row shows at most one kind of remove action.
     */
    private void bindFriendToView(final TaggableFriend friend, boolean removable, int indexToAddNewFriends, boolean showAddSelfButton, boolean showRemoveButton) {
        final ViewGroup friendRow = createBasicUserRow(friend);

        if(removable){
            addRemoveButtonForFriend(friend, friendRow);
        }

        if(showAddSelfButton){
            friendRow.findViewById(R.id.row_who_are_you_with_add).setVisibility(View.VISIBLE);
            friendRow.findViewById(R.id.row_who_are_you_with_add).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<TaggableFriend> friends = new ArrayList<TaggableFriend>();
                    friends.add(new TaggableFriend(getApp().getCurrentUserProvider().getUserView()));
                    // Recorded before the task starts so it is included if the state is saved
                    // while the task runs.
                    actionsToUserSelf=true;
                    new TagFriendsTask(WhoAreYouWithActivity.this, story.getUrl() + "/users", friends, false).execute();
                }
            });
        }
        if(showRemoveButton){
            friendRow.findViewById(R.id.row_who_are_you_with_remove).setVisibility(View.VISIBLE);
            friendRow.findViewById(R.id.row_who_are_you_with_remove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog reads its listeners from DialogUtil, so both are registered
                    // before showDialog. On cancel both are cleared, so a later dialog does not
                    // reuse them.
                    DialogUtil.setOnPositiveButtonListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ArrayList<TaggableFriend> friends = new ArrayList<TaggableFriend>();
                            friends.add(new TaggableFriend());
                            // Removes the current user from the story through the story's URL,
                            // passing the story itself along.
                            new RemoveTagTask(WhoAreYouWithActivity.this, story.getUrl(), getApp().getCurrentUserProvider().getUserView(), story).execute();
                        }
                    });
                    DialogUtil.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            DialogUtil.removeOnCancelListener();
                            DialogUtil.removeOnPositiveButtonListener();
                        }
                    });
                    showDialog(DialogUtil.DIALOG_REMOVE_FROM_STORY);
                }
            });
        }

        final ViewGroup friendListContainer = ((ViewGroup) findViewById(R.id.bl_add_friends_container));
        // addView throws if the index is greater than the current child count, so the index must
        // fit the rows already bound.
        friendListContainer.addView(friendRow, indexToAddNewFriends);
    }

    /**
     * Removal is local: the friend leaves the list at once, and the row fades out and is then set
     * to GONE. The view stays in the container and still counts toward later insertion indexes.
     */
    private void addRemoveButtonForFriend(final TaggableFriend friend, final ViewGroup friendRow) {
        friendRow.findViewById(R.id.row_who_are_you_with_remove).setVisibility(View.VISIBLE);
        friendRow.findViewById(R.id.row_who_are_you_with_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on TaggableFriend equality and removes only the first matching entry.
                taggedFriends.remove(friend);
                // The next suggestion query gets the shortened list.
                adapter.refreshFilterList();
                Animation animation = AnimationUtils.loadAnimation(WhoAreYouWithActivity.this, R.anim.fade_out);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        friendRow.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
                friendRow.startAnimation(animation);
            }
        });
    }

    /**
     * Shared row for picked friends, the current user and already-there users. A tap opens the
     * user's profile only when the friend has a non-empty URL.
     */
    private ViewGroup createBasicUserRow(final TaggableFriend friend) {
        // Inflated with no parent; layout parameters are applied when the row is added to the
        // container.
        final ViewGroup friendRow = (ViewGroup) getLayoutInflater().inflate(R.layout.row_friends_where_are_you, null);
        ViewUtils.setTextOrHide(((TextView) friendRow.findViewById(R.id.row_summary_first_line)), friend.getName());
        ImageCache.getInstance(this, RoundedBitmapDrawableFactory.SMALL_ROUNDED_AVATAR_DRAWABLE_FACTORY).loadDrawable(friend.getImageUrl(), new ImageViewSafeImageCallback((ImageView) friendRow.findViewById(R.id.row_summary_image_view)));

        friendRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtil.isNullOrEmpty(friend.getUrl())) {
                    Intent intent = new Intent(WhoAreYouWithActivity.this, UserActivity.class);
                    intent.putExtra("USER", new User(friend));
                    startActivity(intent);
                }
            }
        });
        return friendRow;
    }

    private void bindAlreadyThereUsers(List<User> users) {        
        // When the current user is in the story, one entry in users is the user, so at least one
        // other person is needed. For users [me, A], size 2 > 1 shows the header and A; for [me],
        // size 1 shows nothing.
        int minSize = 0;
        if(story.isPartOfStory(getApp().getCurrentUserProvider().getUrl())){minSize=1;}        
      
        if (users != null && users.size() > minSize) {
            final ViewGroup friendListContainer = ((ViewGroup) findViewById(R.id.bl_add_friends_container));
            View headerView = HeaderLightRowAdapter.getHeaderView(new Header(getString(R.string.people_already_here)), null, friendListContainer);
            friendListContainer.addView(headerView);
    
            String usersMeUrl = getApp().getCurrentUserProvider().getUrl();
            for (User u : users) {
                // The current user is skipped by URL comparison, so every user here needs a
                // non-null URL.
                if (!u.getUrl().equals(usersMeUrl)) {                
                    bindAlreadyThereUserToView(new TaggableFriend(u));
                }
            }
        }
    }

    private void bindAlreadyThereUserToView(final TaggableFriend friend) {
        final ViewGroup friendRow = createBasicUserRow(friend);

        final ViewGroup friendListContainer = ((ViewGroup) findViewById(R.id.bl_add_friends_container));
        friendListContainer.addView(friendRow);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored as an array because the bundle holds Parcelable arrays, so each TaggableFriend
        // must be Parcelable.
        outState.putParcelableArray(BUNDLE_KEY_TAGGED_FRIENDS, taggedFriends.toArray(new TaggableFriend[taggedFriends.size()]));
        outState.putBoolean(ADDING_USER_SELF, actionsToUserSelf);
        super.onSaveInstanceState(outState);
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		
		// The null check keeps a second onResume from registering another receiver.
		if (friendsUpdatedReceiver == null) {
			friendsUpdatedReceiver = new FriendsUpdatedReceiver();
			
			registerReceiver(friendsUpdatedReceiver, new IntentFilter("INTENT_ACTION_FRIENDS_UPDATED"));
		}
	}
    
    @Override
	protected void onPause() {
		super.onPause();
		
		if (friendsUpdatedReceiver != null) {
			// Unregistered on every pause and reset to null, so the next onResume registers a
			// fresh receiver.
			unregisterReceiver(friendsUpdatedReceiver);
			
			friendsUpdatedReceiver = null;
		}
	}

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so bind has already built the base rows. The restored friends are
        // appended to the list and then re-inserted at index 1.
        for (Parcelable parcel : savedInstanceState.getParcelableArray(BUNDLE_KEY_TAGGED_FRIENDS)) {
            taggedFriends.add((TaggableFriend) parcel);
        }
        for (TaggableFriend friend : taggedFriends) {
            bindFriendToView(friend, true, INDEX_TO_ADD_NEW_FRIENDS, false, false);
        }
        // The adapter exists only when the autocomplete was configured; otherwise only the list
        // and rows are restored.
        if (adapter != null) {
            adapter.refreshFilterList();
        }
        // Restores the add-self flag saved in onSaveInstanceState.
        actionsToUserSelf = savedInstanceState.getBoolean(ADDING_USER_SELF);
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Cursor adapter whose rows carry a type column. Friend rows come from the provider query;
     * when there are no friends, a one-row MatrixCursor stands in.
     */
    private static class WhoAreYouWithAdapter extends CursorAdapter {

        private final List<TaggableFriend> taggedFriendsToAdd;
        private final Context context;
        private LayoutInflater mInflater;
        /**
         * Story users followed by picked friends, rebuilt whole on each refresh and passed to
         * every provider query.
         */
        private final List<TaggableFriend> itemsToFilter = new ArrayList<TaggableFriend>();
        private final Story story;

        public WhoAreYouWithAdapter(Context context, Cursor c, List<TaggableFriend> taggedFriendsToAdd, Story story) {
            super(context, c);
            this.context = context;
            this.taggedFriendsToAdd = taggedFriendsToAdd;
            this.story=story;
            mInflater = LayoutInflater.from(context);
            refreshFilterList();
        }

        // Row types: 1 = friend, 2 = invite action row, 3 = still loading
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View v;
            // The type column chooses the layout: 2 uses the action-row view, 1 a summary row with
            // a Holder, and any other value the load-more row.
            switch (cursor.getInt(cursor.getColumnIndex("type"))) {
                case 2:
                    v = ActionRowAdapter.newView(context);
                    break;

                case 1:
                    v = mInflater.inflate(R.layout.row_summary, null);
                    Holder hFriend = new Holder();
                    hFriend.imageView = (ImageView) v.findViewById(R.id.row_summary_image_view);
                    hFriend.firstLine = (TextView) v.findViewById(R.id.row_summary_first_line);
                    v.setTag(hFriend);
                    break;

                default:
                    v = mInflater.inflate(R.layout.row_load_more, null);
                    Holder hOther = new Holder();
                    hOther.firstLine = (TextView) v.findViewById(R.id.row_simple_text);
                    v.setTag(hOther);
                    break;
            }
            return v;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            switch (type) {
                case 2:
                    ActionRowAdapter.bind((ActionRowAdapter.ActionRowHolder) view.getTag(),
                    context.getResources().getDrawable(R.drawable.glyph_button_add),
                    context.getString(R.string.taggable_no_friends));
                    break;

                case 1:
                    TaggableFriend item = TaggableFriend.fromCursor(cursor);
                    Holder holder = (Holder) view.getTag();
                    holder.hashCode = item.hashCode();
                    ViewUtils.setTextOrHide(holder.firstLine, item.getName());
                    // Views are recycled, so the placeholder is reset before the load; otherwise a
                    // row could show the previous friend's avatar until the new one arrives.
                    holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.glyph_avatar_placeholder_small));
                    ImageCache.getInstance(context, RoundedBitmapDrawableFactory.SMALL_ROUNDED_AVATAR_DRAWABLE_FACTORY).loadDrawable(item.getImageUrl(), new SafeImageCallback(holder, item));
                    break;

                case 3:
                    Holder holder2 = (Holder) view.getTag();
                    ViewUtils.setTextOrHide(holder2.firstLine, context.getResources().getString(R.string.taggable_still_receiving));
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Moves the shared cursor as a side effect, so position must be a valid row.
            getCursor().moveToPosition(position);
            return getCursor().getInt(getCursor().getColumnIndex("type"));
        }

        @Override
        public int getViewTypeCount() {
            // The type values 1 to 3 are returned directly as view types, and Android requires
            // each to be below this count, so 3 needs a count of 4.
            return 4;
        }

        /**
         * Clears and rebuilds the list so that removals are reflected. Duplicates between story
         * users and picks are kept.
         */
        public void refreshFilterList() {
            itemsToFilter.clear();
            itemsToFilter.addAll(generateTaggedUsersFromStory());
            itemsToFilter.addAll(taggedFriendsToAdd);
        }

        public void requery() {}

        @Override
        public CharSequence convertToString(Cursor cursor) {
            // Supplies the text placed in the field when a suggestion is chosen; the click
            // listener then clears it.
            return cursor.getString(cursor.getColumnIndex("first_name"));
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {

            Cursor c;
            // Runs on the filter's background thread; the provider query gets the typed constraint
            // and the filter list.
            if (TaggableFriendsProvider.getInstance(context).getNumberTaggableFriends() > 0) {
                c = TaggableFriendsProvider.getInstance(context).getTaggableFriends(constraint, itemsToFilter);
            } else {
                // No friends yet: show a single "still loading" or "invite" row
                MatrixCursor cs = new MatrixCursor(TaggableFriendsProvider.Columns);
                if (((WhoAreYouWithActivity) context).getApp().isServiceRunning(TaggableFriendSyncService.class)) {
                    // Values follow the column order of TaggableFriendsProvider.Columns, with the
                    // type last: 3 while the sync service runs, otherwise 2 for the invite row.
                    cs.addRow(new Object[]{1, constraint, "", null, null, null, 3});
                } else {
                    cs.addRow(new Object[]{1, constraint, "", null, null, null, 2});
                }
                c = cs;
            }
            return c;
        }

        private List<TaggableFriend> generateTaggedUsersFromStory() {
            ArrayList<TaggableFriend> result = new ArrayList<TaggableFriend>();
            // A null story, as on the new-story path, gives an empty list.
            if (story != null){for(User u:story.getUsers()){
                result.add(new TaggableFriend(u));
            }}
            return result;
        }



        /**
         * Adds the text view to the base holder; friend rows fill both fields, the load-more row
         * fills only firstLine.
         */
        static class Holder extends SimpleViewHolder {
            TextView firstLine;
        }
    }

    /**
     * Non-static so it can look up the activity's views.
     */
    public class FriendsUpdatedReceiver extends BroadcastReceiver {

		public static final String LOG_TAG = "FriendsUpdatedReceiver";
		
		@Override
		public synchronized void onReceive(Context context, Intent intent) {
			// Repopulate adapter if we were loading with what was entered in text field
			MultiAutoCompleteTextView multiAutoCompleteTextView = (MultiAutoCompleteTextView) findViewById(R.id.add_friends_auto_complete);
			// The filter is re-run only when the field holds text, since an empty field has no
			// suggestions to refresh.
			if (multiAutoCompleteTextView.getText().length() > 0) {
				CursorAdapter adapter = (CursorAdapter) multiAutoCompleteTextView.getAdapter();
				// Restarting the filter runs runQueryOnBackgroundThread again, which can now
				// return friend rows instead of the loading or invite row.
				adapter.getFilter().filter(multiAutoCompleteTextView.getText());
			}
		}
		
	}
}
