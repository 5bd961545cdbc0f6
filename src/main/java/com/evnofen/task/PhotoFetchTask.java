/*
 * Fetches a page of photos for a gallery. It always uses the shared API version override and sends
 * no parameters. The list parsing turns the reply's "photos" array into Photo objects. Paging and
 * the loading frame come from ListingTask, with the frame looked up inside the gallery container.
 * On success the container is shown and the photos are added to the gallery adapter after a short
 * delay. An empty page hides the container only when the gallery holds nothing yet.
 */
package com.evnofen.task;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.evnofen.R;
import com.evnofen.activity.ListingActivity;
import com.evnofen.adapter.PhotoGalleryAdapter;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.ApiResponse;
import com.evnofen.model.Photo;
import com.evnofen.util.HttpMethodType;
import com.evnofen.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class PhotoFetchTask<T extends Activity> extends ListingTask<T, ArrayList<Photo>> {

    /**
     * Package-private and static, so every instance and anything in the package shares and can
     * change this map.
     */
    static HashMap optionMap = new HashMap();
    static {
        optionMap.put("OPTION_OVERRIDE_API_VERSION", "2");
    }

    public PhotoFetchTask(ListingActivity<T> activityHolder, String url, CacheStrategy cacheStrategy) {
        // The URL is used as the request path with null parameters. HttpTaskCommon logs null pairs
        // as null when a request fails.
        super(activityHolder, HttpMethodType.GET, url, null, cacheStrategy, optionMap);
    }

    @Override
    protected ViewGroup getViewGroup() {
        // Points ListingTask's loading-frame lookup at the gallery container instead of the list
        // layout.
        return (ViewGroup) activity.getActivity().findViewById(R.id.detail_photo_gallery_container);
    }

    @Override
    protected ArrayList<Photo> processListJson(JSONObject json) {
        // Each element of the "photos" array goes through Photo.fromJson, and the results are
        // collected in order.
        return JSONUtil.optArray(json.optJSONArray("photos"), new JSONUtil.LambdaJson<Photo>() {
            @Override
            public Photo getObject(final JSONObject jsonObject) {
                return Photo.fromJson(jsonObject);
            }
        });
    }

    @Override
    public void handleSuccess(ApiResponse<ArrayList<Photo>> response) {
        // super runs first so the next-page link reaches a paging activity even when this page is
        // empty.
        super.handleSuccess(response);
        
        if (activity != null) {
            if (response.getProcessedResponse() != null) {
                final ArrayList<Photo> photos = response.getProcessedResponse();
                // An empty result hides the gallery container if it holds no photos yet. A non-empty
                // result shows it.
                if (!photos.isEmpty()) {
                    activity.getActivity().findViewById(R.id.detail_photo_gallery_container).setVisibility(View.VISIBLE);

                    // Add the photos to the gallery after a short delay
                    Handler handler = new Handler();
                    // The photos are added 300 ms later. Until then the container is already
                    // visible but the adapter is unchanged.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The activity is checked again because it can be cleared during the
                            // 300 ms delay. The gallery's adapter must already be a
                            // PhotoGalleryAdapter.
                            if (activity != null) {
                                Gallery gallery = (Gallery) activity.getActivity().findViewById(R.id.detail_photo_gallery);
                                ((PhotoGalleryAdapter) gallery.getAdapter()).addPhotos(photos);
                            }
                        }
                    }, 300);
                } else {
                    Gallery gallery = (Gallery) activity.getActivity().findViewById(R.id.detail_photo_gallery);
                    // A missing adapter counts the same as an empty one.
                    if (gallery.getAdapter() == null || gallery.getAdapter().getCount() == 0) {
                        activity.getActivity().findViewById(R.id.detail_photo_gallery_container).setVisibility(View.GONE);
                    }
                }
            }
        }
    }

}
