/*
 * Final step of spot creation. It shows the name, description and category image passed in as
 * extras, plus a map marker at the device's current coordinates. Create posts lat, lng, name,
 * description and category URL to /spots through CreateSpotTask, which shows a progress dialog
 * during the request. On success it sets RESULT_OK for its caller, opens SpotActivity with the new
 * spot and finishes. If no current coordinates are known, the map is left unbound and Create does
 * nothing.
 */
package com.evnofen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.evnofen.R;
import com.evnofen.adapter.SimpleViewHolder;
import com.evnofen.image.callback.SafeImageCallback;
import com.evnofen.map.CoordinateItemizedOverlay;
import com.evnofen.model.ApiResponse;
import com.evnofen.model.Coordinates;
import com.evnofen.model.Spot;
import com.evnofen.model.SpotCategory;
import com.evnofen.task.HttpTask;
import com.evnofen.util.DialogUtil;
import com.evnofen.util.HttpMethodType;
import com.evnofen.util.ImageCache;
import com.evnofen.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ConfirmSpotActivity extends EvnofenMapActivity<ConfirmSpotActivity> {

    /**
     * Zoom level applied when centring on the current location.
     */
    protected static final int DEFAULT_ZOOM_LEVEL = 17;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.layout_add_spot_confirm);
        // SPOT_NAME and SPOT_DESCRIPTION match the extras AddSpotActivity sends. SPOT_CATEGORY
        // must also be present, because it is dereferenced just below.
        final SpotCategory spotCategory = (SpotCategory) getIntent().getExtras().get("SPOT_CATEGORY");

        final String spotName = (String) getIntent().getExtras().get("SPOT_NAME");
        final String spotDescription = (String) getIntent().getExtras().get("SPOT_DESCRIPTION");

        ViewUtils.setTextOrHide((TextView) findViewById(R.id.map_layout_first_line), spotName);
        ViewUtils.setTextOrHide((TextView) findViewById(R.id.map_layout_second_line), spotDescription);

        // Holder handed to SafeImageCallback, carrying the target ImageView and the category's
        // hash code alongside the category itself.
        final RowPlaceHolder placeHolder = new RowPlaceHolder();
        placeHolder.hashCode = spotCategory.hashCode();
        placeHolder.imageView = (ImageView) findViewById(R.id.map_layout_image_view);

        ((ImageView) findViewById(R.id.map_layout_image_view)).setImageDrawable(getResources().getDrawable(R.drawable.glyph_stamp_placeholder_small));
        // A placeholder glyph is set just before this call, so the view is not blank while the
        // category image loads.
        ImageCache.getInstance(this).loadDrawable(spotCategory.getImageUrl(), new SafeImageCallback(placeHolder, spotCategory));

        // populate mapview
        final Coordinates coordinates = getApp().getCurrentCoordinates().getValue();
        // Coordinates are read once here, and the click handler posts this same snapshot rather
        // than any later fix.
        bindCoordinates((MapView) findViewById(R.id.mapview), coordinates);

        findViewById(R.id.create_spot_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a location there is nothing to post, so the tap is ignored without
                // feedback.
                if (coordinates == null) {
                    return;
                }
                new CreateSpotTask(
                        ConfirmSpotActivity.this,
                        new BasicNameValuePair("lat", String.valueOf(coordinates.getLatitude())),
                        new BasicNameValuePair("lng", String.valueOf(coordinates.getLongitude())),
                        new BasicNameValuePair("name", String.valueOf(spotName)),
                        new BasicNameValuePair("description", String.valueOf(spotDescription)),
                        new BasicNameValuePair("category_url", spotCategory.getUrl()) 
                ).execute();
            
            }
        });
    }

    /**
     * Adds a one-item marker overlay, redraws, then centres and zooms. Null coordinates leave the
     * map untouched.
     */
    private void bindCoordinates(MapView mapView, Coordinates coordinates) {
        if (coordinates != null) {
            List<Coordinates> tmpList = new ArrayList<Coordinates>(1);
            tmpList.add(coordinates);

            mapView.getOverlays().add(new CoordinateItemizedOverlay(getResources().getDrawable(R.drawable.glyph_map_marker_active), tmpList));
            mapView.invalidate();
            // GeoPoint takes microdegrees, hence the E6 getters; for example, latitude 52.5
            // becomes 52500000.
            mapView.getController().setCenter(new GeoPoint(coordinates.getLatitudeE6(), coordinates.getLongitudeE6()));
            mapView.getController().setZoom(DEFAULT_ZOOM_LEVEL);
        }
    }

    /**
     * Empty subclass; only the fields inherited from SimpleViewHolder are used.
     */
    static class RowPlaceHolder extends SimpleViewHolder {
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    /**
     * POSTs the new spot to /spots with the given pairs, showing the creating dialog while the
     * request runs.
     */
    private static class CreateSpotTask extends HttpTask<ConfirmSpotActivity, Spot> {

        public CreateSpotTask(TaskAwareActivity<ConfirmSpotActivity> activityHolder, NameValuePair... pairs) {
            super(activityHolder, HttpMethodType.POST, "/spots", pairs);
        }

        @Override
        public Spot processJson(JSONObject result) {
            // A null body yields a null spot, which handleSuccess treats as nothing to open.
            return result != null ? Spot.fromJson(result.optJSONObject("spot")) : null;
        }

        @Override
        public void handleSuccess(ApiResponse<Spot> result) {
            Toast.makeText(app, R.string.spot_created, Toast.LENGTH_LONG).show();
            // The toast always shows; the next screen opens only when an activity holder exists
            // and the response held a spot.
            if (activity != null && result.getProcessedResponse() != null) {
                Intent intent = new Intent(activity.getActivity(), SpotActivity.class);
                intent.putExtra("SPOT", result.getProcessedResponse());
                // Sets RESULT_OK for the activity that started this one, then opens the new spot
                // and finishes this screen.
                activity.getActivity().setResult(RESULT_OK);
                activity.getActivity().startActivity(intent);
                activity.getActivity().finish();
            }
        }

        @Override
        protected void handlePreExecuteUI() {
            super.handlePreExecuteUI();
            activity.getActivity().showDialog(DialogUtil.DIALOG_CREATING_SPOT);
        }

        @Override
        protected void handlePostExecuteUI() {
            super.handlePostExecuteUI();
            // removeDialog discards the creating dialog so it is rebuilt the next time it is
            // shown.
            activity.getActivity().removeDialog(DialogUtil.DIALOG_CREATING_SPOT);
        }

    }
}
