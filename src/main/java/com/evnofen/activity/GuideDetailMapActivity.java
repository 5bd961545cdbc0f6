/*
 * Shows a guide's spots, or spots around the user's current coordinates, on a map and lets the
 * user step through them in a detail panel. onCreate calls handleIntent, which reads filter and
 * search extras, sets the starting bounds, centres the map and starts the first
 * GetSpotsInBoundsTask. While resumed, mapMovedHandler polls the viewport every MOVING_MAP_DELAY
 * ms and starts a new task once changed bounds hold steady; pendingMapUpdateTask keeps at most one
 * poller-started request running. A successful task calls bind, which draws every spot as an
 * inactive overlay (type 2) and wires taps and arrow buttons. Those call bindSpot, which adds one
 * active overlay (type 1) and fills the panel.
 */
package com.evnofen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.evnofen.R;
import com.evnofen.adapter.SimpleViewHolder;
import com.evnofen.api.CacheStrategy;
import com.evnofen.image.callback.SafeImageCallback;
import com.evnofen.map.SpotItemizedOverlay;
import com.evnofen.model.ApiResponse;
import com.evnofen.model.Coordinates;
import com.evnofen.model.Guide;
import com.evnofen.model.MapBounds;
import com.evnofen.model.Spot;
import com.evnofen.model.SpotCategory;
import com.evnofen.provider.GuideProvider;
import com.evnofen.task.RefreshableHttpTask;
import com.evnofen.util.HttpMethodType;
import com.evnofen.util.ImageCache;
import com.evnofen.util.JSONUtil;
import com.evnofen.util.StringUtil;
import com.evnofen.util.ViewUtils;
import com.evnofen.widget.AbstractRefreshButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GuideDetailMapActivity extends EvnofenMapActivity<GuideDetailMapActivity> implements RefreshTaskAwareActivity<GuideDetailMapActivity> {

    public static final double DEFAULT_ZOOM = 1.1;

    public static final String ACTION_NEW_MAP = "ACTION_NEW_MAP";

    public static final String ACTION_SHOW_SPOTS = "ACTION_SHOW_SPOTS";


    /**
     * Milliseconds between viewport checks. A fetch needs two equal readings that differ from
     * mapBounds, so it starts at least one delay after the map stops moving.
     */
    public static final int MOVING_MAP_DELAY = 500;

    private static final String LOG_TAG = "TripMapActivity";

    // approx 14 miles;
    private static final double BASE_LAT_DISTANCE = 0.2;
    //approx 10 miles
    private static final double BASE_LON_DISTANCE = 0.2;

    private static final String BUNDLE_KEY_SELECTED_ITEM_INDEX = "BUNDLE_KEY_SELECTED_ITEM_INDEX";

    /**
     * Index into the spots list last passed to bind; taps and arrows change it, bind resets it to
     * 0, and it is kept across activity recreation.
     */
    int selectedItemIndex = 0;

    /**
     * Given to SafeImageCallback together with the spot, so the panel image can be matched to the
     * spot it was requested for.
     */
    private RowPlaceHolder holder = new RowPlaceHolder();

    /**
     * Set only when a saved index is restored; it tells bind to open the detail panel straight
     * away.
     */
    private boolean bindOnRestore = false;

    private Guide guide;

    /**
     * Builds the spots endpoint from the loaded guide's URL, so guide must already be set by
     * initializeInitialMapBounds.
     */
    protected String getBaseSpotsUrl() {
        return guide.getUrl() + "/spots";
    }

    private SpotCategory spotCategoryFilter;

    private String searchString;

    private Handler handler = new Handler();

    /**
     * True from the moment the poller starts a request until that task's handlePostExecuteUI runs.
     */
    private boolean pendingMapUpdateTask = false;

    /**
     * Bounds of the last poller-requested fetch, or the starting bounds; the poller compares each
     * new reading against these.
     */
    private MapBounds mapBounds;

    // Polls the map bounds; spots are reloaded once new bounds stay the same over two checks.
    private Runnable mapMovedHandler = new Runnable() {

        // Candidate bounds waiting for a second equal reading before they are accepted.
        private MapBounds secondaryWaitMapBounds;

        @Override
        public void run() {
            MapBounds newBounds = MapBounds.fromMapView((MapView) findViewById(R.id.mapview));
            if (mapBounds == null) {
                mapBounds = newBounds;
            } else if (!mapBounds.equals(newBounds)) {
                processPotentialNewBounds(newBounds);
            }

            // Clears any other queued copy before rescheduling, so onResume and this self-post
            // leave a single polling chain.
            handler.removeCallbacks(mapMovedHandler);
            handler.postDelayed(mapMovedHandler, MOVING_MAP_DELAY);
        }

        // Example: mapBounds is A and the map moves to B. The first check stores B as the
        // candidate; the next check sees B again and fetches. If the map moves on to C in between,
        // C replaces B and confirmation starts over.
        private void processPotentialNewBounds(MapBounds newBounds) {
            if (secondaryWaitMapBounds == null) {
                secondaryWaitMapBounds = newBounds;
            } else if (!secondaryWaitMapBounds.equals(newBounds)) {
                secondaryWaitMapBounds = newBounds;
            } else {
                saveAndPostNewBounds(newBounds);
            }
        }

        // Only one spots request runs at a time; the flag is cleared in handlePostExecuteUI, and
        // bounds that settle while a request is pending are kept unsaved so a later check fetches
        // them.
        private synchronized void saveAndPostNewBounds(MapBounds newBounds) {
            if (!pendingMapUpdateTask) {
                mapBounds = newBounds;
                pendingMapUpdateTask = true;

                new GetSpotsInBoundsTask(GuideDetailMapActivity.this, getBaseSpotsUrl(), mapBounds, spotCategoryFilter, searchString).execute();
            }
        }
    };

    /**
     * The order matters: bounds are set before the map is centred, and initializeInitialMapBounds
     * loads guide before getBaseSpotsUrl reads it.
     */
    private void handleIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            spotCategoryFilter = (SpotCategory) intent.getExtras().get("EXTRA_SPOT_CATEGORY_FILTER");
            searchString = intent.getExtras().getString("EXTRA_SEARCH_STRING");
        }
        initializeInitialMapBounds(intent);

        MapView mapView = (MapView) findViewById(R.id.mapview);
        MapController controller = mapView.getController();


        if(mapBounds!=null) {
            // The E6 getters give microdegrees, the integer unit GeoPoint uses; for example, 40.2
            // degrees becomes 40200000.
            controller.setCenter(new GeoPoint(mapBounds.getCenterLatitudeE6(), mapBounds.getCenterLongitudeE6()));
            controller.zoomToSpan(mapBounds.getLatitudeSpanE6(), mapBounds.getLongitudeSpanE6());
        }

        // First fetch, started directly; it does not set pendingMapUpdateTask.
        new GetSpotsInBoundsTask(this, getBaseSpotsUrl(), mapBounds, spotCategoryFilter, searchString).execute();
    }

    /**
     * With a GUIDE_URL extra the guide and its stored bounds are used; otherwise a box is built
     * around the app's current coordinates.
     */
    protected void initializeInitialMapBounds(Intent intent) {
        if (intent.getExtras() != null && intent.getExtras().containsKey("GUIDE_URL")) {
            guide = GuideProvider.getInstance(this).queryGuideByUrl((String) intent.getExtras().get("GUIDE_URL"));
            mapBounds = guide.getMapBounds();
        } else {
            Coordinates coordinates = getApp().getCurrentCoordinates().getValue();
            // Each side of the box is 0.4 degrees; for example, latitude 40.0 gives 40.2 as the
            // first argument and 39.8 as the third.
            mapBounds = new MapBounds(coordinates.getLatitude() + BASE_LAT_DISTANCE,
                    coordinates.getLongitude() + BASE_LON_DISTANCE,
                    coordinates.getLatitude() - BASE_LAT_DISTANCE,
                    coordinates.getLongitude() - BASE_LON_DISTANCE
            );


        }
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.layout_map);
        // Runs after setContentView because handleIntent looks up the map view.
        handleIntent(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts polling; each run then reschedules itself.
        handler.postDelayed(mapMovedHandler, MOVING_MAP_DELAY);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops polling while paused, so no fetch starts in the background.
        handler.removeCallbacks(mapMovedHandler);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_KEY_SELECTED_ITEM_INDEX)) {
            selectedItemIndex = savedInstanceState.getInt(BUNDLE_KEY_SELECTED_ITEM_INDEX);
            bindOnRestore = true;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(BUNDLE_KEY_SELECTED_ITEM_INDEX, selectedItemIndex);
    }

    //refresh
    @Override
    public AbstractRefreshButton getRefreshButton() {
        // Refresh button used by the refresh-aware task base class.
        return (AbstractRefreshButton) findViewById(R.id.button_action_refresh);
    }

    /**
     * Each successful fetch resets the selection to the first spot and replaces the previous
     * inactive overlay with a new one.
     */
    private void bind(final ArrayList<Spot> spots) {
        selectedItemIndex = 0;
        findViewById(R.id.map_layout_container).setVisibility(View.INVISIBLE);
        final MapView mapView = (MapView) findViewById(R.id.mapview);
        // Walks backwards so removing an entry does not shift overlays not yet visited.
        for (int i = mapView.getOverlays().size() - 1; i >= 0; i--) {
            Object overlay = mapView.getOverlays().get(i);
            // Type 2 marks the inactive marker layer; any old layer is dropped so markers do not
            // pile up after each fetch.
            if (overlay instanceof SpotItemizedOverlay && ((SpotItemizedOverlay) overlay).getType() == 2) {
                mapView.getOverlays().remove(i);
            }
        }
        SpotItemizedOverlay spotOverlay = new SpotItemizedOverlay(getResources().getDrawable(R.drawable.glyph_map_marker_inactive), spots, 2);
        spotOverlay.setOnTapListener(new SpotItemizedOverlay.OnTapListener() {
            @Override
            public void onTap(int i) {
                // The overlay was built from this same list, so the tap index maps straight onto
                // spots.
                selectedItemIndex = i;
                bindSpot(mapView, spots, spots.get(selectedItemIndex));
            }
        });
        mapView.getOverlays().add(spotOverlay);
        findViewById(R.id.map_layout_button_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled at once so a quick second click cannot step past the ends; bindSpot
                // enables it again based on the new index.
                view.setEnabled(false);
                selectedItemIndex--;
                bindSpot(mapView, spots, spots.get(selectedItemIndex));
            }
        });

        findViewById(R.id.map_layout_button_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setEnabled(false);
                selectedItemIndex++;

                bindSpot(mapView, spots, spots.get(selectedItemIndex));
            }
        });

        // True only when the list is non-empty, because the index was just reset to 0.
        if (spots.size() > selectedItemIndex) {
            Spot selectedSpot = spots.get(selectedItemIndex);
            holder = new RowPlaceHolder();

            if (bindOnRestore) {
                bindSpot(mapView, spots, selectedSpot);
            }
        }

        mapView.invalidate();
    }

    /**
     * Does nothing for a null spot; otherwise it swaps the active marker, fills the panel and
     * starts the image load.
     */
    private void bindSpot(MapView mapView, ArrayList<Spot> spots, final Spot spot) {
        if (spot != null) {
            // Leaves at most one active marker on the map.
            removeSelectedOverlay(mapView);


            // The overlay expects a list, so the single selected spot is wrapped in one.
            List<Spot> tmpList = new ArrayList<Spot>(1);

            tmpList.add(spot);


            mapView.getOverlays().add(new SpotItemizedOverlay(
                    getResources().getDrawable(R.drawable.glyph_map_marker_active),
                    tmpList,
                    1
            ));
            findViewById(R.id.map_layout_container).setVisibility(View.VISIBLE);
            ViewUtils.setTextOrHide((TextView) findViewById(R.id.map_layout_first_line), spot.getName());
            // The address line is only set when the spot has an address.
            if (spot.getAddress() != null) {
                ViewUtils.setTextOrHide((TextView) findViewById(R.id.map_layout_second_line), spot.getAddress().toString());
            }
            ((TextView) findViewById(R.id.map_layout_third_line)).setText(getString(R.string.x_of_x_spots, selectedItemIndex + 1, spots.size()));

            // Records which spot the holder now stands for before the image load starts, so a
            // slower earlier load can be told apart.
            holder.hashCode = spot.hashCode();
            holder.imageView = (ImageView) findViewById(R.id.map_layout_image_view);
            ((ImageView) findViewById(R.id.map_layout_image_view)).setImageDrawable(getResources().getDrawable(R.drawable.glyph_stamp_placeholder_small));
            // Loads the list image asynchronously; the placeholder set above stays until the
            // callback runs.
            ImageCache.getInstance(this).loadDrawable(spot.getListImageUrl(), new SafeImageCallback(holder, spot));


            // Example: with 5 spots at index 4, left stays enabled (4 > 0) and right is disabled
            // (4 < 4 is false).
            findViewById(R.id.map_layout_button_left).setEnabled(selectedItemIndex > 0);
            findViewById(R.id.map_layout_button_right).setEnabled(selectedItemIndex < spots.size() - 1);


            // Opens SpotActivity with the spot passed as the SPOT extra.
            findViewById(R.id.map_layout_clickable_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(GuideDetailMapActivity.this, SpotActivity.class);
                    intent.putExtra("SPOT", spot);
                    startActivity(intent);
                }
            });
            mapView.invalidate();
        }
    }

    /**
     * Finds the last type-1 overlay and removes at most that one.
     */
    private void removeSelectedOverlay(MapView mapView) {
        int overlayToRemove = -1;
        for (int i = 0; i < mapView.getOverlays().size(); i++) {
            Object overlay = mapView.getOverlays().get(i);
            if (overlay instanceof SpotItemizedOverlay) {
                if (((SpotItemizedOverlay) overlay).getType() == 1) {
                    overlayToRemove = i;
                }
            }
        }
        if (overlayToRemove != -1) {
            mapView.getOverlays().remove(overlayToRemove);
        }
    }

    /**
     * No route is drawn on this map.
     */
    protected boolean isRouteDisplayed() {
        return false;
    }

    /**
     * Holder type for the panel's image view and spot hash.
     */
    static class RowPlaceHolder extends SimpleViewHolder {

    }

    /**
     * Fetches the spots inside the given bounds from the guide's spots endpoint and hands them to
     * bind.
     */
    public static class GetSpotsInBoundsTask extends RefreshableHttpTask<GuideDetailMapActivity, ArrayList<Spot>> {

        /**
         * Shared by every instance; asks for API version 2 on each request.
         */
        static HashMap optionMap;

        static {
            optionMap = new HashMap();
            optionMap.put("OPTION_OVERRIDE_API_VERSION", "2");
        }

        public GetSpotsInBoundsTask(GuideDetailMapActivity guideDetailMapActivity, String baseSpotsUrl, MapBounds mapBounds, SpotCategory spotCategoryFilter, String searchString) {
            super(guideDetailMapActivity, HttpMethodType.GET, baseSpotsUrl, constructPairs(mapBounds, spotCategoryFilter, searchString), CacheStrategy.IGNORE_CACHE_STRATEGY, optionMap);
        }

        /**
         * Example: no filter, search "pizza", bounds N 40.2, E -73.8, S 39.8, W -74.2 give
         * q=pizza, interesting=1 and bounds joined with commas as 40.2,-73.8,39.8,-74.2.
         */
        private static NameValuePair[] constructPairs(MapBounds mapBounds, SpotCategory spotCategoryFilter, String searchString) {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            if (spotCategoryFilter != null) {
                pairs.add(new BasicNameValuePair("category_urls", spotCategoryFilter.getUrl()));
            }
            if (searchString != null) {
                pairs.add(new BasicNameValuePair("q", searchString));
            }
            pairs.add(new BasicNameValuePair("interesting", "1"));
            pairs.add(new BasicNameValuePair("bounds", StringUtil.join(new Double[]{mapBounds.getNorthBound(), mapBounds.getEastBound(), mapBounds.getSouthBound(), mapBounds.getWestBound()}, ",")));
            return pairs.toArray(new NameValuePair[pairs.size()]);
        }

        @Override
        public ArrayList<Spot> processJson(JSONObject json) {
            // Turns each object in the response's spots array into a Spot.
            return JSONUtil.optArray(json.optJSONArray("spots"), new JSONUtil.LambdaJson<Spot>() {
                @Override
                public Spot getObject(JSONObject json) {
                    return Spot.fromJson(json);
                }
            });
        }

        @Override
        protected void handlePreExecuteUI() {
            super.handlePreExecuteUI();
        }

        @Override
        protected void handlePostExecuteUI() {
            // Cleared before the base class runs, so the poller can start the next request after
            // this one ends.
            activity.getActivity().pendingMapUpdateTask = false;
            super.handlePostExecuteUI();
        }


        @Override
        public void handleSuccess(ApiResponse<ArrayList<Spot>> result) {
            // Binds only when the activity reference and the result are both present.
            if (activity != null && result != null) {
                activity.getActivity().bind(result.getProcessedResponse());
            }
        }

    }
}
