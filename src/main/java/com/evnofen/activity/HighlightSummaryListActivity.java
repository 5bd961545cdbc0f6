/*
 * Lists highlights for a user, a spot or neither, and opens the user or the spot behind a tapped
 * highlight. SimpleListingActivity calls executeTask, which picks one of three tasks by the extra
 * on the launching intent: "USER" first, then "SPOT", otherwise the plain task. All three read the
 * "highlights" array; the user and spot variants build each Highlight together with the object
 * taken from the intent. The listing type from the extras, read once into highlightListingType,
 * controls how the adapter draws rows and where a tap leads, independently of which task ran.
 */
package com.evnofen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.evnofen.adapter.HighlightSummaryAdapter;
import com.evnofen.adapter.SimpleArrayPagingAdapterWithHeader;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.Highlight;
import com.evnofen.model.Spot;
import com.evnofen.model.User;
import com.evnofen.util.JSONUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class HighlightSummaryListActivity extends SimpleListingActivity<HighlightSummaryListActivity> {
    public static final int HIGHLIGHT_LISTING_TYPE_SHOW_USER = 1;
    public static final int HIGHLIGHT_LISTING_TYPE_SHOW_SPOT = 2;

    /**
     * Null until first read; it is boxed so that null can mean not loaded yet.
     */
    private Integer highlightListingType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Lazy load the highlights listing type from the intent extras
     */
    private int getHighlightListingType() {
        // Requires the intent to have extras; a missing "HIGHLIGHT_LISTING_TYPE" falls back to
        // HIGHLIGHT_LISTING_TYPE_SHOW_USER.
        if (highlightListingType == null) {
            highlightListingType = getIntent().getExtras().getInt("HIGHLIGHT_LISTING_TYPE", HIGHLIGHT_LISTING_TYPE_SHOW_USER);
        }
        return highlightListingType;
    }

    @Override
    protected SimpleArrayPagingAdapterWithHeader getAdapter() {
        // Created once and cached in the superclass field; the listing type is fixed when it is
        // created.
        if (adapter == null) {
            adapter = new HighlightSummaryAdapter(this, this, getHighlightListingType());
        }
        return adapter;
    }

    @Override
    protected AdapterView.OnItemClickListener getItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Highlight highlight = (Highlight) parent.getItemAtPosition(position);
                Intent intent = null;
                // With SHOW_USER a tap opens UserActivity for the highlight's user under "USER";
                // with SHOW_SPOT it opens SpotActivity for the highlight's spot under "SPOT".
                switch (getHighlightListingType()) {
                    case HIGHLIGHT_LISTING_TYPE_SHOW_USER:
                        intent = new Intent(HighlightSummaryListActivity.this, UserActivity.class);
                        intent.putExtra("USER", highlight.getUser());
                        break;
                    case HIGHLIGHT_LISTING_TYPE_SHOW_SPOT:
                        intent = new Intent(HighlightSummaryListActivity.this, SpotActivity.class);
                        intent.putExtra("SPOT", highlight.getSpot());
                        break;

                }
                startActivity(intent);
            }
        };
    }

    @Override
    protected void executeTask(String url, CacheStrategy strategy) {
        // When both extras are present, "USER" takes precedence over "SPOT".
        if (getIntent().getExtras().containsKey("USER")) {
            User user = (User) getIntent().getExtras().get("USER");
            new HighlightListTaskWithUser(this, url, strategy, user).execute();
        } else if (getIntent().getExtras().containsKey("SPOT")) {
            Spot spot = (Spot) getIntent().getExtras().get("SPOT");
            new HighlightListTaskWithSpot(this, url, strategy, spot).execute();
        } else {
            new HighlightListTask(this, url, strategy).execute();
        }
    }

    private static class HighlightListTaskWithSpot extends HighlightListTask {
        /**
         * The spot from the intent, attached to every highlight parsed by this task.
         */
        private final Spot spot;

        public HighlightListTaskWithSpot(ListingActivity<HighlightSummaryListActivity> activityHolder, String path, CacheStrategy cacheStrategy, Spot spot) {
            super(activityHolder, path, cacheStrategy);
            this.spot = spot;
        }

        @Override
        protected ArrayList<Highlight> processListJson(JSONObject result) {
            return JSONUtil.optArray(result.optJSONArray("highlights"), new JSONUtil.LambdaJson(){
                @Override
                public Highlight getObject(JSONObject object) {
                    return Highlight.fromJsonAndSpot(object, spot);
                }
            });
        }
    }

    private static class HighlightListTaskWithUser extends HighlightListTask {
        /**
         * The user from the intent, attached to every highlight parsed by this task.
         */
        private final User user;

        public HighlightListTaskWithUser(ListingActivity<HighlightSummaryListActivity> activityHolder, String path, CacheStrategy cacheStrategy, User user) {
            super(activityHolder, path, cacheStrategy);
            this.user = user;
        }

        @Override
        protected ArrayList<Highlight> processListJson(JSONObject result) {
            return JSONUtil.optArray(result.optJSONArray("highlights"), new JSONUtil.LambdaJson(){
                @Override
                public Highlight getObject(JSONObject object) {
                    return Highlight.fromJsonAndUser(object, user);
                }
            });
        }
    }

    private static class HighlightListTask extends SimpleListingActivity.SimpleListingTask<HighlightSummaryListActivity, Highlight> {
        public HighlightListTask(ListingActivity<HighlightSummaryListActivity> activityHolder, String path, CacheStrategy cacheStrategy) {
            super(activityHolder, path, cacheStrategy);
        }

        @Override
        protected ArrayList<Highlight> processListJson(JSONObject result) {
            // Plain parsing with Highlight.fromJSON, with no user or spot supplied from outside.
            return JSONUtil.optArray(result.optJSONArray("highlights"), new JSONUtil.LambdaJson(){

                @Override
                public Highlight getObject(JSONObject object) {
                    return Highlight.fromJSON(object);
                }
            });
        }
    }
}
