/*
 * Shows a list of people to befriend or invite, picked by how the activity was started: a search
 * query, a facebook or twitter view link, or a URL passed in the extras, which may also read the
 * device's address-book emails. initialize sets searchQuery, findFriendsUrl and emailAddresses
 * from the intent, and refresh builds a request from those three fields and runs FindFriendsTask.
 * The task splits the JSON reply into users and contacts and calls bind, which stores both lists
 * and builds the adapter. The add-all and invite-all methods read those stored lists, so they
 * depend on a successful bind first. Redirect replies go to the browser instead of bind.
 */
package com.evnofen.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts.ContactMethods;
import android.provider.Contacts.People;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evnofen.R;
import com.evnofen.adapter.FindFriendsAdapter;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.ApiResponse;
import com.evnofen.model.InviteFriendUser;
import com.evnofen.model.NameEmailPair;
import com.evnofen.model.User;
import com.evnofen.service.sync.TaggableFriendSyncService;
import com.evnofen.task.AddAllInviteesTask;
import com.evnofen.task.AddAllUsersTask;
import com.evnofen.task.ListingTask;
import com.evnofen.util.HttpMethodType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindFriendsActivity extends EvnofenActionBarActivity<FindFriendsActivity> {
	private static final String LOG_TAG = "FindFriendsActivity";

	/**
	 * getRedirectUrl appends "facebook" or "twitter" to this, and those are the last path segments
	 * that parseViewableIntent matches.
	 */
	private static final String REDIRECT_BASE = "evnofen://findfriends/";

	private String searchQuery;
	private String findFriendsUrl;
	/**
	 * When non-null, refresh switches from a GET to a gzipped POST that carries these pairs.
	 */
	private List<NameEmailPair> emailAddresses;

	private ArrayList<User> users;
	private ArrayList<InviteFriendUser> invitees;
	private FindFriendsAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_list);
		initialize(getIntent());
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after onCreate has already called initialize, so the fields are set before the
		// first request.
		refresh(false);
	}

	@Override
    protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initialize(intent);
		// The activity can be reused with a new intent, so the fields are rebuilt and the list is
		// fetched again.
		refresh(false);
    }
	
	private void initialize(Intent intent) {
		if (intent != null && Intent.ACTION_SEARCH.equals(intent.getAction())) {
			searchQuery = intent.getStringExtra(SearchManager.QUERY);
			findFriendsUrl = "/inviters/search.json";
			// Cleared so that an earlier address-book load does not turn this search into a POST.
			emailAddresses = null;
		} else if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
			// Only findFriendsUrl changes here, and searchQuery and emailAddresses keep their
			// earlier values.
			parseViewableIntent(intent);
		} else if (intent != null) {
			// Needs extras holding FIND_FRIENDS_URL; the address book is read only for the
			// addressbook URL.
			findFriendsUrl = intent.getExtras().getString("FIND_FRIENDS_URL");
			emailAddresses = findFriendsUrl.equals("/inviters/addressbook.json") ? retrieveEmailAddresses() : null;
		}
	}

	private void bind(ArrayList<User> users, ArrayList<InviteFriendUser> response) {
		ListView listView = (ListView) findViewById(R.id.list_view);
		this.users = users;
		this.invitees = response;

		// A non-null contacts list selects the invitee form of the list. Otherwise the flag is
		// true only when this is not a search.
		if(response != null) {
			adapter = new FindFriendsAdapter(this, FindFriendsAdapter.buildFriendsList(this, users, invitees));
		} else {
			adapter = new FindFriendsAdapter(this, FindFriendsAdapter.buildFriendsList(this, users, searchQuery == null));
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getItemAtPosition(position);
				// Only User rows open a profile; clicks on any other row type do nothing.
				if (item != null && item instanceof User) {
					User user = (User) item;
					Intent intent = new Intent(FindFriendsActivity.this, UserActivity.class);
					intent.putExtra("USER", user);
					startActivity(intent);
				}
			}
		});

		listView.setAdapter(adapter);
	}

	private void parseViewableIntent(Intent intent) {
		Uri data = intent.getData();

		// The intent must carry a URI. A segment other than facebook or twitter leaves
		// findFriendsUrl unchanged.
		if (data.getLastPathSegment().equals("facebook")) {
			findFriendsUrl = "/inviters/facebook.json";
		} else if (data.getLastPathSegment().equals("twitter")) {
			findFriendsUrl = "/inviters/twitter.json";
		}
	}

	private String getRedirectUrl(String url) {
		return url == null ? null :
			url.equals("/inviters/facebook.json") ? REDIRECT_BASE + "facebook" :
			url.equals("/inviters/twitter.json") ? REDIRECT_BASE + "twitter" :
			null;
	}

	/**
	 * Returns one pair per email row, sorted by contact name. It returns an empty list when the
	 * cursor has no rows.
	 */
	List<NameEmailPair> retrieveEmailAddresses() {
		Cursor cursor = managedQuery(ContactMethods.CONTENT_EMAIL_URI,
				new String[] {
						People.NAME,
						ContactMethods.DATA
				},
				null,
				null,
				ContactMethods.NAME + " ASC");

		List<NameEmailPair> nameEmails = new ArrayList<NameEmailPair>(cursor.getCount());

		if (cursor.moveToFirst()) {
			// Column indexes are looked up once, before the loop, rather than once per row.
			final int COLUMN_INDEX_EMAIL = cursor.getColumnIndex(ContactMethods.DATA);
			final int COLUMN_INDEX_NAME = cursor.getColumnIndex(ContactMethods.NAME);
			do {
				nameEmails.add(new NameEmailPair(cursor.getString(COLUMN_INDEX_NAME), cursor.getString(COLUMN_INDEX_EMAIL)));
			} while (cursor.moveToNext());
		}

		return nameEmails;
	}

	@Override
	protected void refresh(boolean performHardRefresh) {
		NameValuePair[] params = null;
		String redirectUrl = getRedirectUrl(findFriendsUrl);

		Map<String, Object> options = new HashMap<String, Object>();
		options.put("NO_HANDLE_REDIRECTS", "true");
		if (emailAddresses != null) {
			options.put("OPTION_CUSTOM_BODY", getCustomBody());
			// The address-book upload gets a longer timeout of 120 * 1000 = 120000.
			options.put("OPTION_TIMEOUT", 120 * 1000);
			// On this path params stays null; the data goes only in the custom body.
			new FindFriendsTask(
					this,
					HttpMethodType.GZIPPED_CUSTOM_POST,
					findFriendsUrl,
					params,
					options)
			.execute();
		} else {
			params = redirectUrl != null ? new NameValuePair[] { new BasicNameValuePair("redirect_url", redirectUrl) } :
				searchQuery != null ? new NameValuePair[] { new BasicNameValuePair("q", searchQuery) } :
				new NameValuePair[0];

			new FindFriendsTask(
					this,
					HttpMethodType.GET,
					findFriendsUrl,
					params,
					options)
			.execute();
		}
	}

    public void removeAllUsersFromList() {
        this.adapter.removeAllUsersFromList();
    }

    public void removeAllInviteesFromList() {
        this.adapter.removeAllInviteesFromList();
    }

	/**
	 * Uses IGNORE_CACHE_STRATEGY, so each refresh goes to the server whatever performHardRefresh
	 * says.
	 */
	private static class FindFriendsTask extends ListingTask<FindFriendsActivity, Map<Integer, Object>> {
		private static final Integer MAP_KEY_USERS = 1;
		private static final Integer MAP_KEY_CONTACTS = 2;

		public FindFriendsTask(ListingActivity<FindFriendsActivity> activity, HttpMethodType httpMethodType,
				String url, NameValuePair[] params, Map options) {
			super(activity, httpMethodType, url, params, CacheStrategy.IGNORE_CACHE_STRATEGY, options);
		}

		@Override
		protected Map<Integer, Object> processListJson(JSONObject object) {
			//A map will be used to hold the contents of this response - the key will determine whether or not the object is a user or an invitee
			Map<Integer, Object> result = new HashMap<Integer, Object>(2);

			ArrayList<User> users = null;
			if (object.has("users")) {
				users = new ArrayList<User>();
				JSONArray jsonUsers = object.optJSONArray("users");
				for (int x = 0; x < jsonUsers.length(); x++) {
					users.add(new User(jsonUsers.optJSONObject(x)));
				}
			}
			// A reply without "users" stores null under this key rather than an empty list.
			result.put(MAP_KEY_USERS, users);

			ArrayList<InviteFriendUser> invitees = null;
			if(object.has("contacts")) {
				invitees = new ArrayList<InviteFriendUser>();
				JSONArray jsonInvitees = object.optJSONArray("contacts");
				for (int x = 0; x < jsonInvitees.length(); x++){
					invitees.add(new InviteFriendUser(jsonInvitees.optJSONObject(x)));
				}
			}
			// A null here is what makes bind build the list without invitees.
			result.put(MAP_KEY_CONTACTS, invitees);
			
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleSuccess(ApiResponse<Map<Integer, Object>> response) {
			// The base handling runs first, and then the parsed lists are passed to bind.
			super.handleSuccess(response);
			if (activity != null) {
				//Send the list of Users and Invitees to the bind method
				activity.getActivity().bind((ArrayList<User>) response.getProcessedResponse().get(MAP_KEY_USERS),
						(ArrayList<InviteFriendUser>) response.getProcessedResponse().get(MAP_KEY_CONTACTS));
			}
		}

		@Override
		public void handleRedirect(ApiResponse response) {
			if (activity != null) {
				launchBrowserRedirect(activity, response);
			}
		}
	}

	@Override
    protected void onDestroy() {
	    super.onDestroy();

	    // Each time the activity is destroyed, the friend sync service is started with HardRefresh
	    // set to true.
	    Intent intent = new Intent(this, TaggableFriendSyncService.class);
		intent.putExtra("HardRefresh", true);
		startService(intent);
    }

	public void executeAddAllUsers() {
		// Sends every listed user's URL in a single request, joined by commas under user_id.
		new AddAllUsersTask(
				this,
				HttpMethodType.POST,
				"/friendships/request",
				new NameValuePair[]{
						new BasicNameValuePair("user_id", buildUserIds())
				}
				).execute();
	}

    private String buildUserIds() {
        StringBuffer userIds = new StringBuffer();

        // users must be non-null here, so this relies on bind having stored a reply that held
        // "users".
        for(User user : users) {
            userIds.append(user.getUrl());
            userIds.append(",");
        }

        // Drops the trailing comma. For example, URLs a and b build "a,b," and then become "a,b".
        userIds.delete(userIds.length() - 1, userIds.length());
        return userIds.toString();
    }

	public void executeAddAllInvitees() {
		new AddAllInviteesTask(
				this,
				HttpMethodType.POST,
				"/send_invites",
				new NameValuePair[]{
						new BasicNameValuePair("email_list", buildEmailList())
				}
				).execute();
	}

    private String buildEmailList() {
        StringBuffer emailList = new StringBuffer();

        // invitees must be non-null here, so this relies on bind having stored a reply that held
        // "contacts".
        for(InviteFriendUser model : invitees) {
            emailList.append(model.getEmail());
            emailList.append(",");
        }

        // Drops the trailing comma left by the loop, in the same way as buildUserIds.
        emailList.delete(emailList.length() - 1, emailList.length());
        return emailList.toString();
    }

    /**
     * Builds two parallel arrays in the same order, so index i of names belongs to index i of
     * emails. For example, the pairs (Ann, e1) and (null, e2) give
     * {"emails":["e1","e2"],"names":["Ann",""]}.
     */
    protected String getCustomBody() {
		List<String> emails = new ArrayList<String>(emailAddresses.size());
		List<String> names = new ArrayList<String>(emailAddresses.size());
		for (NameEmailPair pair : emailAddresses) {
			emails.add(pair.email);
			names.add(pair.name == null ? "" : pair.name);
		}
		JSONArray jsonEmails = new JSONArray(emails);
		JSONArray jsonNames = new JSONArray(names);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("emails", jsonEmails);
			jsonObject.put("names", jsonNames);
		} catch (JSONException e) {
			// If a put fails, the error is logged and the body is still returned with whatever
			// keys were added.
			Log.e(LOG_TAG, "Error constructor JSON message in Find Friends Detail Command", e);
		}

		return jsonObject.toString();
	}
}
