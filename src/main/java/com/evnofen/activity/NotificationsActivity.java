/*
 * Shows the user's notifications held by NotificationsProvider. bindAllNotifications clears the
 * adapter and reloads every notification from the provider. It runs in onCreate, on a new intent,
 * and whenever the receiver registered in onResume gets a com.evnofen.notification.added
 * broadcast. A hard refresh starts NotificationSyncService rather than fetching directly. Tapping
 * a row opens a user or story page and marks that notification read; pressing back marks all of
 * them read locally and sends a PUT to the current user's notifications url.
 */
package com.evnofen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evnofen.EvnofenApp;
import com.evnofen.R;
import com.evnofen.adapter.NotificationsAdapter;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.ApiResponse;
import com.evnofen.model.EvnofenNotification;
import com.evnofen.model.User;
import com.evnofen.provider.NotificationsProvider;
import com.evnofen.service.sync.NotificationSyncService;
import com.evnofen.task.HttpTaskMinimal;
import com.evnofen.util.HttpMethodType;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class NotificationsActivity extends EvnofenActionBarActivity<NotificationsActivity> {

  private static final String LOG_TAG = "NotificationsActivity";

  /**
   * Created lazily by getAdapter; one instance serves the list view and every rebind.
   */
  private NotificationsAdapter adapter;

  /**
   * Non-null only between onResume and onPause; the null checks keep it from being registered or
   * unregistered twice.
   */
  private UpdateNotificationsReceiver notificationsReceiver;

  /**
   * Holds the last set loaded from the provider and is replaced on every bindAllNotifications.
   */
  private List<EvnofenNotification> allNotifications;

  public NotificationsActivity() {
    super();
  }

  @Override
  protected void refresh(boolean hardRefresh) {
    // A soft refresh does nothing here, because the list is filled from the local provider.
    if (hardRefresh) {
      // Start the notification sync service (which fires off a forced refresh from the notification API).
      Intent notificationSyncServiceIntent = new Intent(this, NotificationSyncService.class);
      notificationSyncServiceIntent.putExtra("HardRefresh", hardRefresh);

      this.startService(notificationSyncServiceIntent);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    getApp().refreshMe();

    if (notificationsReceiver != null) {
      unregisterReceiver(notificationsReceiver);
      this.notificationsReceiver = null;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    if (this.notificationsReceiver == null) {
      notificationsReceiver = new UpdateNotificationsReceiver();
      registerReceiver(notificationsReceiver, new IntentFilter(
          "com.evnofen.notification.added"));
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    bindAllNotifications();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.layout_list);
    ((EvnofenApp) getApplicationContext()).clearTitleBar();

    final ListView listView = (ListView) findViewById(R.id.list_view);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(final AdapterView<?> parent, final View arg1, final int position,
          final long arg3) {

        // Grab the object the user selected.
        Object object = parent.getItemAtPosition(position);

        if (object != null) {
          if (object instanceof User) {
            // Load that user page.
            Intent i = new Intent(NotificationsActivity.this, UserActivity.class);
            i.putExtra("USER", (User) object);
            NotificationsActivity.this.startActivity(i);
          }

          if (object instanceof EvnofenNotification) {
            EvnofenNotification adapterObj = (EvnofenNotification) object;

            // See if it is a "follow" row.
            if (adapterObj.getType() == 5) {
              Intent intent = new Intent(NotificationsActivity.this, UserActivity.class);

              // Load the user that was followed.
              intent.putExtra("USER", adapterObj.getUser());
              NotificationsActivity.this.startActivity(intent);
            } else {
              // Show the story.
              Intent storyPage = new Intent(NotificationsActivity.this, StoryDetailActivity.class);
              // getStory() is expected to be non-null for every notification type other than the
              // follow type.
              storyPage.putExtra("STORY_ID", adapterObj.getStory().getId());
              storyPage.putExtra("FORCE_REFRESH", true); //always hit network when you directly access story
              NotificationsActivity.this.startActivity(storyPage);

            }
            // Regardless of what we did with the notification, mark it read.
            NotificationsProvider.getInstance(getApp()).markRead(Long.valueOf(adapterObj.getKey()));
            // Updates the in-memory copy as well, because the adapter shows this object and is not
            // reloaded from the provider here.
            adapterObj.setRead(true);
            // Rebind the list adapter to update the unread state.
            ((NotificationsAdapter) listView.getAdapter()).notifyDataSetChanged();
          }
        }
      }
    });

    bindAllNotifications();

    // Set the adapter on the list.
    if (listView.getAdapter() == null) {
      // The adapter is attached only once; bindAllNotifications has already filled the adapter
      // returned here.
      listView.setAdapter(getAdapter());
    }
  }

  private void bindAllNotifications() {
    // Clearing first stops repeated reloads, such as those from several broadcasts, from
    // duplicating rows.
    getAdapter().clearAllEvnofenNotifications();
    // Cache all the notifications as member variables.
    allNotifications = NotificationsProvider.getInstance(getApp()).getAllNotifications();
    getAdapter().addNotifications(this, allNotifications);
  }

  /** {@inheritDoc} */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      Log.d(LOG_TAG, "Back button pressed");
      // Runs before the default handling, which for back normally closes the activity.
      removeNotifications();
    }

    return super.onKeyDown(keyCode, event);
  }

  private void removeNotifications() {
    // Marks every stored notification read locally before the server is told.
    NotificationsProvider.getInstance(getApp()).markRead();
    // The last server sync time becomes the if-modified-since option of the PUT below.
    Date lastSyncTime =
        NotificationSyncService.getLastServerSyncTime(getApp(), NotificationSyncService.class);

    // Mark notifications read via the API.
    HashMap options = MarkNotificationsRead.optionMap;
    options.put("OPTION_IF_MODIFIED_SINCE", lastSyncTime);

    // The url is the current user's url plus /notifications. Nothing waits on the task, and its
    // success handler does nothing.
    new MarkNotificationsRead(this.getApp(), ((EvnofenApp) getApplication()).getCurrentUserProvider().getUrl()
        + "/notifications", options).execute(new Void[]{});
  }

  private static class MarkNotificationsRead extends HttpTaskMinimal<Object> {

    static HashMap optionMap = new HashMap();
    static {
      // Requests API version 2 for every PUT made by this task.
      optionMap.put("OPTION_OVERRIDE_API_VERSION", "2");
    }

    public MarkNotificationsRead(EvnofenApp app, String path, HashMap options) {
      super(app, HttpMethodType.PUT, path, null, CacheStrategy.IGNORE_CACHE_STRATEGY, options);
    }

    @Override
    public Object processJson(JSONObject json) {
      // The response body is not used, so nothing is parsed.
      return null;
    }

    @Override
    public void handleSuccess(ApiResponse<Object> result) {
    }

  }

  public NotificationsAdapter getAdapter() {
    if (adapter == null) {
      adapter = new NotificationsAdapter(this);
    }
    return adapter;
  }

  private class UpdateNotificationsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Reload the whole set of notifications on any broadcast.
      bindAllNotifications();
    }
  }
}
