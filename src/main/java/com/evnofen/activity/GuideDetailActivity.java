/*
 * Base for the guide detail tabs, which show one selected guide as spots, lists, info or map.
 * onCreate reads an optional category filter and search string from the intent extras. A subclass
 * then sets its layout and calls doBindingsForView. That call loads the guide named by the
 * GUIDE_URL extra, binds the header row and tab buttons, and attaches a GuideDetailAdapter to the
 * list. Switching tabs starts the sibling activity with the same extras and finishes the current
 * one. The map button starts its activity without finishing this one. Subclasses supply their tab
 * id and can override the classes the tabs open.
 */
package com.evnofen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnofen.R;
import com.evnofen.adapter.GuideDetailAdapter;
import com.evnofen.model.Guide;
import com.evnofen.model.SpotCategory;
import com.evnofen.provider.GuideProvider;
import com.evnofen.util.ImageCache;
import com.evnofen.util.ImageViewSafeImageCallback;
import com.evnofen.util.ViewUtils;

public abstract class GuideDetailActivity<T extends EvnofenActivity> extends EvnofenPagingActivity<T> implements LoadMoreContext {
    protected static final String EXTRA_SPOT_CATEGORY_FILTER = "EXTRA_SPOT_CATEGORY_FILTER";
    protected static final String EXTRA_SEARCH_STRING = "EXTRA_SEARCH_STRING";

    protected Guide selectedGuide = null;

    protected SpotCategory spotCategoryFilter;
    protected String searchString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(R.style.fadeActivity);

        // Extras are read only when the intent has them; otherwise both fields stay null.
        if(getIntent()!= null && getIntent().getExtras() != null) {
            // Each value is taken only if its key is present, and is null otherwise.
            spotCategoryFilter = getIntent().getExtras().containsKey(EXTRA_SPOT_CATEGORY_FILTER) ?
                    (SpotCategory) getIntent().getExtras().get(EXTRA_SPOT_CATEGORY_FILTER) : null;
            searchString = getIntent().getExtras().containsKey(EXTRA_SEARCH_STRING) ?
                    getIntent().getExtras().getString(EXTRA_SEARCH_STRING) : null;
        }


    }

    /**
     * Marks exactly one of the three tab buttons as selected. Any other id leaves their states
     * unchanged.
     */
    static void setSelectedButtonVisualState(View view, int currState) {
        switch (currState) {
            case R.id.guide_detail_button_spots:
                view.findViewById(R.id.guide_detail_button_spots).setSelected(true);
                view.findViewById(R.id.guide_detail_button_lists).setSelected(false);
                view.findViewById(R.id.guide_detail_button_info).setSelected(false);
                break;
            case R.id.guide_detail_button_lists:
                view.findViewById(R.id.guide_detail_button_spots).setSelected(false);
                view.findViewById(R.id.guide_detail_button_lists).setSelected(true);
                view.findViewById(R.id.guide_detail_button_info).setSelected(false);
                break;
            case R.id.guide_detail_button_info:
                view.findViewById(R.id.guide_detail_button_spots).setSelected(false);
                view.findViewById(R.id.guide_detail_button_lists).setSelected(false);
                view.findViewById(R.id.guide_detail_button_info).setSelected(true);
                break;
        }
    }

    /**
     * The current tab's button gets no listener here, and every other tab button opens its
     * activity. The map listener is always set.
     */
    protected void setOnClickHandlers(final Activity activity, View view, int currState) {
        if (currState != R.id.guide_detail_button_spots) {
            view.findViewById(R.id.guide_detail_button_spots).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startGuideDetailSubActivity(getGuidesSpotsClass(), activity);
                }
            });
        }
        if (currState != R.id.guide_detail_button_lists) {
            view.findViewById(R.id.guide_detail_button_lists).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startGuideDetailSubActivity(getGuidesListsClass(), activity);
                }
            });
        }
        if (currState != R.id.guide_detail_button_info) {
            view.findViewById(R.id.guide_detail_button_info).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startGuideDetailSubActivity(GuideDetailInfoActivity.class, activity);
                }
            });
        }
        view.findViewById(R.id.guide_detail_button_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, GuideDetailActivity.this.getGuidesMapClass());
                populateIntent(activity, intent);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * These overridable hooks let subclasses send the tab buttons to other activity classes.
     */
    protected Class getGuidesMapClass() {
        return GuideDetailMapActivity.class;
    }

    protected Class getGuidesListsClass() {
        return GuideDetailListsActivity.class;
    }

    protected Class getGuidesSpotsClass() {
        return GuideDetailSpotsActivity.class;
    }

    /**
     * The current activity finishes after starting the new one, so tabs replace each other instead
     * of piling up on the back stack.
     */
    protected void startGuideDetailSubActivity(Class className, Activity activity) {
        Intent intent = new Intent(activity, className);
        populateIntent(activity, intent);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Copies every extra of the current intent, GUIDE_URL included, then sets the filter and
     * search string from the fields, even when they are null.
     */
    private void populateIntent(final Activity activity, Intent intent) {
        intent.putExtras(activity.getIntent());
        intent.putExtra(EXTRA_SPOT_CATEGORY_FILTER, spotCategoryFilter);
        intent.putExtra(EXTRA_SEARCH_STRING, searchString);
    }

    /**
     * Tapping the guide row finishes this activity. The name is set by setTextOrHide, and the pin
     * image is loaded through ImageCache into the row's image view.
     */
    private static void bindSelectedGuide(final Activity activity, View v, Guide selectedGuide) {
        v.findViewById(R.id.guide_detail_guide_row_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });

        ViewUtils.setTextOrHide((TextView) v.findViewById(R.id.guide_detail_guide_row_textview), selectedGuide.getName());

        ImageCache.getInstance(activity).loadDrawable(selectedGuide.getPinImageUrl100(),
                new ImageViewSafeImageCallback((ImageView) v.findViewById(R.id.guide_detail_guide_row_image)));
    }

    /**
     * Returns the id of this tab's button. It drives both the button selection and which listeners
     * are attached.
     */
    protected abstract int getGuideDetailState();

    /**
     * Must run after setContentView, and the intent's extras must hold GUIDE_URL. It sets
     * selectedGuide, which subclasses then read.
     */
    protected ListView doBindingsForView() {
        selectedGuide = GuideProvider.getInstance(this).queryGuideByUrl((String) getIntent().getExtras().get("GUIDE_URL"));

        bindSelectedGuide(this, findViewById(R.id.guide_detail_guide_row), selectedGuide);

        setSelectedButtonVisualState(findViewById(R.id.guide_detail_buttons), getGuideDetailState());
        setOnClickHandlers(this, findViewById(R.id.guide_detail_buttons), getGuideDetailState());

        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(new GuideDetailAdapter(this, this));
        return listView;
    }
}
