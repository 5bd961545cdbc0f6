package com.evnofen.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.evnofen.R;
import com.evnofen.adapter.ListSelectorAdapter;
import com.evnofen.adapter.SmallPhotoGalleryAdapter;
import com.evnofen.api.CacheStrategy;
import com.evnofen.controller.SpotDetailController;
import com.evnofen.model.ApiResponse;
import com.evnofen.model.HighlightType;
import com.evnofen.model.Like;
import com.evnofen.model.ListModel;
import com.evnofen.model.Photo;
import com.evnofen.model.Spot;
import com.evnofen.task.PhotoFetchTask;
import com.evnofen.task.RefreshableHttpTask;
import com.evnofen.util.DialogUtil;
import com.evnofen.util.HttpMethodType;
import com.evnofen.util.StringUtil;
import com.evnofen.widget.LikeButton;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Detail screen of the spot passed in the "SPOT" extra; SpotDetailController fills the view, this
 * activity loads the spot and its photo strip and takes the results of the screens it opens.
 */
public class SpotActivity extends EvnofenPagingActivity<SpotActivity> implements
        LikeableTaskAwareActivity<SpotActivity>, SmallPhotoGalleryContext {

    /**
     * The request code SpotDetailController starts WhoAreYouWithActivity with.
     */
    private static final int REQUEST_CODE_CHECK_IN = 1;

    private static final int REQUEST_CODE_ADD_HIGHLIGHT = 2;

    private Spot spot;

    private Long refSpotKey;

    private ArrayList<ListModel> listModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_spot_detail);

        spot = (Spot) getIntent().getExtras().getSerializable("SPOT");
        // One key per screen, so every map opened from it finds the spot under the same key.
        refSpotKey = getApp().getUniqueRefId();

        Gallery gallery = getGallery();
        gallery.setAdapter(new SmallPhotoGalleryAdapter(this, this, this));
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The "load more" item is not a photo and opens nothing.
                if (parent.getItemAtPosition(position) instanceof Photo) {
                    Intent intent = new Intent(SpotActivity.this, PhotoViewActivity.class);
                    intent.putExtra("PHOTOS_URL", spot.getPhotosUrl());
                    intent.putExtra("PHOTO_INDEX", position);
                    intent.putExtra("PHOTO_VIEW_PREFERENCE", PhotoViewActivity.PREFER_SPOT);
                    intent.putExtra("SPOT", spot);
                    startActivity(intent);
                }
            }
        });

        bind(spot, true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        refresh(false);
    }

    private void bind(Spot spot, boolean checkinStateStale) {
        this.spot = spot;
        SpotDetailController.bind(this, spot, checkinStateStale);
        SpotDetailController.updateIamHereButton(this, spot, checkinStateStale);
    }

    @Override
    protected void refresh(boolean hardRefresh) {
        new FetchSpotTask(this, Spot.constructSpotUrl(spot), CacheStrategy.isHardRefresh(hardRefresh)).execute();
    }

    /**
     * Runs once the spot is fetched, since the spot that opened the screen may carry no photos URL.
     */
    private void loadPhotos(CacheStrategy cacheStrategy) {
        if (!StringUtil.isNullOrEmpty(spot.getPhotosUrl())) {
            new PhotoFetchTask<SpotActivity>(this, spot.getPhotosUrl(), cacheStrategy).execute();
        }
    }

    @Override
    protected void loadMoreItems() {
        new PhotoFetchTask<SpotActivity>(this, nextPage, CacheStrategy.IGNORE_CACHE_STRATEGY).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHECK_IN && resultCode == RESULT_OK) {
            // The result is an intent for the story just created at this spot.
            startActivity(data);
            SpotDetailController.updateIamHereButton(this, spot, true);
        } else if (requestCode == REQUEST_CODE_ADD_HIGHLIGHT && resultCode == RESULT_OK) {
            // A "HIGHLIGHT" came back; the spot is fetched again to show it with its type counts.
            refresh(true);
        }
    }

    public Spot getSpot() {
        return spot;
    }

    public Long getRefSpotKey() {
        return refSpotKey;
    }

    public View getDetailView() {
        return findViewById(R.id.detail_spot_view_container);
    }

    /**
     * Called before the list selector is shown; the activity keeps a dialog once built, so the old
     * selector is dropped to be built again around these lists.
     */
    public void setListModels(ArrayList<ListModel> listModels) {
        this.listModels = listModels;
        removeDialog(DialogUtil.DIALOG_CUSTOM_LIST_SELECTOR_MODAL);
    }

    public ListSelectorAdapter fetchListSelectorAdapter() {
        return new ListSelectorAdapter(this, listModels);
    }

    /**
     * The spot's highlights of one type, e.g. "/spots/5/highlights?highlight_type_urls=%2Fhighlights%2Ftypes%2F2".
     */
    public static String constructHighlightsPath(Spot spot, HighlightType highlightType) {
        return spot.getHighlightsUrl() + "?highlight_type_urls=" + Uri.encode(highlightType.getUrl());
    }

    @Override
    public View getGalleryParentView() {
        return findViewById(R.id.detail_photo_gallery_container);
    }

    @Override
    public Gallery getGallery() {
        return (Gallery) findViewById(R.id.detail_photo_gallery);
    }

    @Override
    public LikeButtonActivity getLikeButtonActivity() {
        return this;
    }

    @Override
    public LikeButton fetchLikeButton(String resourceUrl) {
        return (LikeButton) findViewById(R.id.like_button);
    }

    /**
     * The button flips the spot's own Like, so the bound spot already holds the new state.
     */
    @Override
    public void persistLikeState(String resourceUrl, Like like) {
    }

    private static class FetchSpotTask extends RefreshableHttpTask<SpotActivity, Spot> {
        private static HashMap optionMap = new HashMap();
        static {
            optionMap.put("OPTION_OVERRIDE_API_VERSION", "2");
        }

        public FetchSpotTask(RefreshTaskAwareActivity<SpotActivity> activityHolder, String path, CacheStrategy cacheStrategy) {
            super(activityHolder, HttpMethodType.GET, path, null, cacheStrategy, optionMap);
        }

        @Override
        public Spot processJson(JSONObject json) {
            return Spot.fromJson(json.optJSONObject("spot"));
        }

        @Override
        public void handleSuccess(ApiResponse<Spot> result) {
            if (activity != null && result.getProcessedResponse() != null) {
                activity.getActivity().bind(result.getProcessedResponse(), false);
                activity.getActivity().loadPhotos(cacheStrategy);
            }
        }
    }
}
