/*
 * Shows the guides home screen, with a list of local guides and a gallery of recommended nearby
 * guides. onCreate sets the layout, binds the header and nav bar, and fetches the current user if
 * one is needed. onPostCreate then calls refresh, which requests nearby guides for the rounded
 * current coordinates and, on a hard refresh, starts GuideSyncService if it isn't already running.
 * On every resume two broadcast receivers are registered and bindLoadingFrame chooses between a
 * loading frame and the list. The choice depends on whether the sync service is running and
 * whether any guides are stored locally. A guides-updated broadcast makes the same choice again.
 * Nearby guides and the gallery adapter can arrive in either order, and whichever arrives second
 * applies the guides.
 */
package com.evnofen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evnofen.R;
import com.evnofen.adapter.GuideAdapter;
import com.evnofen.adapter.GuideRecommendedGalleryAdapter;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.ApiResponse;
import com.evnofen.model.Guide;
import com.evnofen.provider.GuideListViewProvider;
import com.evnofen.provider.GuideProvider;
import com.evnofen.service.GuideHelper;
import com.evnofen.service.sync.GuideSyncService;
import com.evnofen.task.FetchMeTask;
import com.evnofen.task.RefreshableHttpTask;
import com.evnofen.util.HttpMethodType;
import com.evnofen.util.JSONUtil;
import com.evnofen.util.NavBarUtil;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GuideActivity extends EvnofenActionBarActivity<GuideActivity> implements NavBarUtil.NavBarActivityActions {
    public static final String LOG_TAG = "GuideActivity";
    private UpdateStoriesReceiver storiesReceiver;
    private UpdateGuidesReceiver guidesReceiver;

    private GuideRecommendedGalleryAdapter guideRecommendedGalleryAdapter;
    private List<Guide> recommendedGalleryGuides;

    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        // Runs after onCreate has set the layout. A soft refresh passes the non-hard cache
        // strategy to the nearby-guides request.
        refresh(false);
    }

    @Override
    protected void refresh(boolean hardRefresh) {
        // The lat and lng parameters come from getLatitudeRounded(1) and getLongitudeRounded(1)
        // and are sent as strings. The task runs asynchronously and hands its result to
        // setNearbyGuidesGalleryItems.
        new FetchNearbyGuidesTask(
                this, CacheStrategy.isHardRefresh(hardRefresh),
                new BasicNameValuePair("lat", Double.toString(getApp().getCurrentCoordinates().getValue().getLatitudeRounded(1))),
                new BasicNameValuePair("lng", Double.toString(getApp().getCurrentCoordinates().getValue().getLongitudeRounded(1)))
        ).execute();
        // The sync service starts only on a hard refresh and only when it isn't already running,
        // so a running sync is never started a second time.
        if (!getApp().isServiceRunning(GuideSyncService.class) && hardRefresh) {
            runGuideSyncService();
        }
    }

    // NavBarActivityActions implementation
    @Override
    public View.OnClickListener getFriendsClickListener() {
        return NavBarUtil.showFriendStoryActivity(this);
    }

    @Override
    public View.OnClickListener getGuideClickListener() {
        // There is no listener for the guides button, because this activity is the guides screen;
        // onCreate marks that button as selected.
        return null;
    }

    @Override
    public View.OnClickListener getSearchClickListener() {
        return NavBarUtil.showSearchActivity(this);
    }

    @Override
    public View.OnClickListener getPassportClickListener() {
        return NavBarUtil.showPassportClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fade window animation is set before the content view.
        getWindow().setWindowAnimations(R.style.fadeActivity);
        setContentView(R.layout.layout_guide_index);

        // Shows the new-story count in the header on creation. UpdateStoriesReceiver repeats this
        // on each list-updated broadcast.
        NewStoryIndicatorHeaderActivity.bindNumberOfStoriesUpdate(getActivity());
        findViewById(R.id.bl_button_header_button_guides).setSelected(true);
        NavBarUtil.bindNavBar(this, this);

        // The user is fetched only when no current user is loaded but an OAuth access token is
        // stored.
        if (getApp().getCurrentUserProvider().isCurrentUserNull() && getApp().getPreferences().getOauthAccessToken() != null)
            new FetchMeTask(this).execute();
    }

    /**
     * Each call sets a new GuideAdapter built from the provider's current view, so every switch
     * back to the list rebinds it. Every row opens NearbyGuideSpotsActivity, whatever the
     * position.
     */
    private void bindListView() {
        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(new GuideAdapter(this, GuideListViewProvider.getInstance(this).getView()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                GuideActivity.this.startActivity(new Intent(GuideActivity.this, NearbyGuideSpotsActivity.class));
            }
        });
    }

    /**
     * Chooses what to show. From a broadcast: no stored guides restarts the sync and shows the
     * loading frame; otherwise the list is shown, whether or not the service is running. Not from
     * a broadcast: a running service shows the loading frame; a stopped service with no guides
     * starts it and shows the loading frame; otherwise the list is shown. Example: a resume while
     * a sync runs shows the loading frame, and a later broadcast with 5 stored guides shows the
     * list.
     */
    private void bindLoadingFrame(boolean fromBroadcastFetch) {
        boolean serviceRunning = getApp().isServiceRunning(GuideSyncService.class);

        if (fromBroadcastFetch && isGuidesEmpty()) {
            runGuideSyncService();
            showLoadingFrame();
        } else if (!fromBroadcastFetch && serviceRunning) {
            showLoadingFrame();
        } else if (!fromBroadcastFetch && !serviceRunning && isGuidesEmpty()) {
            runGuideSyncService();
            showLoadingFrame();
        } else {
            hideLoadingFrameAndBindListView();
        }

    }

    /**
     * The adapter is bound before the list is made visible, so the list never shows stale or
     * missing data.
     */
    private void hideLoadingFrameAndBindListView() {
        bindListView();
        findViewById(R.id.list_view).setVisibility(View.VISIBLE);
        findViewById(R.id.loading_list_frame).setVisibility(View.GONE);
    }

    private void showLoadingFrame() {
        findViewById(R.id.list_view).setVisibility(View.GONE);
        findViewById(R.id.loading_list_frame).setVisibility(View.VISIBLE);
        // Each call adds a task to the refresh button; UpdateGuidesReceiver removes one per
        // broadcast, and onPause the one of a frame still shown, so the two must stay paired.
        getRefreshButton().addTask();
    }

    /**
     * The service is always started with the HardRefresh extra set to true.
     */
    private void runGuideSyncService() {
        Intent intent = new Intent(GuideActivity.this, GuideSyncService.class);
        intent.putExtra("HardRefresh", true);
        startService(intent);
    }

    /**
     * A count of zero or below counts as empty, which triggers a sync in bindLoadingFrame.
     */
    private boolean isGuidesEmpty() {
        return GuideProvider.getInstance(getApplicationContext()).getGuidesCount() <= 0;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The null checks keep each receiver registered once. onPause nulls both fields, so each
        // resume registers new instances.
        if (storiesReceiver == null) {
            storiesReceiver = new UpdateStoriesReceiver();
            registerReceiver(storiesReceiver, new IntentFilter("INTENT_ACTION_LIST_UPDATED"));
        }
        if (guidesReceiver == null) {
            guidesReceiver = new UpdateGuidesReceiver();
            registerReceiver(guidesReceiver, new IntentFilter("INTENT_ACTION_GUIDES_UPDATED"));
        }
        // Redraws the gallery after returning to the screen, if its adapter has already been
        // supplied.
        if (guideRecommendedGalleryAdapter != null)
            guideRecommendedGalleryAdapter.notifyDataSetChanged();

        // Passes false because this call is not triggered by a sync broadcast.
        bindLoadingFrame(false);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregistering here balances the registration in onResume, so no receiver runs while the
        // activity is paused.
        if (storiesReceiver != null) {
            unregisterReceiver(storiesReceiver);
            storiesReceiver = null;
        }
        if (guidesReceiver != null) {
            unregisterReceiver(guidesReceiver);
            guidesReceiver = null;
        }
        // onResume's bindLoadingFrame adds it again if the sync is still running.
        if (findViewById(R.id.loading_list_frame).getVisibility() == View.VISIBLE)
            getRefreshButton().removeTask();
    }

    /**
     * Refreshes the header's new-story count on each INTENT_ACTION_LIST_UPDATED broadcast.
     */
    private class UpdateStoriesReceiver extends BroadcastReceiver {
        @SuppressWarnings("unused")
        public static final String LOG_TAG = "UpdateStoriesReceiver";

        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            NewStoryIndicatorHeaderActivity.bindNumberOfStoriesUpdate(getActivity());
        }
    }

    private class UpdateGuidesReceiver extends BroadcastReceiver {
        @SuppressWarnings("unused")
        public static final String LOG_TAG = "GuidesStoryReceiver";

        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            // The task is removed before bindLoadingFrame, which adds it back only if it shows the
            // loading frame again, for example when guides are still empty.
            getRefreshButton().removeTask();
            bindLoadingFrame(true);
        }
    }

    // Nearby guides
    private static class FetchNearbyGuidesTask extends RefreshableHttpTask<GuideActivity, List<Guide>> {
        /**
         * One static map is shared by every instance. It sets the API version override option to
         * "2" for the nearby request.
         */
        static HashMap optionMap = new HashMap();

        static {
            optionMap.put("OPTION_OVERRIDE_API_VERSION", "2");
        }

        public FetchNearbyGuidesTask(RefreshTaskAwareActivity<GuideActivity> baseActivity, CacheStrategy cacheStrategy, NameValuePair... extraParams) {
            // Issues a GET to /guides/nearby with the lat/lng parameters and the given cache
            // strategy.
            super(baseActivity, HttpMethodType.GET, "/guides/nearby", extraParams, cacheStrategy, optionMap);
        }

        @Override
        public List<Guide> processJson(JSONObject json) {
            // Each object in the "guides" array is turned into a Guide by Guide.fromJSON.
            List<Guide> guides = JSONUtil.optArray(json.optJSONArray("guides"), new JSONUtil.LambdaJson<Guide>() {
                @Override
                public Guide getObject(JSONObject jsonObject) {
                    return Guide.fromJSON(jsonObject);
                }
            });
            return guides;
        }

        @Override
        public void processInBackground(ApiResponse<List<Guide>> response) {
            // Guides are stored locally only when the response came from the network, not the
            // cache, and parsed to a non-null list. This avoids rewriting data that was already
            // cached.
            super.processInBackground(response);
            List<Guide> guides = response.getProcessedResponse();
            if (!response.isCacheHit() && guides != null) {
                GuideHelper.addGuidesOnWithoutConflict(getApp(), guides);
            }
        }

        @Override
        public void handleSuccess(ApiResponse<List<Guide>> response) {
            // The activity or response can be null by the time the task finishes, so both are
            // checked before the gallery is updated.
            if (activity != null && response != null) {
                GuideActivity guideActivity = activity.getActivity();
                guideActivity.setNearbyGuidesGalleryItems(response.getProcessedResponse());
            }
        }
    }

    /**
     * Synchronized with setGuideRecommendedGalleryAdapter. The guides are kept in a field so that
     * an adapter supplied later still receives them.
     */
    private synchronized void setNearbyGuidesGalleryItems(List<Guide> guides) {
        recommendedGalleryGuides = guides;
        if (guideRecommendedGalleryAdapter != null)
            guideRecommendedGalleryAdapter.setGuides(guides);
    }

    /**
     * When guides arrived before this adapter, they are applied at once, so the arrival order
     * doesn't matter.
     */
    public synchronized void setGuideRecommendedGalleryAdapter(GuideRecommendedGalleryAdapter adapter) {
        guideRecommendedGalleryAdapter = adapter;
        if (recommendedGalleryGuides != null) {
            guideRecommendedGalleryAdapter.setGuides(recommendedGalleryGuides);
        }
    }
}
