/*
 * Shows a guide's spots in a paged list with a search box and a category filter button, and opens
 * a spot's detail screen on tap. Loading starts in onPostCreate: refresh calls loadSpotsList,
 * which clears the adapter and starts a FetchGuideSpotsTask; that task's handleSuccess passes the
 * parsed spots to insertResults and may then narrow them by the search box text. The superclass
 * fields spotCategoryFilter and searchString are read whenever a request's query is built, so any
 * change to either needs a reload to take effect.
 */
package com.evnofen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.evnofen.R;
import com.evnofen.adapter.GuideDetailAdapter;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.ApiResponse;
import com.evnofen.model.Coordinates;
import com.evnofen.model.Spot;
import com.evnofen.model.SpotCategory;
import com.evnofen.task.ListingTask;
import com.evnofen.util.HttpMethodType;
import com.evnofen.util.JSONUtil;
import com.evnofen.util.StringUtil;
import com.evnofen.util.ViewUtils;
import com.evnofen.widget.KeyboardAwareListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GuideDetailSpotsActivity extends GuideDetailActivity<GuideDetailSpotsActivity> {
    /**
     * Milliseconds to wait before first attaching the keyboard listener in onCreate, and again
     * before re-attaching it after each keyboard show or hide.
     */
    public static final int POST_DELAY_KEYBOARD_HIDE = 400;
    /**
     * Request code for the category picker; onActivityResult only accepts a result that has this
     * code and RESULT_OK.
     */
    private static final int REQUEST_CODE_SELECT_CATEGORY = 1;
    private static final String BUNDLE_KEY_SPOT_CATEGORY_FILTER = "BUNDLE_KEY_SPOT_CATEGORY_FILTER";
    /**
     * Holds the most recent page of spots given to insertResults; each page replaces it rather
     * than adding to it.
     */
    private List<Spot> currentSpots;
    /**
     * The activity is constructed on the main thread, so this handler posts to the main looper; it
     * is used only to delay attaching the keyboard listener.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getGuideSpotDetailLayout());
        findViewById(R.id.guide_detail_spot_search).setVisibility(View.VISIBLE);
        final EditText searchBox = ((EditText)findViewById(R.id.bl_spot_search_text));
        // The view returned by doBindingsForView is cast to KeyboardAwareListView, so the layout
        // must supply that widget as the list.
        final KeyboardAwareListView listView = (KeyboardAwareListView)doBindingsForView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // Branches on the adapter's item view type: type 1 rows are spots and open
               // SpotActivity with the Spot as the "SPOT" extra, type 6 rows run the same search
               // as the search button, and taps on other types are ignored.
               switch(listView.getAdapter().getItemViewType(position)) {
                   case 1:
                       Intent intent = new Intent(GuideDetailSpotsActivity.this, SpotActivity.class);
                       intent.putExtra("SPOT", (Spot)listView.getAdapter().getItem(position));
                       startActivity(intent);
                       break;
                   case 6:
                        performSearch(searchBox);
                        break;
                }
            }
        });

        findViewById(R.id.bl_spot_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               performSearch(searchBox);
            }
        });
        findViewById(R.id.bl_spot_category_filter_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button both sets and clears the filter. With no filter it opens
                // PickSpotCategoryActivity to choose a top-level category, and the choice arrives
                // in onActivityResult. With a filter set it clears it, reloads without it and
                // unselects the button.
                if (spotCategoryFilter == null) {
                    Intent intent = new Intent(GuideDetailSpotsActivity.this, PickSpotCategoryActivity.class);
                    intent.setAction("ACTION_CHOOSE_TOP_LEVEL_CATEGORY");
                    startActivityForResult(intent, REQUEST_CODE_SELECT_CATEGORY);
                } else {
                    spotCategoryFilter = null;
                    loadSpotsList(false);
                    bindCategoryButtonVisualState();
                }
            }
        });
        // Sets the button's initial selected state from the current filter value.
        bindCategoryButtonVisualState();

        // Attaching is delayed by POST_DELAY_KEYBOARD_HIDE, so keyboard show and hide events are
        // handled only after that interval.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setKeyboardShownListener(new GuideDetailKeyboardShownListener(listView));

            }
        }, POST_DELAY_KEYBOARD_HIDE);

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
              // If a search was submitted and the box text no longer matches it, the server-side
              // query is dropped and the unsearched list is reloaded. For example, after searching
              // "cafe", deleting one letter clears searchString and refetches. Otherwise the
              // change only filters the rows already loaded, through filterOnSearchBox.
              if (!StringUtil.isNullOrEmpty(searchString) && !s.toString().equals(searchString)) {
                  searchString = null;
                  loadSpotsList(false);
              } else {
                  filterOnSearchBox();
              }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is consumed; returning false for other actions
                // leaves them to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch(v);
                    handled = true;
                }
                return handled;
            }
        });
    }

    protected int getGuideSpotDetailLayout() {
        return R.layout.layout_guide_detail;
    }

    /**
     * Hide the soft keyboard then search by entered text
     */
    private void performSearch(TextView searchBox) {
        // Blank text hides the keyboard but leaves searchString and the list unchanged; non-blank
        // text becomes searchString and triggers a fresh first-page load.
        ViewUtils.dismissSoftkeyboard(searchBox);
        if (!StringUtil.isNullOrEmpty(searchBox.getText().toString())) {
            searchString = searchBox.getText().toString();
            loadSpotsList(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(BUNDLE_KEY_SPOT_CATEGORY_FILTER, spotCategoryFilter);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the filter written by onSaveInstanceState and updates the button so its
        // selected state matches.
        spotCategoryFilter = (SpotCategory)savedInstanceState.get(BUNDLE_KEY_SPOT_CATEGORY_FILTER);
        bindCategoryButtonVisualState();
    }

    private void filterOnSearchBox() {
        // Filters only while resultsVisible reports true for the list's container. The list
        // adapter must implement Filterable, and the filter uses the current box text.
        if (resultsVisible((ViewGroup)findViewById(R.id.list_view_layout))) {
            EditText searchBox = (EditText)findViewById(R.id.bl_spot_search_text);
            ((Filterable)(((ListView)findViewById(R.id.list_view)).getAdapter())).getFilter().filter(searchBox.getText());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled picks and other request codes; a successful pick must carry a
        // SpotCategory under "SPOT_CATEGORY".
        if (requestCode == REQUEST_CODE_SELECT_CATEGORY && resultCode == RESULT_OK) {
            setCategoryFilter(((SpotCategory)data.getExtras().get("SPOT_CATEGORY")));
        }
    }

    public void setCategoryFilter(SpotCategory spotCategory) {
        // Stores the new filter, empties the list, reloads the first page with the filter applied
        // and marks the button selected.
        this.spotCategoryFilter = spotCategory;
        ListView list = (ListView) findViewById(R.id.list_view);
        ((GuideDetailAdapter)list.getAdapter()).clear();
        refresh(false);
        bindCategoryButtonVisualState();
    }

    private void bindCategoryButtonVisualState() {
         // A selected button means a filter is active, which is also the state in which the next
         // click clears it.
         findViewById(R.id.bl_spot_category_filter_button).setSelected(spotCategoryFilter != null);
    }

    @Override
    protected int getGuideDetailState() {
        return R.id.guide_detail_button_spots;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The first load runs here, after onCreate has set up the list and its listeners, as a
        // non-hard refresh.
        refresh(false);
    }

    @Override
    protected void refresh(boolean hardRefresh) {
        loadSpotsList(hardRefresh);
    }

    @Override
    protected void loadMoreItems() {
        // Each later page requests the superclass's nextPage URL with the current filter and
        // search. The task is marked as not the first page and always bypasses the cache.
        new FetchGuideSpotsTask(this, nextPage, spotCategoryFilter, searchString, false, CacheStrategy.IGNORE_CACHE_STRATEGY).execute();
    }

    public void loadSpotsList(boolean hardRefresh) {
        // Clearing the adapter and setting firstPage before the request makes the results start a
        // new list. The first page is fetched from the guide's URL, with the cache strategy
        // derived from hardRefresh.
        ListView list = (ListView) findViewById(R.id.list_view);
        ((GuideDetailAdapter)list.getAdapter()).clear();
        firstPage = true;
        new FetchGuideSpotsTask(this, getBaseSpotsUrl(), spotCategoryFilter, searchString, true, CacheStrategy.isHardRefresh(hardRefresh)).execute();
    }


    /**
     * @return the guide's base spots url
     */
    protected String getBaseSpotsUrl() {
        return selectedGuide.getUrl();
    }

    private void insertResults(List<Spot> spots, boolean firstPage) {
        // The spots go to the adapter together with the current filter and search string.
        currentSpots = spots;
        ListView list = (ListView) findViewById(R.id.list_view);
        ((GuideDetailAdapter)list.getAdapter()).addSpots(spots, this.spotCategoryFilter, this.searchString);
    }

    /**
     * Listens to when keyboard shows/hides, manually removes/adds the guide title bar and buttons
     */
    private class GuideDetailKeyboardShownListener implements KeyboardAwareListView.KeyboardShownListener {
        private KeyboardAwareListView view;

        public GuideDetailKeyboardShownListener(KeyboardAwareListView view) {
            this.view = view;
        }

        @Override
        public void onSoftKeyboardShown(boolean isShowing) {
            // The listener detaches itself before changing visibility, so the layout changes it
            // causes cannot call back into this method. The delayed runnable below re-attaches it.
            view.setKeyboardShownListener(null);
            // While the keyboard is up, the guide row and the buttons are hidden to give the list
            // and search box more room; both return when the keyboard hides.
            if (isShowing) {
                findViewById(R.id.guide_detail_guide_row).setVisibility(View.GONE);
                findViewById(R.id.guide_detail_buttons).setVisibility(View.GONE);
            } else {
                findViewById(R.id.guide_detail_guide_row).setVisibility(View.VISIBLE);
                findViewById(R.id.guide_detail_buttons).setVisibility(View.VISIBLE);
            }

            // Re-layout the views after the change
            view.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    view.requestLayout();
                }
            });

            // Add listener again after transition is over
            view.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setKeyboardShownListener(GuideDetailKeyboardShownListener.this);
                }
            }, POST_DELAY_KEYBOARD_HIDE);
        }
    }

    /**
     * Fetches a page of the guide's spots, filtered by category and search term
     */
    private static class FetchGuideSpotsTask extends ListingTask<GuideDetailSpotsActivity, List<Spot>> {
        /**
         * Whether this task loads the first page: loadSpotsList passes true and loadMoreItems
         * passes false.
         */
        private boolean firstPage;
        /**
         * A single static map shared by every task instance and passed to ListingTask as its
         * options.
         */
        static HashMap optionMap = new HashMap();
        static {
            // Request version 2 of the api
            optionMap.put("OPTION_OVERRIDE_API_VERSION", "2");
        }

        public FetchGuideSpotsTask(GuideDetailSpotsActivity activityHolder, String path, SpotCategory spotCategoryFilter, String searchString, boolean firstPage, CacheStrategy cacheStrategy) {
            // Coordinates are read from the app when the task is built, so each request carries
            // the location current at that moment. The value must not be null, because
            // constructParameters reads it directly.
            super(activityHolder, HttpMethodType.GET, path, constructParameters(spotCategoryFilter, searchString, activityHolder.getActivity().getApp().getCurrentCoordinates().getValue()), cacheStrategy, optionMap);
            this.firstPage = firstPage;
        }


        private static NameValuePair[] constructParameters(SpotCategory spotCategoryFilter, String searchTerm, Coordinates coordinates) {
            // Builds the GET query. category_urls is added only with a filter and q only with a
            // non-null search term; interesting=1, lat and lng are always added. For example, no
            // filter, a search for "cafe" and coordinates 52.1, 4.3 give q=cafe, interesting=1,
            // lat=52.1, lng=4.3.
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            if (spotCategoryFilter != null) {
                pairs.add(new BasicNameValuePair("category_urls", spotCategoryFilter.getUrl()));
            }
            if (searchTerm != null) {
                pairs.add(new BasicNameValuePair("q", searchTerm));
            }

            pairs.add(new BasicNameValuePair("interesting", "1"));
            pairs.add(new BasicNameValuePair("lat", String.valueOf(coordinates.getLatitude())));
            pairs.add(new BasicNameValuePair("lng", String.valueOf(coordinates.getLongitude())));

            return pairs.toArray(new NameValuePair[pairs.size()]);
        }

        @Override
        protected List<Spot> processListJson(JSONObject result) {
            // Parses each object in the "spots" array with Spot.fromJson.
            return JSONUtil.optArray(result.optJSONArray("spots"), new JSONUtil.LambdaJson<Spot>() {
                @Override
                public Spot getObject(JSONObject object) {
                    return Spot.fromJson(object);
                }
            });
        }

        @Override
        public void handleSuccess(final ApiResponse<List<Spot>> result) {
            super.handleSuccess(result);
            // Skips the update when the holder or the response is null. After inserting, the local
            // box filter runs only when no server-side search is active, so the box text narrows
            // the new rows the same way typing does.
            if (activity != null && result != null) {
                activity.getActivity().insertResults(result.getProcessedResponse(), firstPage);
                if (StringUtil.isNullOrEmpty(activity.getActivity().searchString)) {
                    activity.getActivity().filterOnSearchBox();
                }
            }
        }
    }
}
